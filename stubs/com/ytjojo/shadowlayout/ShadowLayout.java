// Stand-in for ytjojo ShadowLayout (com.ytjojo.shadowlayout.ShadowLayout), which no reachable registry serves.
// The app's own NormalShadowLayout is the same kind of view (a FrameLayout drawing a rounded shadow from the
// ShadowLayout attributes), so this name hands on to it.
package com.ytjojo.shadowlayout;

import android.content.Context;
import android.util.AttributeSet;

import com.talderex.radio.newview.view.NormalShadowLayout;

public class ShadowLayout extends NormalShadowLayout {

    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
