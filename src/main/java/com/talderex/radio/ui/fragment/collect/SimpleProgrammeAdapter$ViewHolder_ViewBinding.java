package com.talderex.radio.ui.fragment.collect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;

/**
 * Binds each ViewHolder field to the view with its id, for ButterKnife.bind.
 */
public class SimpleProgrammeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SimpleProgrammeAdapter.ViewHolder target;

  public SimpleProgrammeAdapter$ViewHolder_ViewBinding(SimpleProgrammeAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the row layout; the text names the
    // field in that error.
    target.cover = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'cover'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'title'", TextView.class);
    target.collectedCount = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'collectedCount'", TextView.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.img_player_indicator, "field 'indicator'", ImageView.class);
  }

  /**
   * Clears all four view references held by the holder.
   */
  @Override
  public void unbind() {
    SimpleProgrammeAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.title = null;
    target.collectedCount = null;
    target.indicator = null;
  }
}
