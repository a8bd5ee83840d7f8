/*
 * Supplies matches for the local search flow in BaseLocalSearchPresenter. Its one override looks
 * up offline songs by keyword through OfflineSongCacheSearchHelper.matchSongs.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;

import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.OfflineSongCacheSearchHelper;

import java.util.List;

public class OfflineSearchPresenter extends BaseLocalSearchPresenter {

    public OfflineSearchPresenter(Context context, int requestType) {
        super(context, requestType);
    }

    @Override
    public List<OfflineSong> getSearchSongsByKeywords(String keywords) {
        return OfflineSongCacheSearchHelper.matchSongs(keywords);
    }
}
