/*
 * Builds its footer in code, a small spinner and a text centred side by side, and adds it as a
 * footer row. It registers itself as the ListView's scroll listener and forwards each event to the
 * caller's listener, so it can watch for the last row without taking the caller's callbacks away.
 * The refreshing flag is set when a load starts and cleared by each of the three footer-ending
 * methods, so one load is not asked for twice.
 */
package com.talderex.radio.view.endless;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talderex.radio.utils.MiscUtils;

/**
 * ListView with a footer row that asks for the next page. In RefreshMode.AUTO, scrolling to the last
 * row shows the footer's spinner and calls the OnRefreshListener once; the owner then calls
 * hideFooterRefreshing, showFooterEmpty or showFooterText when the page has arrived. In
 * RefreshMode.NONE nothing more is asked for.
 */
public class EndlessListView extends ListView implements AbsListView.OnScrollListener {

    public enum RefreshMode {
        NONE, AUTO
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    private RefreshMode refreshMode = RefreshMode.NONE;
    private OnRefreshListener onRefreshListener;
    private OnScrollListener userScrollListener;
    private boolean refreshing;

    private final LinearLayout footer;
    private final ProgressBar footerProgress;
    private final TextView footerText;

    public EndlessListView(Context context) {
        this(context, null);
    }

    public EndlessListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public EndlessListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        int padding = MiscUtils.dipToPx(context, 12);
        footer.setPadding(padding, padding, padding, padding);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerText = new TextView(context);
        footerText.setPadding(padding, 0, 0, 0);
        footer.addView(footerProgress);
        footer.addView(footerText);
        // false makes the footer row unselectable.
        addFooterView(footer, null, false);
        // Starts with nothing showing in the footer.
        showFooterEmpty();
        // super is needed because this class's own setOnScrollListener only stores the caller's
        // listener.
        super.setOnScrollListener(this);
    }

    public void setRefreshMode(RefreshMode refreshMode) {
        this.refreshMode = refreshMode;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * The listener is only stored here; events reach it through onScrollStateChanged and onScroll.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    /** The footer shows its spinner while the next page loads. */
    public void showFooterRefreshing() {
        refreshing = true;
        footer.setVisibility(VISIBLE);
        footerProgress.setVisibility(VISIBLE);
        footerText.setVisibility(GONE);
    }

    /** The page has arrived: the footer empties, and the next one may be asked for. */
    public void hideFooterRefreshing() {
        refreshing = false;
        footerProgress.setVisibility(GONE);
    }

    public void showFooterEmpty() {
        refreshing = false;
        footerProgress.setVisibility(GONE);
        footerText.setVisibility(GONE);
    }

    public void showFooterText(String text) {
        refreshing = false;
        footerProgress.setVisibility(GONE);
        footerText.setVisibility(VISIBLE);
        footerText.setText(text);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Header and footer rows don't count, so a list that holds only its footer never asks for
        // a page. With 20 rows plus the footer, totalItemCount is 21, and showing rows 15 to 20
        // (15 + 6 = 21) reaches the end.
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (refreshMode == RefreshMode.AUTO && !refreshing && onRefreshListener != null && dataCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // The flag is set before onRefresh is called, so scroll events during the call don't
            // ask again.
            showFooterRefreshing();
            onRefreshListener.onRefresh();
        }
    }
}
