/*
 * Shows the recommended song lists for one publish date. init registers on FMBus, creates the
 * view, and fetches the daily list. On success, programmes are sorted by itemType into the
 * entity's dataList and passed to the view. The view calls back for playing an audition snippet,
 * sharing, and collecting; collecting toggles the favourite on the server, broadcasts the change
 * and plays a like animation. Part-play completion, error or stop events clear the play state.
 * onDestroy must follow init to undo the bus registration.
 */
package com.talderex.radio.newview.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.mediaplayer.SongPartPlayer;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.model.FindEntity;
import com.talderex.radio.newview.model.RecommendProgrammeEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.OneDaySongListView;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneDaySongListPresenter extends BasePresenter<RecommendProgrammeEntity> {

    private ApiTaskUtils<RecommendProgrammeEntity> apiTaskUtils;
    private OneDaySongListView oneDaySongListView;
    /**
     * The publish date passed unchanged to getDailySongList.
     */
    private String pubDate;
    /**
     * The comma-joined ids of every daily programme from the last successful fetch.
     */
    private String songListIds;
    /**
     * Set while the like animation runs so that onCollectButtonClicked ignores taps. It is cleared
     * in onAnimationEnd.
     */
    private boolean isDoingFavAnim = false;

    /**
     * Only stores the date. The view is created and the fetch starts in init.
     */
    public OneDaySongListPresenter(Context context,String pubDate) {
        super(context);
        this.pubDate = pubDate;
    }

    public void updatePlayState(int id) {
        // The view is null until init runs, so calls made earlier are ignored.
        if (oneDaySongListView == null) return;
        oneDaySongListView.updatePlayState(id);
    }

    @Override
    public void init() {
        // Paired with the unregister in onDestroy.
        FMBus.getInstance().register(this);
        mView = new OneDaySongListView(mContext,this);
        oneDaySongListView = (OneDaySongListView) mView;

        apiTaskUtils = new ApiTaskUtils<>(mContext);
        fetchDataFromNet(pubDate, true);
    }

    @Override
    public void showNoData() {
        oneDaySongListView.showNoData();
    }

    @Override
    public void setData(RecommendProgrammeEntity data) {
        dataEntity = data;
        oneDaySongListView.setData(dataEntity);
    }

    /**
     * Registers the prepare, success, failure and finally listeners on apiTaskUtils. The loading
     * view is shown only when needLoading is true, and the finally listener hides it.
     */
    private void fetchDataFromNet(String pubDate, boolean needLoading){
        apiTaskUtils.setPreparListener(()->{
            if (needLoading) loading();
        });
        apiTaskUtils.fetchDataFromNet(()->FMApp.getFMApp().getFmApi().getDailySongList(pubDate),
                tEntity ->{
                    // An empty result shows the no-data view and returns before dataList is built,
                    // so setData is not called.
                    if (tEntity.dailyProgrammes.isEmpty()){
                        EmptyEntity emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                                mContext.getString(R.string.empty_view_not_data));
                        showNoData();
                        oneDaySongListView.noDataView.setData(emptyEntity);
                        return;
                    }
                    // dataList is rebuilt on each fetch. Each itemType 0 programme becomes its own
                    // type-1 FindEntity, while all itemType 1 programmes go into one type-2
                    // FindEntity appended last. Other item types are left out. For example, types
                    // [0,1,0,1] give [F1(p0), F1(p2), F2([p1,p3])].
                    tEntity.dataList = new ArrayList<>();

                    Iterator<RecommendProgrammeEntity.DailyProgramme> iterator = tEntity.dailyProgrammes.iterator();
                    ArrayList<RecommendProgrammeEntity.DailyProgramme> songListDailyProgrammes = new ArrayList<>();
                    while(iterator.hasNext()){
                        RecommendProgrammeEntity.DailyProgramme dailyProgramme = iterator.next();
                        switch (dailyProgramme.itemType){
                            case 0:
                                tEntity.dataList.add(new FindEntity(1,dailyProgramme));
                                break;
                            case 1:
                                songListDailyProgrammes.add(dailyProgramme);
                                break;
                        }
                    }
                    if (songListDailyProgrammes.size()> 0){
                        tEntity.dataList.add(new FindEntity(2,songListDailyProgrammes));
                    }
                    // noDataView may be null, so it is checked before hiding.
                    if (oneDaySongListView.noDataView!=null) {
                        oneDaySongListView.noDataView.hideNoDataView();
                    }
                    setData(tEntity);
                    getSongListIds(tEntity);
                    sendEventMsg();
                });
        apiTaskUtils.setFailListener(e-> {
            e.printStackTrace();
            showNoData();
        });
        apiTaskUtils.setFinallyListener(()->hideLoadingView());
    }

    /**
     * Joins the ids of all daily programmes, whatever their itemType, with no trailing comma. For
     * example, ids 5, 7 and 9 give "5,7,9".
     */
    private void getSongListIds(RecommendProgrammeEntity tEntity){
        StringBuilder programmeIds = new StringBuilder();
        for (int i = 0; i< tEntity.dailyProgrammes.size(); i++){
            programmeIds.append(String.valueOf(tEntity.dailyProgrammes.get(i).id));
            if (i!=tEntity.dailyProgrammes.size()-1) {
                programmeIds.append(",");
            }
        }
        songListIds = programmeIds.toString();
    }

    public void setRlBackArrowClickListener(View.OnClickListener listener){
        oneDaySongListView.setRlBackArrowClickListener(listener);
    }

    public void onPlayButtonClicked(RecommendProgrammeEntity.DailyProgramme dailyProgramme){
        // The work runs inside the callback given to checkNet. There it plays the tryAudio
        // snippet, marks the programme as playing, and records the audition event with its
        // songlist_id.
        FMApp.getFMApp().getNetworkManager().checkNet(mContext, () -> {
            if (dailyProgramme == null) return;
            SongPartPlayer.getInstance().play(dailyProgramme.tryAudio);
            updatePlayState(dailyProgramme.id);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("songlist_id", dailyProgramme.id);
            StaticsUtils.recordEvent(mContext, "songlist_auditions_click", jsonObject);
        });
    }

    public void onShareButtonButtonClicked(RecommendProgrammeEntity.DailyProgramme dailyProgramme){
        // The cast throws if mContext is not a FragmentActivity, so the null check covers only a
        // null context. dailyProgramme.covers must be non-null.
        FragmentActivity activity = (FragmentActivity) mContext;
        if (activity != null) {
            ShareData shareData = new ShareData();
            shareData.playListId = dailyProgramme.id;
            shareData.playListType = dailyProgramme.type;
            shareData.playListName = dailyProgramme.title;
            shareData.playListCover = dailyProgramme.covers.small;
            shareData.threeSongInSongList = "";
            new ShareDialog(activity,shareData,2).show();
        }
    }

    public void onCollectButtonClicked(View lottieAnimationView, RecommendProgrammeEntity.DailyProgramme dailyProgramme) {
        // Users who are not logged in get the login dialog and no request is sent.
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(mContext, 0, false, null);
            return;
        }
        if (isDoingFavAnim) return;

        final int playListId = dailyProgramme.id;
        // playListIsCollected holds the requested new state for both callbacks. The flag itself
        // changes only when the server accepts it.
        final boolean playListIsCollected = !dailyProgramme.isCollected;

        ApiTaskUtils<Integer> collectTaskUtils = new ApiTaskUtils<>(mContext);
        // A collect returns the API's status code. An uncollect maps true to 0 and false to 1, so
        // both paths share the code where 0 means success.
        collectTaskUtils.fetchDataFromNet(() -> {
                    if (playListIsCollected)
                        return FMApp.getFMApp().getFmApi().collectProgramme(String.valueOf(playListId));
                    else
                        return FMApp.getFMApp().getFmApi().unCollectProgramme(playListId) ? 0 : 1;
                },
                statusCode -> {
                    // For a collect, code 1 shows the complicate_collect_programme toast and any
                    // other non-zero code shows collect-failed. For an uncollect, code 1 shows
                    // uncollect-failed. Only code 0 updates the model, broadcasts and animates.
                    if (playListIsCollected) {
                        if (statusCode == 1)
                            CustomToasts.MakeText(mContext, R.string.complicate_collect_programme).show();
                        else if (statusCode != 0)
                            CustomToasts.MakeText(mContext, R.string.collect_programme_failed).show();
                    } else if (!playListIsCollected && statusCode == 1)
                        CustomToasts.MakeText(mContext, R.string.uncollect_programme_failed).show();
                    if (statusCode == 0) {
                        dailyProgramme.isCollected = playListIsCollected;
                        notifyProgramme(dailyProgramme.id, playListIsCollected);
                        doUpdateLikeButtonWithAnim((LottieAnimationView) lottieAnimationView, playListIsCollected);
                    }
                });

        // The event is recorded right after the request starts, whatever its outcome, and logs the
        // requested state.
        JsonObject object = new JsonObject();
        object.addProperty("redheart_content", "歌单");
        object.addProperty("id", dailyProgramme.id);
        object.addProperty("redheart_type", playListIsCollected ? "红心" : "取消红心");

        StaticsUtils.recordEvent(mContext, "redheart_click", object);
    }

    private void notifyProgramme(int id, boolean isCollect) {
        // The broadcast carries the programme id and its new collected state in two extras.
        Intent intent = new Intent("com.talderex.radio.action.update_programme");
        intent.putExtra("com.talderex.radio.extra_key", id);
        intent.putExtra("com.talderex.radio.extra_key_1", isCollect);
        mContext.sendBroadcast(intent);
    }

    private void doUpdateLikeButtonWithAnim(LottieAnimationView lotAnim, boolean isCollected) {
        // The flag is set before the animation starts. The success toast appears only when
        // collecting.
        isDoingFavAnim = true;
        if (isCollected) {
            lotAnim.setAnimation("lottie_like.json");
            CustomToasts.MakeText(mContext, R.string.songlist_collect_success).show();
        } else
            lotAnim.setAnimation("lottie_unlike.json");
        lotAnim.playAnimation();
        // A new listener is added on every call and removes itself when the animation ends.
        lotAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isDoingFavAnim = false;
                lotAnim.removeAnimatorListener(this);
            }
        });
    }

    /**
     * Delivered on the main thread. Any of the three part-play end events passes -1 instead of a
     * programme id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FMBus.BusEvent busEvent){
        switch (busEvent.eventId){
            case FMBus.BUS_ID_PART_PLAY_COMPLETE:
            case FMBus.BUS_ID_PART_PLAY_ERROR:
            case FMBus.BUS_ID_PART_PLAY_STOP:
                updatePlayState(-1);
                break;
        }
    }

    public void onDestroy() {
        FMBus.getInstance().unregister(this);
    }

    /**
     * Has an empty body and is called after each successful, non-empty fetch.
     */
    public void sendEventMsg(){
    }
}
