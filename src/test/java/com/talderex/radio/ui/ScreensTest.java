package com.talderex.radio.ui;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.utils.UIUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/** The song-list editor, the sort screen and the guide open from their starters with their action bars and pages. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScreensTest {

    private FragmentActivity host;

    @Before
    public void start() throws Exception {
        FMApp app = Jobs.start();
        Jobs.signIn(app, "fan");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void editorAndSortScreensOpen() throws Exception {
        UIUtils.startMakeProgrammertActivity(host);
        Activity editor = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(editor).startsWith("Make song list | OK"));
        SimpleProgramme list = new SimpleProgramme();
        list.id = 1;
        list.title = "Rainy Day";
        UIUtils.startSongListBatchOperateActivity(host, new ArrayList<>(List.of(list)), true);
        Activity sort = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(sort).startsWith("My song lists | Done | Rainy Day"));
    }

    @Test
    public void guideOpens() throws Exception {
        UIUtils.startGuideActivity(host, false);
        Activity guide = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(guide).contains("skip"));
    }
}
