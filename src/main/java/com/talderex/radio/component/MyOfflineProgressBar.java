/*
 * A horizontal row that shows offline progress for a list: a tip label plus a loading indicator,
 * both taken from an inflated layout. Each state setter rewrites the label and shows or hides the
 * indicator. setOfflineing only drives the indicator's loading flag and leaves its visibility to
 * the state setters.
 */
package com.talderex.radio.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.R;

public class MyOfflineProgressBar extends LinearLayout {

    private TextView tvTip;
    private LoadingProgressBar loadingProgressBar;

    public MyOfflineProgressBar(Context context) {
        super(context);
        ini(context);
    }

    public MyOfflineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ini(context);
    }

    public MyOfflineProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ini(context);
    }

    private void ini(Context context) {
        // The context must be an Activity for this cast to work. Inflating with a null root means
        // the view gets its size from the addView call below, not from its XML root.
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.layout_offline_progressbar, null, false);
        tvTip = view.findViewById(R.id.tvTip);
        loadingProgressBar = view.findViewById(R.id.loadingProgressBar);
        // MATCH_PARENT on both axes with weight 1 makes the inflated view fill this row.
        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        setOrientation(HORIZONTAL);
        // The indicator is configured once here, so every state below reuses the same green
        // drawables at size 24.
        loadingProgressBar.setDrawables(R.drawable.loading_indicate_green, R.drawable.ic_loading_green);
        loadingProgressBar.setWidthAndHeight(24);
    }

    public void setOfflineing(boolean isOfflineing) {
        loadingProgressBar.setLoading(isOfflineing);
    }

    public void setStateUnOffline() {
        tvTip.setText(" · 未离线");
        loadingProgressBar.setVisibility(GONE);
    }

    /**
     * Shows the indicator by default. For example, (3, 10) shows " · 3/10" with the indicator
     * visible.
     */
    public void setStateOfflining(int done, int total) {
        setStateOfflining(done, total, true);
    }

    public void setStateOfflining(int done, int total, boolean isOfflineing) {
        tvTip.setText(" · " + done + "/" + total);
        loadingProgressBar.setVisibility(isOfflineing ? VISIBLE : GONE);
    }

    /**
     * For example, num 12 shows " · 12首", and the indicator is hidden because the work is
     * finished.
     */
    public void setStateDone(int num) {
        tvTip.setText(" · " + num + "首");
        loadingProgressBar.setVisibility(GONE);
    }

    public void setText(String text) {
        tvTip.setText(text);
    }
}
