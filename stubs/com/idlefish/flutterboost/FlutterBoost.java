/*
 * Stand-in for FlutterBoost (the Flutter page host; not on Maven Central). There is no Flutter
 * engine here: the engine object only records the lifecycle it is told, and a page is an empty
 * view tagged with its route url; the home page, once created, says where the mini bar sits over
 * it, as its page does. It lets the container's route code run.
 */
package com.idlefish.flutterboost;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.idlefish.flutterboost.containers.FlutterContainerManager;
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime;
import com.tencent.blackkey.frontend.usecase.mini_bar.manager.MiniBarManager;

import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterBoost {
    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private FlutterEngine engine;
    private final BoostPlugin plugin = new BoostPlugin();

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    /** Makes the one engine; the engine is null until then. */
    public synchronized void setup(Application application) {
        if (engine == null) {
            engine = new FlutterEngine();
        }
    }

    public FlutterEngine getEngine() {
        return engine;
    }

    public BoostPlugin getPlugin() {
        return plugin;
    }

    /** The view of route {@code url} in container {@code uniqueId}: an empty view tagged with the url. */
    public View createPageView(Context context, String url, Map<String, Object> params, String uniqueId) {
        FlutterContainerManager.instance().addContainer(uniqueId);
        if ("route_home".equals(url)) {
            FrameworkRuntime.get(context).getManager(MiniBarManager.class)
                    .addMiniBarCondition(System.currentTimeMillis(), uniqueId, "", 100, "", true);
        }
        FrameLayout view = new FrameLayout(context);
        view.setTag(url);
        return view;
    }

    /** Whether the app is in the foreground, as the containers last said. */
    public static class BoostPlugin {
        private boolean foreground;

        public void onForeground() {
            foreground = true;
        }

        public void onBackground() {
            foreground = false;
        }

        public boolean isForeground() {
            return foreground;
        }
    }
}
