/*
 * Stand-in for Flutter's activity control surface (host engine; not on Maven Central): keeps the
 * activity the engine is attached to.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

public class ActivityControlSurface {
    private Activity activity;

    public void attachToActivity(Activity activity, Lifecycle lifecycle) {
        this.activity = activity;
    }

    public void detachFromActivityForConfigChanges() {
        activity = null;
    }

    public void detachFromActivity() {
        activity = null;
    }

    public Activity getAttachedActivity() {
        return activity;
    }
}
