package com.talderex.radio.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for a round-cropped ImageView; the served de.hdodenhof CircleImageView does the
 * work (its civ_* attributes apply).
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
