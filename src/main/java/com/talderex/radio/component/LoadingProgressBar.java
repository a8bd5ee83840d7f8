/*
 * Loading indicator that switches between a spinning ProgressBar and a still image in an inflated
 * layout. It starts in the spinning state.
 */
package com.talderex.radio.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.talderex.radio.R;

public class LoadingProgressBar extends LinearLayout {

    private ProgressBar pbLoading;
    private ImageView ivLoading;

    public LoadingProgressBar(Context context) {
        super(context);
        ini(context);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ini(context);
    }

    public LoadingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ini(context);
    }

    private void ini(Context context) {
        // The cast needs an Activity context.
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_loading_progress_bar, null, false);

        pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);
        ivLoading = (ImageView) v.findViewById(R.id.ivLoading);

        addView(v);

        setLoading(true);
    }

    public void setLoading(boolean loading) {
        // After each call exactly one of the two views is visible.
        if (loading) {
            pbLoading.setVisibility(VISIBLE);
            ivLoading.setVisibility(GONE);
        } else {
            pbLoading.setVisibility(GONE);
            ivLoading.setVisibility(VISIBLE);
        }
    }

    /**
     * Makes both views square by changing their existing layout params in place. No new layout is
     * requested here.
     */
    public void setWidthAndHeight(int widthAndHeight) {
        pbLoading.getLayoutParams().width = widthAndHeight;
        pbLoading.getLayoutParams().height = widthAndHeight;

        ivLoading.getLayoutParams().width = widthAndHeight;
        ivLoading.getLayoutParams().height = widthAndHeight;
    }

    /**
     * Both arguments are drawable resource ids. The first spins while loading; the second shows
     * when not loading.
     */
    public void setDrawables(int loaddingDrawable, int giveupDrawable) {
        pbLoading.setIndeterminateDrawable(getResources().getDrawable(loaddingDrawable));
        ivLoading.setImageResource(giveupDrawable);
    }
}
