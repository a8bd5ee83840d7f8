// Stand-in for GAServiceManager of Google Analytics v3 for Android (not on Maven Central). With
// no dispatch service, hits go out when sent, so there is nothing to dispatch later.
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static final GAServiceManager INSTANCE = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }
}
