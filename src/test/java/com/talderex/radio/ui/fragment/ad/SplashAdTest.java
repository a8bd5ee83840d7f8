package com.talderex.radio.ui.fragment.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.talderex.ad.api.AdApi;
import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.stub.server.ApiServerStub;
import com.talderex.radio.ui.WelcomeActivity;
import com.talderex.radio.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.net.InetSocketAddress;

/** At a start after the guide, the server's splash ad shows; tapping it downloads its app with a notification, as it does an app sent without its length. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SplashAdTest {

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void splashAdShowsAndItsTapDownloadsTheApp() throws Exception {
        ApiServerStub server = ApiServerStub.start(0);
        System.setProperty(FMApi.PROP_HOST, server.getUrl());
        System.setProperty(FMApi.PROP_TRUST_ALL, "true");
        AdApi.setApiHost(server.getMediaUrl());
        FMApp app = FMApp.getFMApp();
        Jobs.onWifi(app);
        // the app is downloaded into the app's own folder, not the shared downloads folder
        File dir = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "douban_ad_download");
        // a start of the app's process (no player service left running) after the consent and the guide
        MediaPlaybackService.isStarted = false;
        SharedPreferenceUtils.putBoolean(app, "privacy_protection", true);
        SharedPreferenceUtils.putString(app, "key_pre_guid_version", "6.0");

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View ad = welcome.findViewById(R.id.ad_view);
        // the splash gives the ad's request 1.5 s on the looper: the looper runs no faster than the clock
        Jobs.waitUntil(() -> ad.getVisibility() == View.VISIBLE, 10);
        ad.performClick();
        // the splash closes to the main screen, which sets the app up (as Jobs.start does)
        app.init();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Jobs.waitUntil(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains("Partner App")));
        Jobs.waitUntil(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() == 4096);

        // an app sent in chunks, with no Content-Length, is downloaded too, not reported failed
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/other.apk", x -> {
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write(new byte[4096]);
            x.close();
        });
        http.start();
        try {
            DownloadInfo other = new DownloadInfo();
            other.downloadUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/other.apk";
            other.appName = "Other App";
            AdDownloadManager.getInstance().startDownload(app, other);
            Jobs.waitUntil(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                    String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).equals("Download finished：Other App")));
        } finally {
            http.stop(0);
        }
    }
}
