/*
 * Extends AppCompatTextView only to report itself as selected at all times; TextView runs a
 * marquee ellipsis only while selected or focused, so this view can scroll without focus.
 */
package com.talderex.radio.view.playervp;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeText extends AppCompatTextView {

  public MarqueeText(Context context) {
    super(context);
  }

  public MarqueeText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MarqueeText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  // 始终选中，使跑马灯持续滚动
  @Override public boolean isSelected() {
    return true;
  }
}
