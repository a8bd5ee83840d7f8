/*
 * Lists the songs handed to the constructor in the item_import_song_not_found row layout, showing
 * each song's title and artist.
 */
package com.talderex.radio.newview.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrolix.ironcard.utils.StringUtils;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;

import java.util.List;

public class NotFoundSongsAdapter extends BaseQuickAdapter<Songs.Song, BaseViewHolder> {

    public NotFoundSongsAdapter(List<Songs.Song> data) {
        super(R.layout.item_import_song_not_found, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Songs.Song item) {
        helper.setText(R.id.tv_title, StringUtils.getString(item.title));
        helper.setText(R.id.tv_singer, StringUtils.getString(item.artist));
    }
}
