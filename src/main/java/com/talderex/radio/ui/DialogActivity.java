package com.talderex.radio.ui;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talderex.radio.R;

/**
 * Started from the application context (UIUtils.startDialogActivity) when playback stops for a lost
 * network or a player error: tells the user, and closes with the dialog.
 */
public class DialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_network_unavailable)
                .setPositiveButton(R.string.dialog_network_unavailable_ok, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
