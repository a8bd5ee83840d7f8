/*
 * The constructor sizes the drawable once in scaled(); getSize reports the margin plus that width
 * and keeps the line's own font metrics, and draw() shifts the canvas by the margin and centres
 * the image on the text's middle.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in a line of text, centred on the text's height, with a gap before it: marginLeftDp of
 * space, then the drawable scaled to heightDp high (its width follows its aspect ratio).
 */
public class CustomImageSpan extends ImageSpan {

    private final int marginLeft;

    public CustomImageSpan(Context context, int resId, int marginLeftDp, int heightDp) {
        super(scaled(context, resId, heightDp));
        this.marginLeft = MiscUtils.dipToPx(context, marginLeftDp);
    }

    private static Drawable scaled(Context context, int resId, int heightDp) {
        Drawable d = context.getResources().getDrawable(resId, context.getTheme());
        int height = MiscUtils.dipToPx(context, heightDp);
        int intrinsicH = d.getIntrinsicHeight();
        // The width keeps the aspect ratio: a 48x24 drawable at 16 px high gets 32 px; with no
        // intrinsic height it becomes a height-by-height square.
        int width = intrinsicH > 0 ? d.getIntrinsicWidth() * height / intrinsicH : height;
        d.setBounds(0, 0, width, height);
        return d;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        // The paint's metrics are copied, so the image never makes the line taller.
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }
        // The bounds start at 0, so right is the drawable's width.
        return marginLeft + d.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Ascent is negative: with baseline 100, ascent -30 and descent 8, the centre is 89, and a
        // 20 px image starts at 79.
        int textCenter = y + (fm.descent + fm.ascent) / 2;
        int transY = textCenter - d.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x + marginLeft, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
