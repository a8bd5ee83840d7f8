// Stand-in for the in-house Rexxar web container library: the table that maps web routes to local pages.
// The route server of the library is not here, so a refresh reports its failure to the callback.
package com.talderex.rexxar.route;

public class RouteManager {

    public interface RouteRefreshCallback {
        void onSuccess(String data);

        void onFail();
    }

    private static final RouteManager INSTANCE = new RouteManager();

    public static RouteManager getInstance() {
        return INSTANCE;
    }

    public void refreshRoute(RouteRefreshCallback callback) {
        if (callback != null) {
            callback.onFail();
        }
    }
}
