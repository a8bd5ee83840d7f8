/*
 * Maps a local search type to the presenter that runs the search and to the hint text for the
 * search field. Only SEARCH_OFFLINE and SEARCH_RED_HEART are recognised.
 */
package com.talderex.radio.ui.search;

import android.content.Context;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.BaseLocalSearchPresenter;
import com.talderex.radio.newview.presenter.OfflineSearchPresenter;
import com.talderex.radio.newview.presenter.RedHeartSearchPresenter;

public class LocalSearchHelper {

    /**
     * Intent-extra key read by the local search fragment; when it is absent the fragment uses 0,
     * which is SEARCH_RED_HEART.
     */
    public static final String SEARCH_TYPE = "SEARCH_TYPE";
    public static final int SEARCH_RED_HEART = 0;
    public static final int SEARCH_OFFLINE = 1;

    public BaseLocalSearchPresenter createPresenter(Context context, int searchType) {
        switch (searchType) {
            case SEARCH_OFFLINE:
                return new OfflineSearchPresenter(context, 8);
            case SEARCH_RED_HEART:
                return new RedHeartSearchPresenter(context, 10);
        }
        // Any other type gives null, so the caller gets no presenter.
        return null;
    }

    public int getEditTextSearchHintRes(int type){
        // Every type other than SEARCH_OFFLINE, including unrecognised ones, gets the red-heart
        // hint.
        return type == SEARCH_OFFLINE ? R.string.hint_search_offline:R.string.hint_search_red_heart;
    }
}
