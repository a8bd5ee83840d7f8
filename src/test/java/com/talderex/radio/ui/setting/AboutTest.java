/*
 * Opens the About screen and checks the exact version text it shows.
 */
package com.talderex.radio.ui.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.talderex.radio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The About screen shows the app's version, as the build names it. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsTheVersion() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The expected string is the "Version " prefix plus the build's version name, so a new
        // version name needs this literal changed too.
        assertEquals("Version 6.0.16", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }
}
