/*
 * Fills the four view fields of HeartSongFragment.ViewHolder from a row view through Butter Knife,
 * and clears them again on unbind. The constructor looks up each view by id as a required view of
 * the expected type. unbind nulls every field and drops the target, so a second call throws
 * IllegalStateException.
 */
package com.talderex.radio.ui.fragment.collect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;

public class HeartSongFragment$ViewHolder_ViewBinding implements Unbinder {
    private HeartSongFragment.ViewHolder target;

    public HeartSongFragment$ViewHolder_ViewBinding(HeartSongFragment.ViewHolder target, View source) {
        this.target = target;

        target.fav = Utils.findRequiredViewAsType(source, R.id.btn_player_fav, "field 'fav'", ImageView.class);
        target.text1 = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'text1'", TextView.class);
        target.text2 = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'text2'", TextView.class);
        target.similar = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'similar'", ImageView.class);
    }

    @Override
    public void unbind() {
        HeartSongFragment.ViewHolder target = this.target;
        // The target being null is the marker that unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fav = null;
        target.text1 = null;
        target.text2 = null;
        target.similar = null;
    }
}
