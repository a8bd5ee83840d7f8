/*
 * Shows a paged list of the user's own song lists so the selected song ids can be added to one of
 * them, marked as red-heart songs, or passed to the song-list creation screen. init builds the
 * view, starts the first page fetch, and then hides or fills the red-heart entry depending on
 * whether every selected song is already a red-heart song. fetchData, updateStart and setData
 * share the paging state mStart, total and isLoadMore: each successful page moves mStart forward
 * by pageLimit, and isLoadMore decides whether rows are appended or replace the list. The add and
 * red-heart actions both finish the hosting Activity, so mContext must be an Activity.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.song.AddSongsResult;
import com.talderex.radio.mediaplayer.ActionLogManager;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.BatchOperationAddView;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAddRemoveUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartIdUtils;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BatchOperateAddPresenter extends BasePresenter<List<ProgrammeCreations.ProgrammeCreation>>
        implements OnItemClickListener, LoadMoreListener,View.OnClickListener{

    /**
     * The same object as mView, cast once in init so that view-specific calls need no cast.
     */
    protected BatchOperationAddView batchOperationAddView;
    protected String songListId;
    /**
     * The selected song ids. The list add, the red-heart action and the create-list action each
     * use the whole list.
     */
    protected ArrayList<String> songIds;
    /**
     * Offset of the next page sent to getCreations. A value of 0 means the first page, and onPre
     * skips the loading view for it.
     */
    protected int mStart = 0;

    //一页加载的数量
    protected int pageLimit = 30;
    //第几次加载更多
    private int loadCount;
    /**
     * The count reported by the server. updateStart compares mStart against it to decide whether
     * more pages exist.
     */
    protected int total;
    /**
     * Set by loadMore and cleared after a success or a failure. While it is set, setData appends
     * rows, and a failure only ends the load-more instead of showing the empty state.
     */
    private boolean isLoadMore;

    /**
     * With this server error code, batchAdd shows a toast instead of passing the error to
     * ErrorHandler.
     */
    private static final int ERROR_CODE_DUPLICATE = 2020;

    public BatchOperateAddPresenter(Context context, String songListId, ArrayList<String> songIds) {
        super(context);
        this.songListId = songListId;
        this.songIds = songIds;
    }

    @Override
    public void init() {
        mView = new BatchOperationAddView(mContext);
        batchOperationAddView = (BatchOperationAddView) mView;
        batchOperationAddView.setOnItemClickListener(this);
        batchOperationAddView.setOnClickListener(this);
        //加载歌单数据
        fetchData();
        List<OfflineSong> allRedHeartSongs = SongCacheHelper.getAllRedHeartSongs();
        // With an empty songIds, isAllRedHeartSongs returns true, so the red-heart entry is hidden
        // in that case too.
        if (isAllRedHeartSongs(allRedHeartSongs, songIds)) {
            batchOperationAddView.hideRedHeartLayout();
        } else {
            batchOperationAddView.setRedHeartSongsCount(allRedHeartSongs.size());
        }
    }

    /**
     * Restarts paging from the first page. The result replaces the list unless a load-more is
     * still flagged.
     */
    public void refreshData() {
        mStart = 0;
        fetchData();
    }

    /**
     * Returns false at the first selected id missing from the cache; each id is checked by a
     * linear scan of the cached songs.
     */
    private boolean isAllRedHeartSongs(List<OfflineSong> allRedHeartSongs, ArrayList<String> songIds) {
        for (String songId : songIds) {
            if (!containsSongId(allRedHeartSongs, songId)){
                return false;
            }
        }
        return true;
    }

    private boolean containsSongId(List<OfflineSong> allRedHeartSongs, String songId) {
        for (OfflineSong offlineSong : allRedHeartSongs) {
            if (offlineSong.sid.equals(songId)){
                return true;
            }
        }
        return false;
    }

    private void fetchData() {
        ApiTaskUtils<ProgrammeCreations> apiTaskUtils = new ApiTaskUtils<>(mContext);

        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                // A first page, including one from refreshData, shows no loading view; only later
                // pages call loading().
                if (mStart == 0){
                    return;
                }
                loading();
            }
        });

        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                ErrorHandler.handleException((Activity) mContext, e);
                // A failed load-more keeps the rows already shown and tells the view that the load
                // failed. A failed first page shows the empty state instead.
                if (isLoadMore) {
                    isLoadMore = false;
                    batchOperationAddView.loadMoreCompleted(false);
                } else {
                    showNoData();
                }
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<ProgrammeCreations>() {
            @Override
            public ProgrammeCreations call() throws Exception {
                return FMApp.getFMApp().getFmApi().getCreations(mStart,pageLimit);
            }
        }, new ApiTaskUtils.SuccessListener<ProgrammeCreations>() {
            @Override
            public void onSuccess(ProgrammeCreations programmeCreations) throws Exception {
                // total must be stored before handleSuccess, because updateStart reads it to set
                // the has-more flag.
                setTotal(programmeCreations.total);
                handleSuccess(programmeCreations.songlists);
            }
        });

        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }

    protected void handleSuccess(List<ProgrammeCreations.ProgrammeCreation> programmeCreations) {
        // Example: with total 45 and pageLimit 30, the first success sets mStart to 30 (30 < 45,
        // so more data), and the second sets it to 60 (60 >= 45, so no more data).
        updateStart();
        //不显示本歌单
        for (int i = programmeCreations.size() - 1; i >= 0; i--) {
            ProgrammeCreations.ProgrammeCreation data = programmeCreations.get(i);
            if (songListId.equals(String.valueOf(data.id))) {
                programmeCreations.remove(data);
            }
        }
        setData(programmeCreations);
        // Cleared before loadMoreCompleted so the next fetch replaces the list unless loadMore
        // sets the flag again.
        isLoadMore = false;
        batchOperationAddView.loadMoreCompleted(true);
    }

    //更新页面起始位置
    protected void updateStart() {
        loadCount+=1;
        mStart += pageLimit;
        if (mStart >= total) {
            batchOperationAddView.isHasMoreData(false);
        } else {
            batchOperationAddView.isHasMoreData(true);
        }
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public void showNoData() {
        mView.showNoData();
    }

    @Override
    public void setData(List<ProgrammeCreations.ProgrammeCreation> songListData) {
        if (isLoadMore){
            batchOperationAddView.addData(songListData);
        }else {
            mView.setData(songListData);
        }
    }

    @Override
    public void updatePlayState(int status) {
        // TODO: 修改底部播放状态
    }

    @Override
    public void loadMore() {
        isLoadMore = true;
        fetchData();
    }

    @Override
    public void onItemClick(int position, View view) {
        //添加歌曲到指定歌单网络请求
        ProgrammeCreations.ProgrammeCreation programmeCreation = batchOperationAddView.adapter.getItem(position);
        batchAdd(programmeCreation);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rel_love_music://红心
            // Marks the selected songs as red-heart songs, shows a toast and finishes the
            // Activity.
            redHeartClick(songIds);
            break;
            case R.id.rel_make_songlist://创建歌单
                // Hands the selected ids to the creation screen; this path does not finish the
                // Activity.
                UIUtils.startMakeProgrammertActivity(mContext, false, null, songIds);
                break;
        }
    }

    //添加到指定歌单
    private void batchAdd(final ProgrammeCreations.ProgrammeCreation
                                  simpleProgramme) {
        // Joins the ids with "|" and then drops the trailing separator, so ["12","34"] becomes
        // "12|34". An empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (String songId : songIds) {
            sb.append(songId);
            sb.append("|");
        }

        String tmp = sb.toString();
        if (sb.length() > 0) {
            sb = sb.deleteCharAt(sb.length() - 1);
            tmp = sb.toString();
        }
        final String strSongIds = tmp;

        ApiTaskUtils<List<AddSongsResult>> apiTaskUtils = new ApiTaskUtils<>(mContext);

        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                loading();
            }
        });

        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // A duplicate-add error only shows the "already exists" toast and returns before
                // ErrorHandler runs.
                if (e instanceof ApiError && ERROR_CODE_DUPLICATE == ((ApiError) e).code) {
                    Toaster.show(mContext.getString(R.string.song_already_exist));
                    return;
                }
                ErrorHandler.handleException((Activity) mContext, e);
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<List<AddSongsResult>>() {
            @Override
            public List<AddSongsResult> call() throws Exception {
                return FMApp.getFMApp().getFmApi()
                        .batchAddSong(String.valueOf(simpleProgramme.id), strSongIds);
            }
        }, new ApiTaskUtils.SuccessListener<List<AddSongsResult>>() {
            @Override
            public void onSuccess(List<AddSongsResult> resultList) throws Exception {
                Toaster.show(String.format(mContext.
                                getString(R.string.operate_add_songs_success),
                        simpleProgramme.title));

                // Records an analytics event with the list id and the joined song ids, both as
                // strings.
                sendSuccessEvent(simpleProgramme.id, strSongIds);

                //更新列表数据
                Bundle bundle = new Bundle();
                // Posts the server's result list under BUS_ID_ADD_SONGS_TO_LIST so that listening
                // screens can update their song lists.
                bundle.putParcelableArrayList("ADD_SONGS_TO_LIST",
                        (ArrayList) resultList);
                FMBus.getInstance().post(new FMBus.BusEvent(
                        FMBus.BUS_ID_ADD_SONGS_TO_LIST, bundle));
            }
        });
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                // Hides the loading view and closes the screen from the finally hook.
                hideLoadingView();
                ((Activity) mContext).finish();
            }
        });
    }

    private void sendSuccessEvent(int id, String strSongIds) {
        JsonObject extra = new JsonObject();
        extra.addProperty("songlist_id", String.valueOf(id));
        extra.addProperty("song_id", strSongIds);
        StaticsUtils.recordEvent(mContext, "join_songlist_success",
                extra);
    }

    //将歌曲加入红心歌单
    private void redHeartClick(final ArrayList<String> songIds) {
        // Only songs found in SongCacheHelper that are not already liked are changed. Missing or
        // already-liked ids are skipped, but they are still included in the bus event below.
        for (String songId : songIds) {
            //修改本地歌曲状态和添加红心id缓存
            OfflineSong song = SongCacheHelper.get(songId);
            if (song != null && !song.isLike()){
                changeToRedHeart(song);
            }
        }
        // The toast is shown even when no song was changed.
        String toast = mContext.getString(R.string.str_song_heart);
        Toaster.show(toast);
        //更新列表数据
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("songIdList",songIds);
        FMBus.getInstance().post(new FMBus.BusEvent(
                FMBus.BUS_ID_BATCH_ADD_RED_HEART,bundle));
        ((Activity)mContext).finish();
    }

    private void changeToRedHeart(OfflineSong song) {
        // Logs a like action with songListId as the source, sets like to 1 on the cached song
        // before handing it to addRedHeart, and then appends the id to the red-heart id cache.
        final String songId = song.sid;
        //添加红心记录
        ActionLogManager.getInstance().sendLikeActionLog(songId, songListId, -1);
        song.like = 1;
        RedHeartAddRemoveUtil.addRedHeart(song);
        RedHeartIdUtils.appendRedHeartId(songId);
    }
}
