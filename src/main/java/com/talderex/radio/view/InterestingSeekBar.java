package com.talderex.radio.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar whose thumb can be hidden: updateThumbStatus(false) takes the thumb away (a bar that
 * only shows progress), updateThumbStatus(true) puts the original thumb back.
 */
public class InterestingSeekBar extends AppCompatSeekBar {

    private Drawable originalThumb;

    public InterestingSeekBar(Context context) {
        super(context);
    }

    public InterestingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterestingSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateThumbStatus(boolean show) {
        if (originalThumb == null) {
            originalThumb = getThumb();
        }
        setThumb(show ? originalThumb : null);
        invalidate();
    }
}
