/*
 * Binds the views of an inflated layout into an EndlessListBaseFragmentWithActionBar and clears
 * them again. The constructor finds each view by id in the source view and stores it in the
 * matching target field. unbind nulls those same fields and drops this binding's own target
 * reference, so each binding can be unbound once.
 */
package com.talderex.radio.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;
import com.talderex.radio.view.endless.EndlessListView;

public class EndlessListBaseFragmentWithActionBar_ViewBinding implements Unbinder {
  private EndlessListBaseFragmentWithActionBar target;

  public EndlessListBaseFragmentWithActionBar_ViewBinding(
      EndlessListBaseFragmentWithActionBar target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws when the id is missing from source or the view cannot be
    // cast to the given class, so a layout lacking any of these ids fails here, at bind time.
    target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", EndlessListView.class);
    target.progressFrame = Utils.findRequiredViewAsType(source, R.id.loading_bar, "field 'progressFrame'", ProgressBar.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'empty'", TextView.class);
    // The dividers are bound as plain View, so no cast is checked for them.
    target.divider0 = Utils.findRequiredView(source, R.id.divider0, "field 'divider0'");
    target.divider1 = Utils.findRequiredView(source, R.id.divider1, "field 'divider1'");
    target.count = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'count'", TextView.class);
    target.tvOffline = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'tvOffline'", TextView.class);
    target.rlStickyHeader = Utils.findRequiredViewAsType(source, R.id.rlStickyHeader, "field 'rlStickyHeader'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    EndlessListBaseFragmentWithActionBar target = this.target;
    // The first unbind sets target to null, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.progressFrame = null;
    target.empty = null;
    target.divider0 = null;
    target.divider1 = null;
    target.count = null;
    target.tvOffline = null;
    target.rlStickyHeader = null;
  }
}
