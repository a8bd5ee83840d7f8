/*
 * Binds the views of an inflated layout into an EndlessListBaseFragment and clears them again. The
 * constructor finds nine views by id in the source view and assigns them to the target's fields.
 * unbind nulls the same nine fields and forgets the target, which makes a second unbind throw.
 */
package com.talderex.radio.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;
import com.talderex.radio.component.LayoutFloatingHeader;
import com.talderex.radio.view.endless.EndlessListView;

public class EndlessListBaseFragment_ViewBinding implements Unbinder {
  private EndlessListBaseFragment target;

  public EndlessListBaseFragment_ViewBinding(EndlessListBaseFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id, or a view of another type, throws at once, naming the
    // field in the message.
    target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", EndlessListView.class);
    target.progressFrame = Utils.findRequiredViewAsType(source, R.id.loading_bar, "field 'progressFrame'", ProgressBar.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'empty'", TextView.class);
    target.actionBar = Utils.findRequiredViewAsType(source, R.id.actionBar, "field 'actionBar'", RelativeLayout.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rl_back_arrow, "field 'rlBack'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.btnLayer = Utils.findRequiredViewAsType(source, R.id.btnLayer, "field 'btnLayer'", Button.class);
    // LayoutFloatingHeader is an app view class, so the view under R.id.layoutFloatingHeader must
    // be an instance of it for the cast to pass.
    target.layoutFloatingHeader = Utils.findRequiredViewAsType(source, R.id.layoutFloatingHeader, "field 'layoutFloatingHeader'", LayoutFloatingHeader.class);
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    EndlessListBaseFragment target = this.target;
    // Guard against a repeated unbind, which would otherwise null the fields of a fragment that
    // has already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields cleared here must match the set assigned in the constructor, so that no view is
    // kept alive after unbind.
    target.listView = null;
    target.progressFrame = null;
    target.empty = null;
    target.actionBar = null;
    target.rlBack = null;
    target.tvTitle = null;
    target.btnLayer = null;
    target.layoutFloatingHeader = null;
    target.flContainer = null;
  }
}
