/*
 * Stand-in for the Flutter engine (a host engine; not on Maven Central). No Dart code runs: the
 * channels record what the Android side tells them.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class FlutterEngine {
    private final PlatformChannel platformChannel = new PlatformChannel();
    private final LifecycleChannel lifecycleChannel = new LifecycleChannel();
    private final ActivityControlSurface activityControlSurface = new ActivityControlSurface();

    public PlatformChannel getPlatformChannel() {
        return platformChannel;
    }

    public LifecycleChannel getLifecycleChannel() {
        return lifecycleChannel;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return activityControlSurface;
    }
}
