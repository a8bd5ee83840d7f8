/*
 * Binds an ActionAdapter.ViewHolder's three fields to the platform checkbox, text1 and text2 views
 * inside a row, and clears them again on unbind.
 */
package com.talderex.radio.ui.fragment.actionadpater;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

// Generated code from Butter Knife. Do not modify!
public class ActionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ActionAdapter.ViewHolder target;

  public ActionAdapter$ViewHolder_ViewBinding(ActionAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, so the row layout
    // must contain all three views.
    target.checkBox = Utils.findRequiredViewAsType(source, android.R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.title = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'title'", TextView.class);
    target.channel = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'channel'", TextView.class);
  }

  @Override
  public void unbind() {
    ActionAdapter.ViewHolder target = this.target;
    // A second unbind call fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.title = null;
    target.channel = null;
  }
}
