/*
 * Assigns TimingActivity's four annotated view fields; the one-argument constructor searches the
 * window's decor view. Each lookup must find a view of the stated type. unbind nulls the same
 * fields and may be called only once.
 */
package com.talderex.radio.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;

public class TimingActivity_ViewBinding implements Unbinder {
  private TimingActivity target;

  public TimingActivity_ViewBinding(TimingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TimingActivity_ViewBinding(TimingActivity target, View source) {
    this.target = target;

    target.desc = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'desc'", TextView.class);
    target.timingSelect = Utils.findRequiredViewAsType(source, R.id.number_picker, "field 'timingSelect'", NumberPicker.class);
    target.time = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'time'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, android.R.id.button1, "field 'button'", Button.class);
  }

  @Override
  public void unbind() {
    TimingActivity target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.desc = null;
    target.timingSelect = null;
    target.time = null;
    target.button = null;
  }
}
