/*
 * Hosts the avatar editing fragment and relays permission results and cancelled activity results
 * to a single IPermissionsResult listener, registered through setPermissionsResult. Until a
 * listener is set, both callbacks only run the superclass handling. The fragment is added on first
 * creation only.
 */
package com.talderex.radio.newview.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.EditAvatarFragment;
import com.talderex.radio.newview.interfaces.IPermissionsResult;
import com.talderex.radio.ui.BaseActivity;

public class EditAvatarActivity extends BaseActivity {

    private IPermissionsResult iPermissionsResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStatusBarTheme(0);
        setContentView(R.layout.activity_edit_user_info);

        if (savedInstanceState == null) {
            EditAvatarFragment editUserInfoFragment = new EditAvatarFragment();  //编辑头像
            getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, editUserInfoFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With no listener registered, the result stops here after the superclass has handled it.
        if (iPermissionsResult == null) {
            return;
        }
        iPermissionsResult.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Holds one listener at a time: a new call replaces the previous one, and null unregisters it.
     */
    public void setPermissionsResult(IPermissionsResult iPermissionsResult) {
        this.iPermissionsResult = iPermissionsResult;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is Activity.RESULT_CANCELED, so only cancelled results reach the listener,
        // as onRequestCanceled with the request code.
        if (resultCode == 0 && iPermissionsResult != null) {
            iPermissionsResult.onRequestCanceled(requestCode, resultCode);
        }
    }
}
