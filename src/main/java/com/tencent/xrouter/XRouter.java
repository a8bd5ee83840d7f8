/*
 * Static router that resolves page classes by group and path, runs per-group page filters before
 * navigation, and bridges to a native library for events, plugin calls, futures and logging. init
 * must load the libraries before any native method is used, or those calls fail with
 * UnsatisfiedLinkError. The three registries are separate maps, each guarded by its own lock
 * object. Native logging goes through one fixed callback, which forwards to a replaceable Java
 * target.
 */
package com.tencent.xrouter;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.xrouter.route.RouteRequest;
import com.tencent.xrouter.filter.PageFilter;
import com.tencent.xrouter.callback.EventCallback;
import com.tencent.xrouter.callback.LibraryLoader;
import com.tencent.xrouter.callback.LogCallback;
import com.tencent.xrouter.callback.PluginCallback;
import com.tencent.xrouter.callback.PluginFunction;
import com.tencent.xrouter.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Keep
public class XRouter {
    /**
     * Values accepted by the PluginType annotation for plugin registration and byte-parameter
     * calls.
     */
    public static final int PLUGIN_DISABLE = 0;
    public static final int PLUGIN_ENABLE_ASYNC = 1;
    public static final int PLUGIN_ENABLE_SYNC = 2;

    @IntDef({PLUGIN_DISABLE, PLUGIN_ENABLE_ASYNC, PLUGIN_ENABLE_SYNC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PluginType {}

    private static final String TAG = "XRouter";

    /**
     * Current log target; may be null, in which case native log lines are dropped.
     */
    private static LogCallback mLogCallback;

    /**
     * Filters per group in registration order; callGroupFilter stops at the first that succeeds.
     */
    private static final Map<String, List<PageFilter>> mMapGroupFilter = new HashMap<>();
    private static final Object mSynchronizeMapGroupFilter = new Object();

    /**
     * Page classes keyed first by group, then by path; checked before the group-level fallback in
     * mMapGroup.
     */
    private static final Map<String, Map<String, Class<?>>> mMapActivity = new HashMap<>();
    private static final Object mSynchronizeMapActivity = new Object();

    private static final Map<String, Class<?>> mMapGroup = new HashMap<>();
    private static final Object mSynchronizeMapGroup = new Object();

    /**
     * Handed to native code only once; because it reads mLogCallback on every call, setXRouterLog
     * and removeXRouterLog can change or clear the target without touching native state.
     */
    private static final LogCallback mDefaultCallback = new LogCallback() {
        @Override
        public void onLogFromNative(int level, String tag, String log) {
            if (mLogCallback != null) {
                mLogCallback.onLogFromNative(level, tag, log);
            }
        }
    };

    /**
     * Ensures setLogger runs once, on the first setXRouterLog call.
     */
    private static volatile boolean mLogInit = false;

    private static native void setLogger(@NonNull LogCallback logCallback);

    private static native void nativePostEvent(String groupName, String eventName);

    private static native long nativeSubscribeEvent(String[] eventNames, EventCallback eventCallback);

    private static native void nativeUnsubscribeEvent(String[] eventNames, long token);

    public static native int call(String groupName, @NonNull String url, String jsonParams, @Nullable PluginCallback pluginCallback);

    private static native int callWithByte(String groupName, @NonNull String url, byte[] byteParams, @PluginType int pluginType,@Nullable PluginCallback pluginCallback);

    public static native long registerPlugin(@NonNull String groupName,@PluginType int pluginType, @NonNull PluginFunction pluginFunction);

    public static native boolean unregisterPlugin(@NonNull String groupName, long token);

    public static native long nativeFuture();

    public static native void futureSetValue(long futurePtr, String value);

    /**
     * Public overload that passes byte parameters and the plugin type straight to the native
     * callWithByte.
     */
    public static int call(String groupName, @NonNull String url, byte[] byteParams, @PluginType int pluginType, @Nullable PluginCallback pluginCallback) {
        return callWithByte(groupName, url, byteParams, pluginType, pluginCallback);
    }

    /**
     * Filters run while the filter lock is held, so registerPageFilter from another thread waits
     * until the loop ends. When no filter exists or none succeeds, the result is new
     * FilterResult(0).
     */
    private static FilterResult callGroupFilter(String group) {
        synchronized (mSynchronizeMapGroupFilter) {
            List<PageFilter> listFilter = mMapGroupFilter.get(group);
            if (listFilter != null && listFilter.size() > 0) {
                for (PageFilter pageFilter : listFilter) {
                    FilterResult filterResult = pageFilter.filter(group);
                    if (filterResult.isSuccess()) {
                        return filterResult;
                    }
                }
            }
        }
        return new FilterResult(0);
    }

    public static FilterResult filterStart(RouteRequest routeRequest) {
        return callGroupFilter(routeRequest.getGroup());
    }

    /**
     * Path-specific classes win over the group fallback. Example: after registerPage("music",
     * "/player", A) and registerPage("music", B), a lookup of "/player" gives A, "/list" gives B,
     * and an unregistered group gives null.
     */
    private static Class<?> getClass(String group, String path) {
        Class<?> clazz = null;
        synchronized (mSynchronizeMapActivity) {
            Map<String, Class<?>> mapActivity = mMapActivity.get(group);
            if (mapActivity != null) {
                clazz = mapActivity.get(path);
            }
        }
        if (clazz == null) {
            synchronized (mSynchronizeMapGroup) {
                clazz = mMapGroup.get(group);
            }
        }
        return clazz;
    }

    /**
     * 加载jnihelper和xrouter两个so。
     * 传入callback时由callback负责加载，否则直接使用System.loadLibrary加载。
     *
     * @param callback
     * @return true:加载xrouter的so成功
     */
    public static boolean init(@Nullable LibraryLoader callback) {
        // The loader receives both names, jnihelper first, and its return value is passed through
        // unchanged.
        if (callback != null) {
            return callback.loadLibraries(new String[] {"jnihelper", "xrouter"});
        } else {
            try {
                // jnihelper is loaded before xrouter, the same order given to the loader.
                System.loadLibrary("jnihelper");
                System.loadLibrary("xrouter");
            } catch (RuntimeException e) {
                Log.e(TAG, "init xrouter failed!", e);
                return false;
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "init xrouter failed! " + e);
                return false;
            }
            return true;
        }
    }

    /**
     * The returned request may carry a null class when nothing is registered for the group or
     * path.
     */
    public static RouteRequest open(Context context, String group, String path) {
        Class<?> clazz = getClass(group, path);
        return new RouteRequest(context, group, path, clazz);
    }

    public static void postEvent(String groupName, String eventName) {
        // An empty group name is rejected before reaching native code.
        if (groupName.length() == 0) {
            Log.e(TAG, "postEvent failed. Invalid params.");
            return;
        }
        nativePostEvent(groupName, eventName);
    }

    public static long subscribeEvent(@NonNull String[] eventNames, EventCallback eventCallback) {
        // -1 signals failure both for these rejected arguments and for a failed native subscribe,
        // so callers test for one value.
        if (eventNames.length == 0 || eventCallback == null) {
            Log.e(TAG, "SubscribeEvent failed. Invalid params.");
            return -1;
        }

        long token = nativeSubscribeEvent(eventNames, eventCallback);
        if (token == -1) {
            Log.e(TAG, "Subscribe failed. Invalid token: " + token);
        } else {
            Log.i(TAG, "Subscribe token: " + token);
        }
        return token;
    }

    public static boolean unsubscribeEvent(@NonNull String[] eventNames, long token) {
        // Rejects the -1 failure token, so passing back a failed subscribeEvent result simply
        // returns false.
        if (eventNames.length == 0 || token == -1) {
            Log.e(TAG, "Unsubscribe failed. Invalid params.");
            return false;
        }
        nativeUnsubscribeEvent(eventNames, token);
        // true only means the arguments passed the check; the native outcome is not reported.
        return true;
    }

    /**
     * First registration wins: a path already registered in the group returns false and keeps the
     * old class. The inner map for a group is created on first use.
     */
    public static boolean registerPage(String group, String path, Class<?> clazz) {
        synchronized (mSynchronizeMapActivity) {
            Map<String, Class<?>> mapActivity = mMapActivity.get(group);
            if (mapActivity == null) {
                mapActivity = new HashMap<>();
                mMapActivity.put(group, mapActivity);
            }

            Class<?> existClazz = mapActivity.get(path);
            if (existClazz != null) {
                return false;
            }
            mapActivity.put(path, clazz);
        }
        return true;
    }

    /**
     * Group-level fallback, also first-wins; a second class for the same group is refused.
     */
    public static boolean registerPage(String group, Class<?> clazz) {
        synchronized (mSynchronizeMapGroup) {
            Class<?> existClazz = mMapGroup.get(group);
            if (existClazz != null) {
                return false;
            }
            mMapGroup.put(group, clazz);
        }
        return true;
    }

    /**
     * Filters are appended without a duplicate check, so adding the same filter twice makes it run
     * twice.
     */
    public static void registerPageFilter(String group, @NonNull PageFilter pageFilter) {
        synchronized (mSynchronizeMapGroupFilter) {
            List<PageFilter> listFilter = mMapGroupFilter.get(group);
            if (listFilter == null) {
                listFilter = new LinkedList<>();
                mMapGroupFilter.put(group, listFilter);
            }
            listFilter.add(pageFilter);
        }
    }

    /**
     * Only clears the Java target; the native side keeps mDefaultCallback, which then drops
     * messages.
     */
    public static void removeXRouterLog() {
        mLogCallback = null;
    }

    /**
     * Later calls just swap the target, since mLogInit stops setLogger from being called again.
     */
    public static void setXRouterLog(@NonNull LogCallback callback) {
        mLogCallback = callback;
        if (!mLogInit) {
            setLogger(mDefaultCallback);
            mLogInit = true;
        }
    }
}
