/*
 * Opens DebugActivity under Robolectric with the CGI log off and host type 3, then reads its rows
 * from a RecyclerView. row finds the list as the second child of the content root, lays it out at
 * 1080 by 1920 and returns the row at the given index. Each row holds a label TextView followed by
 * a value view. tearDown puts CgiUtil's static log flag and host type back to false and 0 for
 * later tests.
 */
package com.tencent.blackkey.frontend.usecase.setting.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.blackkey.backend.adapters.modular.RuntimeTestApp;
import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider;
import com.tencent.qqmusiccommon.appconfig.CgiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The debug page switches the CGI log on and off and shows the CGI host type in use, read again
 * whenever the page comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RuntimeTestApp.class)
public class DebugActivityTest {

    @Before
    public void setUp() {
        ((IModularContextProvider) RuntimeEnvironment.getApplication()).getModularContext();
    }

    @After
    public void tearDown() {
        CgiUtil.setUserDebug(false);
        CgiUtil.setHostType(0);
    }

    private static ViewGroup row(DebugActivity screen, int index) {
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView list = (RecyclerView) root.getChildAt(1);
        // A RecyclerView creates no child views until it is measured and laid out, so without this
        // step getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return (ViewGroup) list.getChildAt(index);
    }

    @Test
    public void logSwitchAndHostType() {
        CgiUtil.setUserDebug(false);
        // The host type is set before the screen starts, so its first read shows 3.
        CgiUtil.setHostType(3);
        ActivityController<DebugActivity> controller = Robolectric.buildActivity(DebugActivity.class,
                new Intent().putExtra("container_key", 1)).setup();
        // Idling the main looper lets any work the screen posted during setup finish before the
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        DebugActivity screen = controller.get();

        ViewGroup log = row(screen, 0);
        assertEquals("CGI 日志", ((TextView) log.getChildAt(0)).getText().toString());
        // The first row pairs its label with a switch whose starting state follows
        // CgiUtil.isUserDebug, which is false here.
        CompoundButton logSwitch = (CompoundButton) log.getChildAt(1);
        assertFalse(logSwitch.isChecked());
        // The click on the switch is written through to CgiUtil's log flag.
        logSwitch.performClick();
        assertTrue(CgiUtil.isUserDebug());

        ViewGroup host = row(screen, 1);
        assertEquals("CGI Host 类型", ((TextView) host.getChildAt(0)).getText().toString());
        assertEquals("3", ((TextView) host.getChildAt(1)).getText().toString());

        // another page changed the host type: the page shows it when it comes back
        controller.pause().stop();
        // The host type changes while the screen is stopped. Restarting and resuming must read it
        // again, so the row shows 7 rather than the 3 read at start.
        CgiUtil.setHostType(7);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // row lays the list out again, so the rebound row is the one read.
        assertEquals("7", ((TextView) row(screen, 1).getChildAt(1)).getText().toString());
    }
}
