/*
 * Binds the three views of a channel row to a ViewHolder's fields. inject finds each required view
 * by id in source and casts it to the field's type, passing a description that names the field,
 * and reset sets the same fields back to null.
 */
package com.talderex.radio.ui.fragment.discover;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.talderex.radio.R;
import com.talderex.radio.view.CheckableRelativeLayout;
import com.talderex.radio.view.MyCheckedTextView;

public class DiscoverChannelFragmentAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.talderex.radio.ui.fragment.discover.DiscoverChannelFragmentAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'channel'");
    target.channel = (MyCheckedTextView) view;
    view = finder.findRequiredView(source, R.id.img_player_indicator, "field 'indicator'");
    target.indicator = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rl_layout, "field 'layout'");
    target.layout = (CheckableRelativeLayout) view;
  }

  public static void reset(com.talderex.radio.ui.fragment.discover.DiscoverChannelFragmentAdapter.ViewHolder target) {
    target.channel = null;
    target.indicator = null;
    target.layout = null;
  }
}
