/*
 * Stand-in for Flutter's platform plugin (host engine; not on Maven Central): binds an activity
 * to the platform channel until destroyed.
 */
package io.flutter.plugin.platform;

import android.app.Activity;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class PlatformPlugin {
    private Activity activity;
    private PlatformChannel channel;

    public PlatformPlugin(Activity activity, PlatformChannel channel) {
        this.activity = activity;
        this.channel = channel;
    }

    public void destroy() {
        activity = null;
        channel = null;
    }

    public boolean isAttached() {
        return activity != null && channel != null;
    }
}
