/*
 * Stand-in for Flutter's lifecycle channel (host engine; not on Maven Central): keeps the last
 * state the app reported.
 */
package io.flutter.embedding.engine.systemchannels;

public class LifecycleChannel {
    private String state = "AppLifecycleState.detached";

    public void appIsInactive() {
        state = "AppLifecycleState.inactive";
    }

    public void appIsResumed() {
        state = "AppLifecycleState.resumed";
    }

    public void appIsPaused() {
        state = "AppLifecycleState.paused";
    }

    public void appIsDetached() {
        state = "AppLifecycleState.detached";
    }

    public String getState() {
        return state;
    }
}
