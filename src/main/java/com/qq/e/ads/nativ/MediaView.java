/*
 * Plain frame layout with the three standard view constructors, each passing its arguments
 * straight to FrameLayout and adding nothing of its own.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

  public MediaView(Context context) {
    super(context);
  }

  public MediaView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MediaView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
