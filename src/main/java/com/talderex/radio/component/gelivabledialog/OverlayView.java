/*
 * Paints the overlay colour over the whole view, then erases the current Shape from it with a
 * CLEAR paint. The view draws into a software layer of its own, so the erase removes only this
 * view's pixels and what lies beneath the view shows through the hole. setShape and
 * setOverlayColor store the new value and invalidate, so each change shows on the next draw.
 */
package com.talderex.radio.component.gelivabledialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * Covers its area with the overlay colour, leaving the shape (when one is set) clear, so the view
 * under the hole shows through.
 */
public class OverlayView extends View {

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Default overlay colour until setOverlayColor replaces it.
     */
    private int overlayColor = 0x99000000;
    private Shape shape;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Gives the view an offscreen layer of its own for the CLEAR paint to erase into.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setShape(Shape shape) {
        this.shape = shape;
        invalidate();
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Colour first, hole second: in the other order the colour would paint over the hole.
        canvas.drawColor(overlayColor);
        if (shape != null) {
            shape.draw(canvas, clearPaint);
        }
    }
}
