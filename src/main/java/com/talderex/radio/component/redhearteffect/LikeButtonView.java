package com.talderex.radio.component.redhearteffect;

import android.content.Context;
import android.util.AttributeSet;

import com.talderex.radio.newview.view.LottieLikeButton;

/**
 * The red-heart like button with its like / unlike animation; the app's LottieLikeButton does the
 * work.
 */
public class LikeButtonView extends LottieLikeButton {

    public LikeButtonView(Context context) {
        super(context);
    }

    public LikeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
