/*
 * Click callback that passes the tapped view together with a SongListTag model.
 */
package com.talderex.radio.newview.interfaces;

import android.view.View;

import com.talderex.radio.newview.model.SongListTag;

public interface SongListTagClickListener {
    void onTagClick(View view, SongListTag songListTag);
}
