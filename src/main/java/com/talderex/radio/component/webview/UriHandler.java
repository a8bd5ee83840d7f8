/*
 * Base for a handler that owns a list of UrlItem entries, each pairing a regular expression with
 * an action. check walks getUrlItems() in order and returns the first item whose pattern matches
 * the whole string, and dispatch runs that item's action. Equality is by class name, so the
 * dispatcher keeps at most one handler per class.
 */
package com.talderex.radio.component.webview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

/***
 * douban uri scheme or http url handler
 */
public abstract class UriHandler {
    /**
     * URI item info
     */
    public interface UrlItem {
        public void action(Activity activity, String uri, Intent intent, Intent activityOptionsExtras);

        /**
         * uri pattern
         */
        public Pattern getPattern();
    }

    /**
     * Called again on every check, so the order of the returned list decides which item wins.
     */
    public abstract List<UrlItem> getUrlItems();

    public boolean dispatch(Activity activity, String uri, Intent intent, Intent activityOptionsExtras) {
        UrlItem item = check(activity, uri);
        if (item == null)
            return false;

        item.action(activity, uri, intent, activityOptionsExtras);
        return true;
    }

    public UrlItem check(Activity activity, String uri) {
        for (UrlItem item : getUrlItems()) {
            if (item.getPattern().matcher(uri).matches()) {
                return item;
            }
        }

        return null;
    }

    public UrlItem check(String uri) {
        // Passes a null Activity, which check does not use.
        return check(null, uri);
    }

    @Override
    public boolean equals(final Object object) {
        if(object == null) return false;

        return TextUtils.equals(object.getClass().getName(), this.getClass().getName());
    }
}
