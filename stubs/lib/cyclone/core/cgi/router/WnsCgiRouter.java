/*
 * Stand-in for the WNS channel of the request layer (the WNS client SDK and its long connection
 * are not served). It keeps what the app sets up (settings, context, push token, background flag);
 * once started it answers that requests may go through the channel. No connection is opened.
 */
package lib.cyclone.core.cgi.router;

import android.content.Context;

import com.tencent.qqmusicplayerprocess.network.MusicRequest;

import lib.cyclone.core.adapter.wns.WnsConfig;

public class WnsCgiRouter {
    private volatile WnsConfig initConfig;
    private volatile Context context;
    private volatile boolean captureEnable;
    private volatile boolean started;
    private volatile boolean background = true;
    private volatile String pushToken;

    public WnsConfig getInitConfig() {
        return initConfig;
    }

    public void setInitConfig(WnsConfig config) {
        this.initConfig = config;
    }

    public void setCaptureEnable(boolean enable) {
        this.captureEnable = enable;
    }

    public boolean isCaptureEnable() {
        return captureEnable;
    }

    public void initContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Starts the channel; it needs the settings and the context first.
     */
    public void init() {
        if (initConfig == null || context == null) {
            throw new IllegalStateException("WNS needs initConfig and initContext before init");
        }
        started = true;
    }

    public void registerPushToken(String token) {
        this.pushToken = token;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setWnsBackground(boolean background) {
        this.background = background;
    }

    public boolean isWnsBackground() {
        return background;
    }

    /**
     * Whether the request may be sent through the channel: only once it has been started.
     */
    public boolean enable(MusicRequest request) {
        return started;
    }
}
