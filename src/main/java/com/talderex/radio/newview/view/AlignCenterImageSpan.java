/*
 * Draws an ImageSpan's drawable centred vertically on the text's glyph band, not on the baseline.
 */
package com.talderex.radio.newview.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class AlignCenterImageSpan extends ImageSpan {
    AlignCenterImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public void draw(
            Canvas canvas, CharSequence text,
            int start, int end, float x,
            int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // The glyph centre is the baseline plus half of ascent plus descent, and half the drawable
        // height is then subtracted. For example, y 100, ascent -28, descent 8 and bounds bottom
        // 40 give 90 - 20 = 70.
        y = (y + y + fontMetricsInt.descent + fontMetricsInt.ascent) / 2 - drawable.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, y);
        drawable.draw(canvas);
        canvas.restore();
    }
}
