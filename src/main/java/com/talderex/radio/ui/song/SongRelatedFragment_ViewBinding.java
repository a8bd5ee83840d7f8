/*
 * Fills SongRelatedFragment's six view fields from a view tree by id, and clears them again on
 * unbind. Each lookup is required, so a missing id or wrong view type fails at binding time. The
 * error message names the field.
 */
package com.talderex.radio.ui.song;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SongRelatedFragment_ViewBinding implements Unbinder {
  private SongRelatedFragment target;

  public SongRelatedFragment_ViewBinding(SongRelatedFragment target, View source) {
    this.target = target;

    // The field names and ids here must stay in step with the @BindView annotations on the
    // fragment.
    target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", StickyListHeadersListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.loading_bar, "field 'progressBar'", ProgressBar.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'empty'", TextView.class);
    target.llActionBar = Utils.findRequiredViewAsType(source, R.id.llActionBar, "field 'llActionBar'", LinearLayout.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rl_back_arrow, "field 'rlBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SongRelatedFragment target = this.target;
    // unbind works once per binding; a second call throws because the target was already set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.progressBar = null;
    target.empty = null;
    target.llActionBar = null;
    target.rlBack = null;
    target.tvTitle = null;
  }
}
