/*
 * Shows the user-info editing fragment in the shared user-info layout. It is added only when there
 * is no saved state, so recreation keeps the restored one.
 */
package com.talderex.radio.newview.activity;

import android.os.Bundle;

import com.talderex.radio.R;
import com.talderex.radio.newview.fragment.EditUserInfoFragment;
import com.talderex.radio.ui.BaseActivity;

public class EditUserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);

        if (savedInstanceState == null) {
            EditUserInfoFragment editUserInfoFragment = new EditUserInfoFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, editUserInfoFragment).commitAllowingStateLoss();
        }
    }
}
