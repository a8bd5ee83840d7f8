/*
 * Looks up the ViewHolder's five view fields by id in an inflated row and assigns them, then
 * clears all five on unbind. A missing view or a view of the wrong type makes the lookup throw
 * instead of leaving a field null.
 */
package com.talderex.radio.ui.fragment.local;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;
import com.talderex.radio.view.CheckableRelativeLayout;
import com.talderex.radio.view.MyCheckedTextView;

public class LocalSongAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LocalSongAdapter.ViewHolder target;

  public LocalSongAdapter$ViewHolder_ViewBinding(LocalSongAdapter.ViewHolder target, View source) {
    this.target = target;

    target.track = Utils.findRequiredViewAsType(source, R.id.tv_player_track_title, "field 'track'", MyCheckedTextView.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.tv_player_artist, "field 'artist'", TextView.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.img_player_indicator, "field 'indicator'", ImageView.class);
    // The related button uses the platform icon id, not an app id.
    target.related = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'related'", ImageView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.rlLayout, "field 'layout'", CheckableRelativeLayout.class);
  }

  @Override
  public void unbind() {
    LocalSongAdapter.ViewHolder target = this.target;
    // Unbind can run only once, because the target is nulled on the first call and a second call
    // throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.track = null;
    target.artist = null;
    target.indicator = null;
    target.related = null;
    target.layout = null;
  }
}
