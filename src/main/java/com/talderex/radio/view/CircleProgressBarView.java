package com.talderex.radio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talderex.radio.utils.MiscUtils;

/**
 * A ring that fills clockwise from the top as time passes: the outline is the whole ring, the
 * progress arc covers passedTime / intervalTime of it, and an optional thumbnail drawable marks the
 * arc's head. While the interval animation runs, passed time advances with the clock.
 */
public class CircleProgressBarView extends View {

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int outlineThickness;
    private Drawable thumbNail;

    private long intervalTime;
    private long passedTime;
    /** Clock time at which the running animation took over passedTime, 0 while not running. */
    private long runningSince;

    public CircleProgressBarView(Context context) {
        this(context, null);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        outlineThickness = MiscUtils.dipToPx(context, 2);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(outlineThickness);
        outlinePaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(outlineThickness);
        progressPaint.setColor(Color.GREEN);
    }

    public void setOutlineColor(int color) {
        outlinePaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setThumbNail(int drawableRes) {
        thumbNail = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    /** The outer radius of the ring, at the middle of its stroke. */
    public int getRadius() {
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        return Math.max(0, size / 2 - outlineThickness / 2 - thumbRadius());
    }

    public int getOutlineThickness() {
        return outlineThickness;
    }

    private int thumbRadius() {
        return thumbNail == null ? 0 : Math.max(thumbNail.getIntrinsicWidth(), thumbNail.getIntrinsicHeight()) / 2;
    }

    /** The length of a full ring, in the same unit as the passed time. */
    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
        invalidate();
    }

    /** Sets the progress; with invalidate false the ring is redrawn only on its next draw. */
    public void setPassedTime(long passedTime, boolean invalidate) {
        this.passedTime = passedTime;
        if (runningSince != 0) {
            runningSince = SystemClock.uptimeMillis();
        }
        if (invalidate) {
            invalidate();
        }
    }

    private long currentPassedTime() {
        if (runningSince == 0) {
            return passedTime;
        }
        return passedTime + SystemClock.uptimeMillis() - runningSince;
    }

    public void startIntervalAnimation() {
        if (runningSince == 0) {
            runningSince = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    /** Stops the clock and keeps the progress reached. */
    public void pauseIntervalAnimation() {
        passedTime = currentPassedTime();
        runningSince = 0;
        invalidate();
    }

    /** Stops the clock and empties the ring. */
    public void stopIntervalAnimation() {
        runningSince = 0;
        passedTime = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int radius = getRadius();
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawCircle(cx, cy, radius, outlinePaint);
        long passed = currentPassedTime();
        float fraction = intervalTime > 0 ? Math.min(1f, Math.max(0f, (float) passed / intervalTime)) : 0f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcBounds, -90, 360 * fraction, false, progressPaint);
        if (thumbNail != null) {
            double angle = Math.toRadians(360 * fraction - 90);
            int tx = (int) (cx + radius * Math.cos(angle));
            int ty = (int) (cy + radius * Math.sin(angle));
            int tw = thumbNail.getIntrinsicWidth() / 2;
            int th = thumbNail.getIntrinsicHeight() / 2;
            thumbNail.setBounds(tx - tw, ty - th, tx + tw, ty + th);
            thumbNail.draw(canvas);
        }
        if (runningSince != 0 && fraction < 1f) {
            postInvalidateDelayed(100);
        }
    }
}
