/*
 * Draws a faint full-circle track and then a stroked progress arc over it. Both are drawn on an
 * oval inset inside the padding. Progress is clamped to 0..MAX, and every setter invalidates the
 * view. The sweep shader is rebuilt whenever a colour or the size changes, but only once the oval
 * has a width. Colours set before the first layout are therefore applied when onSizeChanged runs.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0-100), shaded from the start colour
 * to the end colour.
 */
public class CircleProgressBar extends View {
    private static final int MAX = 100;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int progressStartColor = 0xFF2E7D32;
    private int progressEndColor = 0xFF2E7D32;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 2dp, so at density 3 it is 6 pixels.
        float stroke = 2 * context.getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setColor(0x33000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, for example 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressStartColor(int color) {
        progressStartColor = color;
        updateShader();
        invalidate();
    }

    public void setProgressEndColor(int color) {
        progressEndColor = color;
        updateShader();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is centred on the oval edge, so the oval is inset by half the stroke to keep
        // it unclipped. For example, a 100x100 view with no padding and a 6px stroke gives an oval
        // from 3 to 97.
        float half = progressPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                w - getPaddingRight() - half, h - getPaddingBottom() - half);
        updateShader();
    }

    private void updateShader() {
        // Before the first size change the oval is empty. The shader is then skipped, and
        // onSizeChanged calls this again with real bounds.
        if (oval.width() > 0) {
            progressPaint.setShader(new SweepGradient(oval.centerX(), oval.centerY(),
                    new int[]{progressStartColor, progressEndColor}, null));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);
        canvas.save();
        // The sweep gradient starts at 3 o'clock; turn the canvas so progress starts at the top.
        canvas.rotate(-90, oval.centerX(), oval.centerY());
        // The float 360f avoids integer division: progress 25 gives 360 * 25 / 100 = 90 degrees, a
        // quarter ring.
        canvas.drawArc(oval, 0, 360f * progress / MAX, false, progressPaint);
        canvas.restore();
    }
}
