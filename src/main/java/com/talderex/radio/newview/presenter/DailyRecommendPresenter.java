/*
 * Drives the daily recommendation list. It loads song-list programmes over the network, reshapes
 * each response into list rows for DailyRecommendView, and reacts to refresh, load-more,
 * row-button and event-bus input. Every load goes through fetchDataFromNet, and its FetchType
 * decides how the view receives the rows. The last successful page is kept in dataEntity so the
 * next page can be requested by its nextPubDate. Header banner and private-daily presenters are
 * created as children, and their views are handed to the list's header. The instance registers
 * with FMBus in init and is released through onDestroy.
 */
package com.talderex.radio.newview.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.SongPartPlayer;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.model.FindEntity;
import com.talderex.radio.newview.model.RecommendProgrammeEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.utils.BannerManager;
import com.talderex.radio.newview.utils.UserDailyCacheHelper;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.DailyRecommendView;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter typed on RecommendProgrammeEntity. The inherited dataEntity field, set in
 * updateDataAndListener, is where load-more reads nextPubDate from.
 */
public class DailyRecommendPresenter extends BasePresenter<RecommendProgrammeEntity> {
    /**
     * One request helper is reused by every list load, and each fetchDataFromNet call sets its
     * prepare, fail and finally listeners on it again.
     */
    private ApiTaskUtils<RecommendProgrammeEntity> apiTaskUtils;
    private DailyRecommendView dailyRecommendView;
    private HeadBannerPresenter headBannerPresenter;
    private DailyPrivatePresenter dailyPrivatePresenter;
    /**
     * True while a like or unlike animation plays; onCollectButtonClicked ignores taps until the
     * animation's end listener clears it.
     */
    private boolean isDoingFavAnim = false;
    /**
     * Type of the request most recently started. It is written when the request body runs and read
     * by showNoData to choose between the empty page and the load-fail state.
     */
    private FetchType loadType = FetchType.NORMAL;
    /**
     * Comma-joined ids of the last loaded programmes, rebuilt by getSongListIds after each
     * successful non-empty load.
     */
    private String songListIds;

    /**
     * Chooses how a loaded page reaches the view: NORMAL through setData, REFRESH through
     * finishRefresh, LOAD_MORE through finishLoadMore.
     */
    public enum FetchType {
        REFRESH,
        LOAD_MORE,
        NORMAL
    }

    public DailyRecommendPresenter(Context context) {
        super(context);
    }

    /**
     * Order matters here: mView and apiTaskUtils must exist before fetchDataFromNet uses them. The
     * first load passes NORMAL with isShow true, so the loading view is shown.
     */
    @Override
    public void init() {
        FMBus.getInstance().register(this);
        mView = new DailyRecommendView(mContext);
        dailyRecommendView = (DailyRecommendView) mView;
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        BannerManager.getInstance().fetchBannerData(mContext);
        fetchDataFromNet("", FetchType.NORMAL, true);
        UserDailyCacheHelper.fetchUserDailyData();
        initListener();
        initHead();
    }

    /**
     * Both child presenters are initialised before their views are requested; the banner view is
     * passed to setHeadView first and the private-daily view second.
     */
    private void initHead() {
        headBannerPresenter = new HeadBannerPresenter(mContext);
        headBannerPresenter.init();
        dailyPrivatePresenter = new DailyPrivatePresenter(mContext);
        dailyPrivatePresenter.init();
        dailyRecommendView.setHeadView(headBannerPresenter.getView());
        dailyRecommendView.setHeadView(dailyPrivatePresenter.getView());
    }

    /**
     * Load-more is wired through two listeners, the refresh layout's and the adapter's request
     * callback, and both end in the same LOAD_MORE fetch keyed by nextPubDate.
     */
    private void initListener() {
        dailyRecommendView.setOnLoadMoreListener(refreshLayout -> onLoadMore());
        dailyRecommendView.setOnRefreshListener(refreshLayout -> onRefresh());
        dailyRecommendView.setRequestLoadMoreListener(() -> onLoadMoreRequested());
        dailyRecommendView.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(adapter, view, position));
    }

    /**
     * Loads one page of programmes. songs goes to getDailySongList as given: empty for a first or
     * refreshed page, the previous nextPubDate for load-more, or the list from a bus event. isShow
     * only controls whether the loading view appears when the request starts.
     */
    public void fetchDataFromNet(String songs, FetchType type, boolean isShow) {
        apiTaskUtils.setPreparListener(() -> {
            if (isShow) {
                loading();
            }
        });
        apiTaskUtils.fetchDataFromNet(() -> {
                    // Set inside the request body before the API call, so if getDailySongList
                    // fails, showNoData already sees this request's type.
                    loadType = type;
                    return FMApp.getFMApp().getFmApi().getDailySongList(songs);
                },
                recommendProgrammeEntity -> {
                    // An empty page shows the empty state. Because showNoData goes by loadType, an
                    // empty first load hides the container, while an empty refresh or load-more
                    // shows the load-fail state for that type.
                    if (recommendProgrammeEntity.dailyProgrammes.isEmpty()) {
                        EmptyEntity emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect, mContext.getString(R.string.empty_view_not_data));
                        showNoData();
                        dailyRecommendView.noDataView.setData(emptyEntity);
                        return;
                    } else {
                        // Rebuilds dataList from scratch. Each itemType 0 programme becomes its
                        // own type-1 row in response order, every itemType 1 programme is gathered
                        // into one type-2 row appended last, and other item types are dropped. For
                        // item types [0, 1, 1, 0] the rows are [row(p0), row(p3), row([p1, p2])].
                        recommendProgrammeEntity.dataList = new ArrayList<>();
                        int dailySize = recommendProgrammeEntity.dailyProgrammes.size();
                        List<RecommendProgrammeEntity.DailyProgramme> list = new ArrayList<>();
                        for (int i = 0; i < dailySize; i++) {
                            RecommendProgrammeEntity.DailyProgramme dailyProgramme = recommendProgrammeEntity.dailyProgrammes.get(i);
                            switch (dailyProgramme.itemType) {
                                case 0:
                                    // Only the first programme can show the date header, and only
                                    // when pubDate differs from prePubDate; at any later index, or
                                    // with equal dates, isShowDate is false.
                                    dailyProgramme.isShowDate = (i == 0) && (!recommendProgrammeEntity.pubDate.equals(recommendProgrammeEntity.prePubDate));
                                    dailyProgramme.pubDateName = recommendProgrammeEntity.pubDateName;
                                    FindEntity shareEntity = new FindEntity(1, dailyProgramme);
                                    recommendProgrammeEntity.dataList.add(shareEntity);
                                    break;
                                case 1:
                                    list.add(dailyProgramme);
                                    break;
                            }
                        }
                        // The grouped row is added only when at least one itemType 1 programme
                        // exists, so no empty group row is created.
                        if (list.size() > 0) {
                            FindEntity shareEntity = new FindEntity(2, list);
                            recommendProgrammeEntity.dataList.add(shareEntity);
                        }
                        // noDataView is checked for null before any earlier empty state is hidden.
                        if (dailyRecommendView.noDataView != null) {
                            dailyRecommendView.noDataView.hideNoDataView();
                        }
                        // REFRESH additionally re-fetches banner and user-daily data along with
                        // the refreshed list. Every branch rebuilds songListIds.
                        switch (type) {
                            case NORMAL:
                                setData(recommendProgrammeEntity);
                                getSongListIds(recommendProgrammeEntity);
                                sendEventMsg();
                                break;
                            case REFRESH:
                                dailyRecommendView.finishRefresh(recommendProgrammeEntity);
                                BannerManager.getInstance().fetchBannerData(mContext);
                                getSongListIds(recommendProgrammeEntity);
                                UserDailyCacheHelper.fetchUserDailyData();
                                sendEventMsg();
                                break;
                            case LOAD_MORE:
                                dailyRecommendView.finishLoadMore(recommendProgrammeEntity);
                                getSongListIds(recommendProgrammeEntity);
                                sendEventMsg();
                                break;
                            default:
                                break;
                        }
                        // Runs for every load type, so dataEntity always holds the newest page and
                        // the next load-more asks for its nextPubDate.
                        updateDataAndListener(recommendProgrammeEntity);
                    }
                });
        // A failed request lands in showNoData, which picks the empty view or the load-fail view
        // from loadType.
        apiTaskUtils.setFailListener(throwable -> {
            throwable.printStackTrace();
            showNoData();
        });
        // Hides the loading view and marks the container shown again once the request ends.
        apiTaskUtils.setFinallyListener(() -> {
            hideLoadingView();
            dailyRecommendView.setContainerIsShow(true);
        });
    }

    /**
     * Joins programme ids with commas and no trailing comma: ids 7, 12, 30 give "7,12,30", a
     * single id gives "7", and an empty list gives "".
     */
    private void getSongListIds(RecommendProgrammeEntity recommendProgrammeEntity) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < recommendProgrammeEntity.dailyProgrammes.size(); i++) {
            builder.append(String.valueOf(recommendProgrammeEntity.dailyProgrammes.get(i).id));
            if (i != recommendProgrammeEntity.dailyProgrammes.size() - 1) {
                builder.append(",");
            }
        }
        songListIds = builder.toString();
    }

    public void sendEventMsg() {

    }

    @Override
    public void showNoData() {
        // NORMAL has no list to fall back on, so the full empty view is shown and the container
        // hidden. REFRESH and LOAD_MORE only show the load-fail state for that type and leave the
        // container as it is.
        switch (loadType) {
            case NORMAL:
                dailyRecommendView.showNoData();
                dailyRecommendView.setContainerIsShow(false);
                break;
            case REFRESH:
            case LOAD_MORE:
                dailyRecommendView.showLoadFail(loadType);
                break;
            default:
                break;
        }
        // Reload retries as a REFRESH with the loading view shown. It returns without doing
        // anything while the device has no connection, so taps made offline are ignored.
        dailyRecommendView.onReloadNet(v -> {
            if (!NetworkManager.isConnected(mContext)) return;
            fetchDataFromNet("", FetchType.REFRESH, true);
            dailyRecommendView.noDataView.startLoading();
        });
    }


    @Override
    public void setData(RecommendProgrammeEntity data) {
        dailyRecommendView.setData(data);
    }


    /**
     * Stores the page as dataEntity and passes it to checkCanPageTurn so the view can decide on
     * further paging.
     */
    private void updateDataAndListener(RecommendProgrammeEntity dataEntity) {
        this.dataEntity = dataEntity;
        dailyRecommendView.setEntity(dataEntity);
        dailyRecommendView.checkCanPageTurn(dataEntity);
        dailyRecommendView.setContainerIsShow(true);
    }

    /**
     * Delivered on the main thread. Account changes reload banners, then fetch user-daily data if
     * the user is logged in or clear it if not. Part-play completion, error or stop reset the play
     * state by passing -1 instead of a programme id. A programme-list event loads those programmes
     * as LOAD_MORE without a loading view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_ID_ACCOUNT_CHANGE:
                BannerManager.getInstance().reloadBannerData(mContext);
                if (FMApp.getFMApp().getAccountManager().isLogin()) {
                    UserDailyCacheHelper.fetchUserDailyData();
                } else {
                    UserDailyCacheHelper.clearProgramme();
                }
                break;
            case FMBus.BUS_ID_PART_PLAY_COMPLETE:
            case FMBus.BUS_ID_PART_PLAY_ERROR:
            case FMBus.BUS_ID_PART_PLAY_STOP:
                updatePlayState(-1);
                break;
            case FMBus.BUS_KEY_SNED_PROGRAMMES:
                String songs = event.data.getString("programme_list");
                fetchDataFromNet(songs, FetchType.LOAD_MORE, false);
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters from FMBus first, so no events reach a destroyed presenter, then destroys
     * whichever child presenters were created.
     */
    public void onDestroy() {
        FMBus.getInstance().unregister(this);
        if (headBannerPresenter != null) {
            headBannerPresenter.onDestroy();
        }
        if (dailyPrivatePresenter == null) {
            return;
        }
        dailyPrivatePresenter.onDestroy();
    }

    /**
     * Builds share data from the programme's id, type, title and small cover. mContext must be a
     * FragmentActivity, or the cast throws ClassCastException.
     */
    public void onShareButtonButtonClicked(RecommendProgrammeEntity.DailyProgramme dailyProgramme) {
        FragmentActivity activity = (FragmentActivity) mContext;
        if (activity == null) return;
        ShareData shareData = new ShareData();
        shareData.playListId = dailyProgramme.id;
        shareData.playListType = dailyProgramme.type;
        shareData.playListName = dailyProgramme.title;
        shareData.playListCover = dailyProgramme.covers.small;
        shareData.threeSongInSongList = "";
        new ShareDialog(activity, shareData, 2).show();
    }

    /**
     * Asks the server to toggle the programme's collected state. The local flag, the broadcast and
     * the animation change only when the result is 0. Logged-out users get the login dialog
     * instead, and taps during the like animation are ignored.
     */
    public void onCollectButtonClicked(final View view, RecommendProgrammeEntity.DailyProgramme dailyProgramme) {
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(mContext, 0, false, null);
            return;
        }
        if (isDoingFavAnim) return;
        final int id = dailyProgramme.id;
        // isFav is the state being requested; the flag itself changes only when the server accepts it.
        final boolean isFav = !dailyProgramme.isCollected;
        new ApiTaskUtils<Integer>(mContext).fetchDataFromNet(
                () -> {
                    if (isFav) {
                        return FMApp.getFMApp().getFmApi().collectProgramme(String.valueOf(id));
                    } else {
                        // unCollectProgramme's boolean is mapped onto the collect codes, true to 0
                        // and false to 1, so both actions share the result handling below.
                        return (FMApp.getFMApp().getFmApi().unCollectProgramme(id)) ? 0 : 1;
                    }
                },
                result -> {
                    // For collect, 1 and any other non-zero code show different toasts, and 0
                    // shows none here. For uncollect only 0 or 1 can arrive, and 1 shows the
                    // failure toast.
                    if (isFav) {
                        if (result == 1) {
                            CustomToasts.MakeText(mContext, R.string.complicate_collect_programme).show();
                        } else if (result != 0) {
                            CustomToasts.MakeText(mContext, R.string.collect_programme_failed).show();
                        }
                    } else {
                        if (result == 1) {
                            CustomToasts.MakeText(mContext, R.string.uncollect_programme_failed).show();
                        }
                    }
                    // Example: tapping an uncollected programme gives isFav true, and
                    // collectProgramme returns 0. isCollected then becomes true, the update
                    // broadcast goes out, and the like animation plays with its success toast.
                    if (result == 0) {
                        dailyProgramme.isCollected = isFav;
                        notifyProgramme(dailyProgramme.id, dailyProgramme.isCollected);
                        doUpdateLikeButtonWithAnim((LottieAnimationView) view, dailyProgramme.isCollected);
                    }
                }
        );
        // The click event is recorded right away, before the server answers, so it is logged
        // whether or not the change succeeds.
        JsonObject object = new JsonObject();
        object.addProperty("redheart_content", "歌单");
        object.addProperty("id", dailyProgramme.id);
        // The recorded type is the action just requested.
        if (isFav) {
            object.addProperty("redheart_type", "红心");
        } else {
            object.addProperty("redheart_type", "取消红心");
        }
        StaticsUtils.recordEvent(mContext, "redheart_click", object);
    }

    /**
     * The listener removes itself when the animation ends, so repeated taps do not stack listeners
     * on the same view. Clearing isDoingFavAnim there lets the collect button respond again.
     */
    private void doUpdateLikeButtonWithAnim(LottieAnimationView lottieAnimationView, boolean isLike) {
        isDoingFavAnim = true;
        if (isLike) {
            lottieAnimationView.setAnimation("lottie_like.json");
            CustomToasts.MakeText(mContext, R.string.songlist_collect_success).show();
        } else {
            lottieAnimationView.setAnimation("lottie_unlike.json");
        }
        lottieAnimationView.playAnimation();
        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lottieAnimationView.removeAnimatorListener(this);
                isDoingFavAnim = false;
            }
        });

    }

    @Override
    public void updatePlayState(int playingSid) {
        dailyRecommendView.updatePlayState(playingSid);
    }

    /**
     * Broadcasts the programme id and its new collected state under the update_programme action,
     * for any registered receiver to act on.
     */
    private void notifyProgramme(int id, boolean isCollected) {
        Intent intent = new Intent("com.talderex.radio.action.update_programme");
        intent.putExtra("com.talderex.radio.extra_key", id);
        intent.putExtra("com.talderex.radio.extra_key_1", isCollected);
        mContext.sendBroadcast(intent);
    }

    /**
     * Pull-to-refresh reloads the first page with an empty songs argument and without the loading
     * view.
     */
    private void onRefresh() {
        fetchDataFromNet("", FetchType.REFRESH, false);
    }

    /**
     * dataEntity is set only after a successful non-empty load, so this relies on such a load
     * having finished first.
     */
    private void onLoadMoreRequested() {
        fetchDataFromNet(dataEntity.nextPubDate, FetchType.LOAD_MORE, false);
    }

    /**
     * Same request as onLoadMoreRequested, reached from the refresh layout's load-more listener
     * instead of the adapter.
     */
    private void onLoadMore() {
        fetchDataFromNet(dataEntity.nextPubDate, FetchType.LOAD_MORE, false);
    }

    /**
     * Only FindEntity rows are handled. Content other than a DailyProgramme leaves dailyProgramme
     * null, so heart, share and play are skipped, while the title still opens the song-list plaza.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (!(adapter.getData().get(position) instanceof FindEntity)) {
            return;
        }

        Object contentEntity = ((FindEntity) adapter.getData().get(position)).getContent();
        RecommendProgrammeEntity.DailyProgramme dailyProgramme = null;
        if (contentEntity instanceof RecommendProgrammeEntity.DailyProgramme) {
            dailyProgramme = ((RecommendProgrammeEntity.DailyProgramme) contentEntity);
        }
        switch (view.getId()) {
            case R.id.iv_heart:
                if (dailyProgramme != null) {
                    onCollectButtonClicked(view, dailyProgramme);
                }
                break;
            case R.id.iv_share:
                if (dailyProgramme != null) {
                    onShareButtonButtonClicked(dailyProgramme);
                }
                break;
            case R.id.iv_play:
                if (dailyProgramme != null) {
                    onPlayButtonClicked(dailyProgramme);
                }
                break;
            case R.id.tv_title:
                UIUtils.startSonglistPlaza(mContext);
                break;
        }
    }

    /**
     * Runs only from the network check's callback. It plays the programme's tryAudio through
     * SongPartPlayer, marks its id as playing and records an audition event with the song-list id.
     */
    public void onPlayButtonClicked(RecommendProgrammeEntity.DailyProgramme dailyProgramme) {
        FMApp.getFMApp().getNetworkManager().checkNet(mContext, () -> {
            if (dailyProgramme == null) {
                return;
            }
            SongPartPlayer.getInstance().play(dailyProgramme.tryAudio);
            updatePlayState(dailyProgramme.id);
            JsonObject object = new JsonObject();
            object.addProperty("songlist_id", dailyProgramme.id);
            StaticsUtils.recordEvent(mContext, "songlist_auditions_click", object);
        });
    }

}
