// Stand-in for the Java side of the XRouter routing library (not published; its native part, libxrouter,
// is not served either): the classes the app code and com.tencent.xrouter.XRouter use.
package com.tencent.xrouter.route;

import android.content.Context;
import android.content.Intent;

/** A page to open: the class registered for the group and path, or null when none is. */
public class RouteRequest {
    private final Context context;
    private final String group;
    private final String path;
    private final Class<?> pageClass;

    public RouteRequest(Context context, String group, String path, Class<?> pageClass) {
        this.context = context;
        this.group = group;
        this.path = path;
        this.pageClass = pageClass;
    }

    public String getGroup() {
        return group;
    }

    public String getPath() {
        return path;
    }

    public Class<?> getPageClass() {
        return pageClass;
    }

    /** Starts the page; false when none is registered. */
    public boolean start() {
        if (pageClass == null) {
            return false;
        }
        Intent intent = new Intent(context, pageClass);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
