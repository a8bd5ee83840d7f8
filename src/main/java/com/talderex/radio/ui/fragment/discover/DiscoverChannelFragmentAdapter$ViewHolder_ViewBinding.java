package com.talderex.radio.ui.fragment.discover;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;
import com.talderex.radio.view.CheckableRelativeLayout;
import com.talderex.radio.view.MyCheckedTextView;

/**
 * Binds ViewHolder fields to the views of a channel_item row by id; ButterKnife.bind runs it.
 */
public class DiscoverChannelFragmentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DiscoverChannelFragmentAdapter.ViewHolder target;

  public DiscoverChannelFragmentAdapter$ViewHolder_ViewBinding(DiscoverChannelFragmentAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout, so ViewHolder fields are
    // never null after binding.
    target.channel = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'channel'", MyCheckedTextView.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.img_player_indicator, "field 'indicator'", ImageView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.rl_layout, "field 'layout'", CheckableRelativeLayout.class);
  }

  /**
   * Clears the references so the holder no longer keeps the views.
   */
  @Override
  public void unbind() {
    DiscoverChannelFragmentAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.channel = null;
    target.indicator = null;
    target.layout = null;
  }
}
