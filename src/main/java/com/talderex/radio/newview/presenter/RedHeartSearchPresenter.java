/*
 * Searches locally cached songs by keyword for the red-heart screen, reusing
 * BaseLocalSearchPresenter and supplying only the matching step.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;

import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.SongCacheSearchHelper;

import java.util.List;

// 红心本地搜索
public class RedHeartSearchPresenter extends BaseLocalSearchPresenter {
    /**
     * The red-heart list's programme type is 10, as LocalSearchHelper passes it.
     */
    public RedHeartSearchPresenter(Context context) {
        this(context, 10);
    }

    public RedHeartSearchPresenter(Context context, int requestCode) {
        super(context, requestCode);
    }

    @Override
    public List<OfflineSong> getSearchSongsByKeywords(String keywords) {
        // Keywords go unchanged to SongCacheSearchHelper.matchSongs, which does all the matching.
        return SongCacheSearchHelper.matchSongs(keywords);
    }
}
