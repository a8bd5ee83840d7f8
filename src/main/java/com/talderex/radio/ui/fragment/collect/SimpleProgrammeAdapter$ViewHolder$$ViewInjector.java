/*
 * Looks up the four views of a programme row in the source and stores them in the holder's fields;
 * a missing view fails with a message naming the field.
 */
package com.talderex.radio.ui.fragment.collect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.radio.R;

public class SimpleProgrammeAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SimpleProgrammeAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_cover, "field 'cover'");
    target.cover = (ImageView) view;
    // Title and count use the platform's text1 and text2 ids rather than app ids.
    view = finder.findRequiredView(source, android.R.id.text1, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, android.R.id.text2, "field 'collectedCount'");
    target.collectedCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.img_player_indicator, "field 'indicator'");
    target.indicator = (ImageView) view;
  }

  /**
   * Nulls the same four fields so the holder stops holding the row's views.
   */
  public static void reset(SimpleProgrammeAdapter.ViewHolder target) {
    target.cover = null;
    target.title = null;
    target.collectedCount = null;
    target.indicator = null;
  }
}
