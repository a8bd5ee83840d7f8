/*
 * Maps a BatchParams type code to the presenter and title resource for a song selection or batch
 * operation screen. createPresenter covers every code from 0 to 9 and picks a BaseBatchPresenter
 * subclass for each. createListPresenter covers only the two song-list codes. getActionBarTitleRes
 * picks a string resource and falls back to a generic batch title. The class also holds the string
 * keys used to pass these params through bundles.
 */
package com.talderex.radio.ui.programme;

import android.content.Context;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.presenter.AddHeartSongsPresenter;
import com.talderex.radio.newview.presenter.AddHistorySongsPresenter;
import com.talderex.radio.newview.presenter.AddListSongsPresenter;
import com.talderex.radio.newview.presenter.BaseBatchPresenter;
import com.talderex.radio.newview.presenter.BatchOperateAlbumPresenter;
import com.talderex.radio.newview.presenter.BatchOperateHistoryPresenter;
import com.talderex.radio.newview.presenter.BatchOperateOfflinePresenter;
import com.talderex.radio.newview.presenter.BatchOperateRedHeartPresenter;
import com.talderex.radio.newview.presenter.BatchOperateSongsPresenter;
import com.talderex.radio.newview.presenter.SelectFavSongsListPresenter;
import com.talderex.radio.newview.presenter.SelectMakeSongsListPresenter;
import com.talderex.radio.newview.presenter.SelectSongsListPresenter;
import com.talderex.radio.newview.presenter.UserDailyBatchOperateSongsPresenter;

public class SelectSongsPresenterHelper {
    /**
     * Codes 4 to 9 select batch operation presenters and codes 0 to 3 select the add-songs flows;
     * each one is compared against BatchParams.type, so the values must stay distinct.
     */
    public static final int SONG_BATCH_OPERATION = 4;
    public static final int USER_DAILY_BATCH_OPERATION = 5;
    public static final int RED_HEART_BATCH_OPERATION = 6;
    public static final int HISTORY_BATCH_OPERATION = 7;
    public static final int ALBUM_BATCH_OPERATION = 8;
    public static final int OFFLINE_BATCH_OPERATION = 9;
    public static final int SONG_FAV_SONGLIST = 2;
    public static final int SONG_MAKE_SONGLIST = 3;
    public static final int SONG_HISTORY = 1;
    public static final int SONG_RED_HEART = 0;
    /**
     * This is the bundle key under which SelectSongsListFragment.newInstance stores the
     * BatchParams and initPresenter reads them back.
     */
    public static final String BATCH_PARAMS = "batch_params";
    public static final String SONG_TYPE = "SONG_TYPE";
    public static final String NO_NEED_LIST_ID = "no_need_list_id";

    /**
     * The local starts as null and there is no default case, so any type outside 0 to 9 returns
     * null. Example: types 2 and 3 both give an AddListSongsPresenter, so the two song-list kinds
     * share one add flow here, while createListPresenter tells them apart.
     */
    public BaseBatchPresenter createPresenter(Context context, BatchParams batchParams) {
        BaseBatchPresenter<OfflineSong> songBasePresenter = null;
        switch (batchParams.type) {
            case SONG_RED_HEART:
                songBasePresenter = new AddHeartSongsPresenter(context, batchParams);
                break;
            case SONG_FAV_SONGLIST:
            case SONG_MAKE_SONGLIST:
                songBasePresenter = new AddListSongsPresenter(context, batchParams);
                break;
            case SONG_HISTORY:
                songBasePresenter = new AddHistorySongsPresenter(context, batchParams);
                break;
            case SONG_BATCH_OPERATION:
                songBasePresenter = new BatchOperateSongsPresenter(context, batchParams);
                break;
            case USER_DAILY_BATCH_OPERATION:
                songBasePresenter = new UserDailyBatchOperateSongsPresenter(context, batchParams);
                break;
            case RED_HEART_BATCH_OPERATION:
                songBasePresenter = new BatchOperateRedHeartPresenter(context, batchParams);
                break;
            case HISTORY_BATCH_OPERATION:
                songBasePresenter = new BatchOperateHistoryPresenter(context, batchParams);
                break;
            case ALBUM_BATCH_OPERATION:
                songBasePresenter = new BatchOperateAlbumPresenter(context, batchParams);
                break;
            case OFFLINE_BATCH_OPERATION:
                songBasePresenter = new BatchOperateOfflinePresenter(context, batchParams);
                break;
        }
        return songBasePresenter;
    }

    /**
     * Only type 2 (SelectFavSongsListPresenter) and type 3 (SelectMakeSongsListPresenter) produce
     * a presenter; every other type returns null.
     */
    public SelectSongsListPresenter createListPresenter(Context context, BatchParams batchParams) {
        SelectSongsListPresenter selectSongsListPresenter = null;
        switch (batchParams.type) {
            case SONG_FAV_SONGLIST:
                selectSongsListPresenter = new SelectFavSongsListPresenter(context, batchParams);
                break;
            case SONG_MAKE_SONGLIST:
                selectSongsListPresenter = new SelectMakeSongsListPresenter(context, batchParams);
                break;
        }
        return selectSongsListPresenter;
    }

    /**
     * This is static so callers can choose a title without an instance. Example: type 1 yields
     * my_play_history, while types 4 to 9 and any unknown code fall through to batch_operation.
     */
    public static int getActionBarTitleRes(int type) {
        switch (type) {
            case SONG_RED_HEART:
                return R.string.offline_red_heart_songs;
            case SONG_HISTORY:
                return R.string.my_play_history;
            case SONG_FAV_SONGLIST:
                return R.string.my_fav_song_list;
            case SONG_MAKE_SONGLIST:
                return R.string.my_make_song_list;
            default:
                return R.string.batch_operation;
        }
    }
}
