/*
 * Binds the views of an inflated layout into the @BindView fields of a ListBaseFragment and clears
 * them again. The constructor finds each view by id in the source view and assigns it to the
 * target. unbind nulls the same fields and forgets the target, so a second unbind throws.
 */
package com.talderex.radio.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;

public class ListBaseFragment_ViewBinding implements Unbinder {
  private ListBaseFragment target;

  public ListBaseFragment_ViewBinding(ListBaseFragment target, View source) {
    this.target = target;

    // Every lookup is required: a missing id, or a wrong view type, throws here, naming the field.
    target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", ListView.class);
    target.progressFrame = Utils.findRequiredViewAsType(source, R.id.loading_bar, "field 'progressFrame'", ProgressBar.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'empty'", TextView.class);
    target.llNoOfflineTip = Utils.findRequiredViewAsType(source, R.id.ll_no_offline_tip, "field 'llNoOfflineTip'", LinearLayout.class);
    target.divider0 = Utils.findRequiredView(source, R.id.divider0, "field 'divider0'");
    target.count = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'count'", TextView.class);
    target.divider1 = Utils.findRequiredView(source, R.id.divider1, "field 'divider1'");
  }

  @Override
  public void unbind() {
    ListBaseFragment target = this.target;
    // target becomes null after the first unbind, so repeating it fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.progressFrame = null;
    target.empty = null;
    target.llNoOfflineTip = null;
    target.divider0 = null;
    target.count = null;
    target.divider1 = null;
  }
}
