/*
 * Two tests cover sharing. The first signs in as "fan" and puts a song list's ShareData and two
 * ints into a Bundle. It starts the share page with that Bundle, types a message and sends it,
 * then reads the user's share count from the API. The second shows a ShareDialogFragment on a bare
 * activity and recreates that activity. It then takes the dialog restored under its tag, picks its
 * first item and reads the text handed to the started activity.
 */
package com.talderex.radio.ui.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.fragment.ShareDialogFragment;
import com.talderex.radio.manager.SnsManager;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.utils.UIUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/**
 * Sharing a song list on the share screen posts it, with the user's words, to the user's account; the share dialog,
 * shown when its screen is re-created, comes back and shares what it was given.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareTest {

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void songListIsShared() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareData list = new ShareData();
        list.playListId = 2;
        list.playListName = "Night Drive";
        Bundle share = new Bundle();
        share.putParcelable("share_data", list);
        // SHARE_PROGRAMME marks the content as a song list. The keys here are the ones the share
        // page is started with, and share_type goes in as 0.
        share.putInt("share_content_type", SnsManager.SHARE_PROGRAMME);
        share.putInt("share_type", 0);
        UIUtils.startShareActivity(host, 1, share);
        Activity page = Jobs.open(host);
        ((EditText) page.findViewById(android.R.id.edit)).setText("for the road");
        page.findViewById(R.id.tvSend).performClick();

        // The page finishing is the sign that the send went through.
        Jobs.waitUntil(page::isFinishing);
        // The count is 1 only if the account had no shares after Jobs.start, so this send is the
        // only one.
        assertEquals(1, app.getFmApi().getUserInfo().shareCount);
    }

    @Test
    public void shareDialogComesBackWithTheScreen() {
        // The controller is kept, not only its activity, because recreate is called on it later.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        ShareDialogFragment share = new ShareDialogFragment(screen.get(), null, "https://radio.test/song/1", "Quiet Sky",
                "Listening to Quiet Sky");
        share.setDoubanTail("(via Radio)");
        share.show();
        // show commits the fragment through the looper, so it is idled before the screen is
        // recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // rotated while the dialog is shown
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // screen.get() now returns the new activity, and the dialog is found by the tag it was
        // shown under.
        DialogFragment again = (DialogFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag("ShareDialogFragment");
        shadowOf((android.app.AlertDialog) again.getDialog()).clickOnItem(0);
        assertEquals("Listening to Quiet Sky https://radio.test/song/1 (via Radio)",
                shadowOf(screen.get()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
