/*
 * Shows a score from 0 to 10 as a row of five star icons, each unit worth half a star. setValue
 * rounds the score to a row index in starCombine. generate then rebuilds the children from that
 * row, adding one ImageView per entry in order, so every call replaces the previous stars.
 */
package com.talderex.radio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talderex.radio.R;
import com.talderex.radio.utils.MiscUtils;

public class RatingStarBar extends LinearLayout {
    private Context context;
    private static final int BRIGHT = 0;
    private static final int HALF = 1;
    private static final int DARK = 2;

    /**
     * Row n holds n half-stars: n/2 bright stars, then one half star if n is odd, then dark stars
     * to fill five. For example, row 7 is BRIGHT, BRIGHT, BRIGHT, HALF, DARK.
     */
    public static int[][] starCombine = {
            {DARK, DARK, DARK, DARK, DARK},
            {HALF, DARK, DARK, DARK, DARK},
            {BRIGHT, DARK, DARK, DARK, DARK},
            {BRIGHT, HALF, DARK, DARK, DARK},
            {BRIGHT, BRIGHT, DARK, DARK, DARK},
            {BRIGHT, BRIGHT, HALF, DARK, DARK},
            {BRIGHT, BRIGHT, BRIGHT, DARK, DARK},
            {BRIGHT, BRIGHT, BRIGHT, HALF, DARK},
            {BRIGHT, BRIGHT, BRIGHT, BRIGHT, DARK},
            {BRIGHT, BRIGHT, BRIGHT, BRIGHT, HALF},
            {BRIGHT, BRIGHT, BRIGHT, BRIGHT, BRIGHT},
    };

    public RatingStarBar(Context context) {
        super(context);
        iniComponent(context);
    }

    public RatingStarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniComponent(context);
    }

    public RatingStarBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iniComponent(context);
    }

    public void iniComponent(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    /**
     * Scores outside 0..10 are ignored and the current stars stay as they are. Math.round picks
     * the row: 7.4 gives 7 (three and a half stars), and 7.5 gives 8.
     */
    public void setValue(float value) {
        if(value < 0 || value > 10)
            return;
        generateStarBar(Math.round(value));
    }

    private void generateStarBar(int value) {
        // setValue only passes 0..10 here, so every index it sends is a valid row.
        if(value < 0 || value > starCombine.length)
            return;
        int[] pair = starCombine[value];
        generate(pair);
    }

    private void generate(int[] pair) {
        if(pair == null)
            return;

        // Clearing the old stars first keeps repeated setValue calls from appending a second set
        // of five.
        removeAllViews();

        for(int val : pair) {
            switch (val) {
                case HALF:
                    addView(getImageViewByStarType(HALF));
                    break;
                case BRIGHT:
                    addView(getImageViewByStarType(BRIGHT));
                    break;
                case DARK:
                    addView(getImageViewByStarType(DARK));
                    break;
            }
        }
    }

    /**
     * Each star gets a 1dp margin on its left and right, so neighbouring stars sit 2dp apart. The
     * dip value is converted to pixels for the current context.
     */
    private ImageView getImageViewByStarType(int type) {
        ImageView imageView = new ImageView(context);
        LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(MiscUtils.dipToPx(context, 1), 0, MiscUtils.dipToPx(context, 1), 0);
        imageView.setLayoutParams(layoutParams);
        switch(type) {
            case DARK:
                imageView.setImageResource(R.drawable.ic_rating_gray);
                break;
            case HALF:
                imageView.setImageResource(R.drawable.ic_rating_half);
                break;
            case BRIGHT:
                imageView.setImageResource(R.drawable.ic_rating_bright);
                break;
        }
        return imageView;
    }
}
