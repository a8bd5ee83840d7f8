// Stand-in for ExceptionReporter of Google Analytics v3 for Android (not on Maven Central):
// reports an uncaught exception as an exception hit on the tracker, then hands it to the
// handler it replaced.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler original;

    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
            Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.original = originalHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (tracker != null) {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "exception");
            hit.put("&exd", e.getClass().getSimpleName() + " (@" + t.getName() + ")");
            hit.put("&exf", "1");
            tracker.send(hit);
        }
        if (original != null) {
            original.uncaughtException(t, e);
        }
    }
}
