/*
 * Runs a MiniBarManager against a Robolectric activity that implements
 * StatisticsHelper.MiniBarHost and records each host call as a string. The activity is attached
 * through ActivityHelper, and the manager is created with a RuntimeContext proxy on which every
 * method returns null. After each addMiniBarCondition the test idles the main looper in 20 ms
 * steps, at most 100 times, until the expected number of calls has arrived, then compares the
 * calls in order.
 */
package com.tencent.blackkey.frontend.usecase.mini_bar.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tencent.blackkey.app.ActivityHelper;
import com.tencent.blackkey.app.business.frontend.statistics.StatisticsHelper;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** A page's mini bar condition reaches the main screen: its bottom, whether it can be tapped and its colour. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiniBarManagerTest {

    public static class MainScreen extends Activity implements StatisticsHelper.MiniBarHost {
        /**
         * Host calls in the order they arrive, read by the test after it idles the main looper.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void handleBottomPxChange(int newPx) {
            calls.add("bottom " + newPx);
        }

        @Override
        public void setMiniBarCanClick(boolean canClick) {
            calls.add("canClick " + canClick);
        }

        @Override
        public void updateMinibarBgColor(String bgColor) {
            calls.add("color " + bgColor);
        }
    }

    @Test
    public void pageConditionReachesTheMainScreen() throws InterruptedException {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ActivityHelper.attach(screen);
        // Every call on this RuntimeContext proxy returns null, so onCreate and onDestroy must
        // work with null answers.
        RuntimeContext runtime = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RuntimeContext.class}, (proxy, method, args) -> null);
        MiniBarManager manager = new MiniBarManager();
        manager.onCreate(runtime);

        // For page-1 the host must receive bottom 24, the false flag as canClick false, and the
        // colour #F4F4F6, in that order.
        manager.addMiniBarCondition(1000L, "page-1", "", 24, "#F4F4F6", false);
        for (int i = 0; i < 100 && screen.calls.size() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("bottom 24", "canClick false", "color #F4F4F6"), screen.calls);

        // a bottom the pages don't use is not reported; the rest still is
        screen.calls.clear();
        // Only two calls are expected here, and the empty colour is still passed on, giving "color
        // " with nothing after the space.
        manager.addMiniBarCondition(2000L, "page-2", "", 50, "", true);
        for (int i = 0; i < 100 && screen.calls.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("canClick true", "color "), screen.calls);
        manager.onDestroy(runtime);
    }
}
