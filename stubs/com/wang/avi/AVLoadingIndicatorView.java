// Stand-in for AVLoadingIndicatorView (com.wang.avi.AVLoadingIndicatorView), which no reachable registry serves:
// three dots that pulse in turn while shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private static final long FRAME_MS = 50;
    private static final long CYCLE_MS = 900;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mRunning;
    private long mStart;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This stub always paints the dots grey and draws only this one animation; the library
        // takes the colour and the indicator from the indicatorColor and indicatorName attributes.
        mPaint.setColor(Color.GRAY);
    }

    public void show() {
        setVisibility(VISIBLE);
        if (!mRunning) {
            mRunning = true;
            mStart = System.currentTimeMillis();
            invalidate();
        }
    }

    public void hide() {
        mRunning = false;
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w / 6, h / 2);
        float phase = ((System.currentTimeMillis() - mStart) % CYCLE_MS) / (float) CYCLE_MS;
        for (int i = 0; i < 3; i++) {
            float t = (phase + (2 - i) / 3f) % 1f;
            float scale = 0.5f + 0.5f * (float) Math.abs(Math.cos(Math.PI * t));
            canvas.drawCircle(getPaddingLeft() + w / 6 * (2 * i + 1), getPaddingTop() + h / 2, radius * scale, mPaint);
        }
        if (mRunning) {
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
