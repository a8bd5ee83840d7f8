package com.talderex.radio.ui.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.manager.AccountManager;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.UIUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Signing in on the login screen stores the account; a setting switched on the settings screen is kept. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountTest {

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void signInStoresTheUser() throws Exception {
        FMApp app = Jobs.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIUtils.startLoginActivity(host, 1, false, null);
        Activity login = Jobs.open(host);
        ((EditText) login.findViewById(R.id.etUserName)).setText("listener");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();

        Jobs.waitUntil(() -> app.getAccountManager().isLogin());
        assertEquals("listener", app.getAccountManager().getUserName());
        // kept for the next start
        assertEquals("listener", new AccountManager(app).getUserName());
    }

    @Test
    public void switchedSettingIsKept() throws Exception {
        FMApp app = Jobs.start();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        boolean before = SharedPreferenceUtils.getBoolean(app, "preference_key_auto_play", false);
        settings.findViewById(R.id.ssi_auto_play).performClick();
        assertEquals(!before, SharedPreferenceUtils.getBoolean(app, "preference_key_auto_play", false));
    }
}
