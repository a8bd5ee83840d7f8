/*
 * Shows a floating overlay panel that the app feeds event names and labels into, held in one
 * lazily created instance. The constructor reads the "event_panel" preference and, if it is set,
 * builds the panel and attaches it expanded. setEnabled creates or drops the panel, while
 * showEventPanel and hideEventPanel attach and detach it, with the added flag keeping the window
 * manager from getting the view twice or removing it when absent. addEvent hops to the main thread
 * before touching the view, and toggle, min, max and move rebuild the layout from mY and
 * mExpanded, switching between a 30dp square and a wide strip at the top right.
 */
package com.talderex.frodo.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public final class EventPanelHelper {

    /**
     * Expanded size as fractions of the display: full width by 35% height, so a 1080x2400 display
     * gives 1080x840 pixels.
     */
    private static final float HEIGHT_PERCENT = 0.35f;
    private static final float WIDTH_PERCENT = 1f;

    private WindowManager windowManager;
    /**
     * Top offset of the panel in pixels, starting at 100dp and shifted by move; both layouts use
     * it, so the panel keeps its vertical place when resized.
     */
    private int mY;
    /**
     * True while the panel view is attached to the window manager.
     */
    private boolean added;
    private boolean enabled;
    /**
     * Whether the attached view uses the expanded layout; toggle and move pick the size from it.
     */
    private boolean mExpanded = false;

    private EventPanel eventPanel;
    private Handler mainHandler;

    private static EventPanelHelper sInstance;

    public static EventPanelHelper getInstance() {
        if (sInstance == null) {
            synchronized (EventPanelHelper.class) {
                if (sInstance == null) {
                    sInstance = new EventPanelHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs on the first getInstance call; when the preference is on, that first call already adds
     * the overlay window.
     */
    private EventPanelHelper() {
        windowManager = (WindowManager) AppContext.getApp().getSystemService(Context.WINDOW_SERVICE);
        mainHandler = new Handler(Looper.getMainLooper());
        mY = UIUtils.dip2px(AppContext.getApp(), 100);
        enabled = PrefUtils.getBoolData(AppContext.getApp(), "event_panel", false);
        if (enabled) {
            if (eventPanel == null) {
                eventPanel = new EventPanel(AppContext.getApp());
            }
            showEventPanel();
        }
    }

    public final boolean getAdded() {
        return added;
    }

    public final void setAdded(boolean value) {
        added = value;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    /**
     * Turning on only creates the view, and showEventPanel must still be called to attach it.
     * Turning off detaches and drops the view, so a later enable builds a fresh one.
     */
    public final void setEnabled(boolean value) {
        enabled = value;
        if (enabled) {
            if (eventPanel == null) {
                eventPanel = new EventPanel(AppContext.getApp());
            }
        } else if (eventPanel != null) {
            hideEventPanel();
            eventPanel = null;
        }
    }

    public final void showEventPanel() {
        if (eventPanel != null && !added) {
            added = true;
            // The flag is set before addView, and the panel always starts in the expanded layout.
            windowManager.addView(eventPanel, generateMaxLayoutParameters());
            eventPanel.max();
            mExpanded = true;
        }
    }

    public final void hideEventPanel() {
        if (eventPanel != null && added) {
            added = false;
            // Removes synchronously, so the view is detached by the time this returns.
            windowManager.removeViewImmediate(eventPanel);
        }
    }

    /**
     * Clears the flag and saves false to the preference for the next start, but unlike
     * setEnabled(false) it leaves the current panel in place.
     */
    public void disable() {
        enabled = false;
        PrefUtils.saveBoolData(AppContext.getApp(), "event_panel", false);
    }

    public final void clearEvents() {
        if (added && eventPanel != null) {
            eventPanel.clearContent();
        }
    }

    public final void addEvent(final EventInfo eventInfo) {
        // Events that arrive while the panel is detached are dropped, not queued; this check runs
        // on the caller's thread, before the post.
        if (!added || eventInfo == null) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reattaches the panel if it was hidden between the post and this run.
                showEventPanel();
                if (eventPanel == null || TextUtils.isEmpty(eventInfo.getEvent())) {
                    return;
                }
                // A null or empty label is shown as an empty string.
                if (TextUtils.isEmpty(eventInfo.getLabel())) {
                    eventPanel.addEventItem(eventInfo.getEvent(), "");
                } else {
                    eventPanel.addEventItem(eventInfo.getEvent(), eventInfo.getLabel());
                }
            }
        });

    }

    public void toggle() {
        if (mExpanded) {
            min();
        } else {
            max();
        }
    }

    /**
     * Collapses by detaching the view, switching its content with min() while it is detached, and
     * re-adding it with the 30dp square layout.
     */
    private void min()  {
        if (eventPanel != null) {
            windowManager.removeView(eventPanel);
            eventPanel.min();
            windowManager.addView(eventPanel, generateMinLayoutParameters());
            mExpanded = false;
        }
    }

    /**
     * Expanding switches the content with max() before the view is detached, then re-adds it with
     * the full-width layout.
     */
    private void max() {
        if (eventPanel != null) {
            eventPanel.max();
            windowManager.removeView(eventPanel);
            windowManager.addView(eventPanel, generateMaxLayoutParameters());
            mExpanded = true;
        }
    }

    /**
     * dy is in pixels and is added to the top offset, then the view is updated in place with the
     * size that matches mExpanded. Example: from an offset of 300px, move(-50) leaves 250px.
     */
    public void move(int dy) {
        mY += dy;
        if (eventPanel != null) {
            windowManager.updateViewLayout(eventPanel, mExpanded ? generateMaxLayoutParameters() : generateMinLayoutParameters());
        }
    }

    private WindowManager.LayoutParams generateMinLayoutParameters() {
        // The overlay window type depends on the platform, using TYPE_APPLICATION_OVERLAY from
        // Android O and TYPE_PHONE before it. FLAG_NOT_FOCUSABLE lets key input go to the windows
        // below.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams layoutParams =new WindowManager.LayoutParams(
                UIUtils.dip2px(AppContext.getApp(), 30),  //宽
                UIUtils.dip2px(AppContext.getApp(), 30),
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
                        WindowManager.LayoutParams.FLAG_SPLIT_TOUCH,
                PixelFormat.TRANSLUCENT);
        layoutParams.y = mY;
        // With TOP|RIGHT gravity, y is measured down from the top edge and the panel sits against
        // the right edge.
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        return layoutParams;
    }

    private WindowManager.LayoutParams generateMaxLayoutParameters() {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams layoutParams =new WindowManager.LayoutParams(
                (int)(UIUtils.getDisplayWidth(AppContext.getInstance())*WIDTH_PERCENT),  //宽
                (int)(UIUtils.getDisplayHeight(AppContext.getInstance())*HEIGHT_PERCENT),
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
                        WindowManager.LayoutParams.FLAG_SPLIT_TOUCH,
                PixelFormat.TRANSLUCENT);
        layoutParams.y = mY;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        return layoutParams;
    }

    /**
     * Immutable pair of an event name and its label, passed to addEvent.
     */
    public static final class EventInfo {
        private final String event;
        private final String label;

        @NonNull
        public final String getEvent() {
            return this.event;
        }

        @NonNull
        public final String getLabel() {
            return this.label;
        }

        public EventInfo(@NonNull String event, @NonNull String label) {
            super();
            this.event = event;
            this.label = label;
        }

        @NonNull
        public String toString() {
            return "EventInfo(event=" + this.event + ", label=" + this.label + ")";
        }

        /**
         * Combines the two hashes as 31 * hash(event) + hash(label), using 0 for a null field.
         */
        public int hashCode() {
            String value = this.event;
            int result = (value != null ? value.hashCode() : 0) * 31;
            value = this.label;
            return result + (value != null ? value.hashCode() : 0);
        }

       }
}
