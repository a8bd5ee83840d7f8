/*
 * Fills the annotated view fields of ProgrammeDescDetailActivity by looking up each id in a root
 * view, and clears them again on unbind, in the form Butter Knife generates. Each lookup throws if
 * its id is missing or has the wrong type, so the layout and the fields must stay in step.
 */
package com.talderex.radio.newview.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;

public class ProgrammeDescDetailActivity_ViewBinding implements Unbinder {
  private ProgrammeDescDetailActivity target;

  @UiThread
  public ProgrammeDescDetailActivity_ViewBinding(ProgrammeDescDetailActivity target) {
    // Uses the window's decor view as the root, so it can find any view placed by setContentView
    // and must run after that call.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProgrammeDescDetailActivity_ViewBinding(ProgrammeDescDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, quoting the field name, when the view
    // is absent or cannot be cast to the given class.
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", ConstraintLayout.class);
    target.backArrow = Utils.findRequiredViewAsType(source, R.id.back_arrow, "field 'backArrow'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgrammeDescDetailActivity target = this.target;
    // Makes unbind single-use: a second call fails loudly instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the views, and touching them after this point gives a
    // NullPointerException.
    target.ivBg = null;
    target.tvTitle = null;
    target.tvDes = null;
    target.llContainer = null;
    target.backArrow = null;
  }
}
