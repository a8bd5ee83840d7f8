package com.talderex.radio.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.manager.AccountManager;
import com.talderex.radio.newview.activity.EditNickNameActivity;
import com.talderex.radio.ui.GuideActivity;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.UIUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Signing in on the login screen stores the account, a new user gets the guide until they red-heart a song, a wrong password shows the server's refusal, the
 * settings screen's last row, reached by a swipe, opens the account deletion, and logging out clears the settings screen; a setting switched on the settings
 * screen is kept; the nickname changed from the Me page's Edit is the server's and shows on the profile page.
 */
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
    public void aNewUserGetsTheGuideUntilTheServerKnowsTheirTaste() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "newcomer");
        assertEquals(AccountManager.GUIDE_NEED, app.getAccountManager().getGuideStateValue());
        // the MHz list's first row, the personal channel, opens the guide
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIUtils.startMoreChannelsActivity(host);
        Activity more = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(more).contains("| Rock |"));
        StickyListHeadersListView list = more.findViewById(android.R.id.list);
        Jobs.tap(more, list.getWrappedList().getChildAt(list.getHeaderViewsCount()));
        Jobs.waitUntil(() -> shadowOf(more).peekNextStartedActivity() != null);
        assertEquals(GuideActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        // once a song is red-hearted, the next sign-in goes to the personal channel
        app.getFmApi().likeSong("1001");
        Jobs.signIn(app, "newcomer");
        assertEquals(AccountManager.GUIDE_NO_NEED, app.getAccountManager().getGuideStateValue());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        FMApp app = Jobs.start();
        app.getFmApi().login("listener", "secret1");
        app.getFmApi().logout();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIUtils.startLoginActivity(host, 1, false, null);
        Activity login = Jobs.open(host);
        ((EditText) login.findViewById(R.id.etUserName)).setText("listener");
        ((EditText) login.findViewById(R.id.etPassword)).setText("wrong1");
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();

        String refused = app.getString(R.string.error_username_password);
        Jobs.waitUntil(() -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(app.getAccountManager().isLogin());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void logOutClearsTheScreen() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("fan", ((TextView) settings.findViewById(R.id.tvName)).getText().toString());
        // the last row, account deletion, where a swipe up the page brings it
        swipeUp(settings);
        Jobs.touch(settings, settings.findViewById(R.id.csi_unregister));
        assertEquals(WebRegisterActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // the user taps log out and confirms
        settings.findViewById(R.id.tvLogout).performClick();
        settings.onDialogResult(2, Activity.RESULT_OK, null);

        Jobs.waitUntil(() -> !app.getAccountManager().isLogin()
                && !"fan".contentEquals(((TextView) settings.findViewById(R.id.tvName)).getText()));
        assertEquals(View.GONE, settings.findViewById(R.id.tvLogout).getVisibility());
    }

    /** Drags a finger from the bottom of the page to its top. */
    private static void swipeUp(Activity page) {
        View root = page.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1800, 0));
        for (int i = 1; i <= 15; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 540, 1800 - i * 100, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 540, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void switchedSettingIsKept() throws Exception {
        FMApp app = Jobs.start();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        boolean before = SharedPreferenceUtils.getBoolean(app, "preference_key_auto_play", false);
        settings.findViewById(R.id.ssi_auto_play).performClick();
        assertEquals(!before, SharedPreferenceUtils.getBoolean(app, "preference_key_auto_play", false));
    }

    @Test
    public void nicknameEditedFromTheMePage() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIUtils.startMeActivity(host, true);
        Activity me = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(me).contains("fan | Edit"));
        Jobs.tap(me, me.findViewById(R.id.tv_edit));
        Activity edit = Jobs.open(me);
        // the nickname row where the profile page, laid out at its window's size, puts it
        Jobs.touch(edit, edit.findViewById(R.id.tv_nick_name));
        assertEquals(EditNickNameActivity.class.getName(), shadowOf(edit).peekNextStartedActivity().getComponent().getClassName());
        Activity nick = Jobs.open(edit);
        ((EditText) nick.findViewById(R.id.et_nick_name)).setText("Night Owl");
        nick.findViewById(R.id.tvRight).performClick();
        Jobs.waitUntil(nick::isFinishing);
        assertEquals("Night Owl", ((TextView) edit.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals("Night Owl", app.getFmApi().getUserInfo().name);
    }
}
