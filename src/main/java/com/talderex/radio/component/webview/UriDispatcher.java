/*
 * Routes a URI string to handlers registered on one shared instance, kept in two lists: scheme
 * handlers and web URL handlers. The static check and dispatch methods try the scheme list first
 * and fall back to the URL list. Within a list, handlers are tried in registration order and the
 * first match wins. check only reports whether some pattern matches, while dispatch also runs the
 * matched item's action. Handlers must be registered through getInstance(); while both lists are
 * empty every call returns false.
 */
package com.talderex.radio.component.webview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Introduction: uri route manager
 */
public class UriDispatcher {
    public static final String TAG = "UriDispatcher";
    /**
     * Both lists are public and can be changed directly, which skips the duplicate check in
     * registerHandler.
     */
    public List<UriHandler> sUriHandlers = new ArrayList<>();
    public List<UriHandler> sUrlHandlers = new ArrayList<>();

    /**
     * The holder class defers creating the instance until the first getInstance() call, and JVM
     * class initialization makes that creation happen once.
     */
    private static final class SingletonHolder {
        static final UriDispatcher INSTANCE = new UriDispatcher();
    }

    public static UriDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public UriDispatcher() {
    }

    /**
     * contains relies on UriHandler.equals, which compares class names, so a second instance of a
     * class that is already registered is ignored. Returns this so calls can be chained.
     */
    public UriDispatcher registerHandler(UriHandler handler) {
        if (handler == null || sUriHandlers.contains(handler))
            return this;
        sUriHandlers.add(handler);

        return this;
    }

    /**
     * Overload resolution uses the static type: a UrlHandler goes to the URL list here, but the
     * same object held in a UriHandler variable goes to the scheme list.
     */
    public UriDispatcher registerHandler(UrlHandler handler) {
        if (handler == null || sUrlHandlers.contains(handler))
            return this;
        sUrlHandlers.add(handler);

        return this;
    }

    public static boolean check(Activity activity, String uri) {
        // The URL list is consulted only when no scheme handler matches, so a pattern in the
        // scheme list shadows an equal one in the URL list.
        boolean result = checkUri(activity, uri);

        if (!result)
            result = checkUrl(activity, uri);

        return result;
    }

    public static boolean dispatch(Activity activity, String uri) {
        return dispatch(activity, uri, null, null);
    }

    public static boolean dispatch(Activity activity, String uri,
                                   Intent intent) {
        return dispatch(activity, uri, intent, null);
    }

    public static boolean dispatch(Activity activity, String uri,
                                   Intent intent, Intent activityOptionsExtras) {
        // The intent and activityOptionsExtras are passed through untouched to the matched item's
        // action, and either may be null.
        boolean result = dispatchUri(activity, uri, intent, activityOptionsExtras);

        if (!result)
            result = dispatchUrl(activity, uri, intent, activityOptionsExtras);

        return result;
    }

    //////////////////////////////////////////////
    // Uri Scheme
    //////////////////////////////////////////////
    public static boolean checkUri(Activity activity, String uri) {
        // A null Activity or empty URI returns false before any handler is asked, even though
        // UriHandler.check itself ignores the Activity.
        if (activity == null || TextUtils.isEmpty(uri))
            return false;
        for (UriHandler handler : getInstance().sUriHandlers) {
            UriHandler.UrlItem item = handler.check(activity, uri);
            if (item != null)
                return true;
        }

        return false;
    }

    public static boolean dispatchUri(Activity activity, String uri) {
        return dispatchUri(activity, uri, null, null);
    }

    public static boolean dispatchUri(Activity activity, String uri,
                                      Intent intent) {
        return dispatchUri(activity, uri, intent, null);
    }

    public static boolean dispatchUri(Activity activity, String uri,
                                      Intent intent, Intent activityOptionsExtras) {
        if (activity == null || TextUtils.isEmpty(uri))
            return false;

        // Stops at the first handler whose dispatch returns true, so later handlers never see a
        // URI that an earlier one accepted.
        for (UriHandler handler : getInstance().sUriHandlers) {
            if (handler.dispatch(activity, uri, intent, activityOptionsExtras)) {
                return true;
            }
        }

        return false;
    }

    //////////////////////////////////////////////
    // Url Scheme
    //////////////////////////////////////////////
    public static boolean checkUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url))
            return false;

        // Mirrors checkUri over the URL list, which holds the handlers registered through the
        // UrlHandler overload.
        for (UriHandler handler : getInstance().sUrlHandlers) {
            UriHandler.UrlItem item = handler.check(activity, url);
            if (item != null)
                return true;
        }

        return false;
    }

    public static boolean dispatchUrl(Activity activity, String url) {
        return dispatchUrl(activity, url, null, null);
    }

    public static boolean dispatchUrl(Activity activity, String url,
                                      Intent intent) {
        return dispatchUrl(activity, url, intent, null);
    }

    public static boolean dispatchUrl(Activity activity, String url,
                                      Intent intent, Intent activityOptionsExtras) {
        if (activity == null || TextUtils.isEmpty(url))
            return false;
        // Mirrors dispatchUri over the URL list, with the same first-match rule.
        for (UriHandler handler : getInstance().sUrlHandlers) {
            if (handler.dispatch(activity, url, intent, activityOptionsExtras)) {
                return true;
            }
        }

        return false;
    }
}
