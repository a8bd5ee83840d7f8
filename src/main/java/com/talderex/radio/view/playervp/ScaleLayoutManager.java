package com.talderex.radio.view.playervp;

import android.content.Context;
import android.view.View;

/**
 * Pages shrink and fade with their distance from the centre: one interval away a page has
 * minScale and minAlpha, the centred page is full size and opaque.
 */
public class ScaleLayoutManager extends ViewPagerLayoutManager {

    private float minScale = 0.8f;
    private float minAlpha = 1f;

    public ScaleLayoutManager(Context context, int itemSpace) {
        super(context, itemSpace);
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
        requestLayout();
    }

    public void setMinAlpha(float minAlpha) {
        this.minAlpha = minAlpha;
        requestLayout();
    }

    @Override
    protected void setItemViewProperty(View itemView, float distance) {
        float d = Math.min(1f, Math.abs(distance));
        float scale = 1f - (1f - minScale) * d;
        itemView.setScaleX(scale);
        itemView.setScaleY(scale);
        itemView.setAlpha(1f - (1f - minAlpha) * d);
    }
}
