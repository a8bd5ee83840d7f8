/*
 * Builds a dialog whose view holds a text that closes it and a switch that sets, through the app's
 * NetworkManager, whether playback over mobile data is allowed. setChecked(true) runs before the
 * listener is attached, so showing the dialog changes no setting. Only a later toggle by the user
 * calls setPlayOnMobile.
 */
package com.talderex.radio.ui.fragment.offline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.manager.NetworkManager;

import me.evdanor.switchbutton.SwitchButton;

public class OfflineExitDialogFragment extends DialogFragment {
    private static final String TAG = "OfflineExitDialogFragment";

    private TextView tvContinue;
    private SwitchButton btnSwitch;
    private NetworkManager networkManager;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fetched here because the switch listener below reads this field when the user toggles.
        networkManager = FMApp.getFMApp().getNetworkManager();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_offline_exit_dialog, null);
        builder.setView(v);
        tvContinue = (TextView) v.findViewById(R.id.tvContinue);
        btnSwitch = (SwitchButton) v.findViewById(R.id.btnSwitch);
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDialog() is the dialog built by builder.create() below, so tapping the text
                // just closes it.
                getDialog().dismiss();
            }
        });
        // The switch is always shown checked on creation, whatever the manager's current setting,
        // since that setting is never read here.
        btnSwitch.setChecked(true);
        // Checked means playback over mobile data stays off
        btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The argument is the inverse of isChecked: unchecked gives setPlayOnMobile(true).
                if (isChecked) {
                    networkManager.setPlayOnMobile(false);
                } else {
                    networkManager.setPlayOnMobile(true);
                }
            }
        });
        return builder.create();
    }
}
