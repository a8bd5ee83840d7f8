/*
 * Drives an artist detail screen. init builds an ArtistView and four tab fragments with titles
 * from a string array, hands them to the view, then loads the artist through ApiTaskUtils. A
 * loaded Artist is stored and passed to the songs tab, the similar tab and the header; a null or
 * failed load shows a no-data view with a reload handler. The like button runs a like or unlike
 * task, chosen by the stored Artist's flag. Each task updates the flag and count, records a
 * statistics event and posts a bus event.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.artist.Artist;
import com.talderex.radio.component.CustomTabsIndicator;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.newview.fragment.ArtistDetailItemFragment;
import com.talderex.radio.newview.fragment.ArtistRecordFragment;
import com.talderex.radio.newview.fragment.ArtistSimilarFragment;
import com.talderex.radio.newview.fragment.FeaturedSongsFragment;
import com.talderex.radio.newview.model.ArtistDetailEntity;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.ArtistView;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the listener for tab indicator changes, tab item clicks and the view's like and back
 * buttons.
 */
public class ArtistPresenter extends BasePresenter<ArtistDetailEntity> implements CustomTabsIndicator.OnIndicatorChangeListener, CustomTabsIndicator.OnTabItemClickListener, View.OnClickListener {
    private FragmentManager fragmentManager;
    private ArtistDetailEntity artistDetailEntity;
    /**
     * Tab fragments in display order: 0 songs, 1 records, 2 similar, 3 detail item; onChange
     * positions follow this order.
     */
    private List<Fragment> fragments;
    private List<String> titles;
    private ArtistSimilarFragment artistSimilarFragment;
    private FeaturedSongsFragment featuredSongsFragment;
    private ArtistRecordFragment artistRecordFragment;
    private ArtistDetailItemFragment artistDetailItemFragment;
    private String artistId;
    private ApiTaskUtils<Artist> artistApiTaskUtils;
    /**
     * Null until the first successful load; like clicks do nothing while it is null.
     */
    private Artist artist;
    private LikeArtistTask likeArtistTask;
    private UnLikeArtistTask unLikeArtistTask;

    /**
     * Only stores arguments; the view, fragments and ApiTaskUtils are created in init, which must
     * run before any other method.
     */
    public ArtistPresenter(Context context, FragmentManager fragmentManager, String artistId) {
        super(context);
        this.fragmentManager = fragmentManager;
        this.artistId = artistId;
    }

    @Override
    public void init() {
        mView = new ArtistView(mContext, fragmentManager);
        // The presenter is the click listener for both buttons; onClick tells them apart by view
        // id.
        getImplementView().setLikeListener(this);
        getImplementView().setBackListener(this);
        fragments = new ArrayList<>();
        titles = new ArrayList<String>();
        artistApiTaskUtils = new ApiTaskUtils<>(mContext);
        artistDetailEntity = new ArtistDetailEntity();
        // Titles are taken from the resource array as is and travel to the view together with the
        // fragments in the entity.
        String[] array = mContext.getResources().getStringArray(R.array.artist_title);
        titles.addAll(Arrays.asList(array));
        featuredSongsFragment = new FeaturedSongsFragment();
        artistRecordFragment = ArtistRecordFragment.newInstance(artistId);
        artistSimilarFragment = new ArtistSimilarFragment();
        artistDetailItemFragment = ArtistDetailItemFragment.newInstance(artistId);
        fragments.add(featuredSongsFragment);
        fragments.add(artistRecordFragment);
        fragments.add(artistSimilarFragment);
        fragments.add(artistDetailItemFragment);
        artistDetailEntity.indicators = titles;
        artistDetailEntity.fragments = fragments;
        // Shows the tabs before the network call, so the tab pages exist while the artist is
        // loading.
        setData(artistDetailEntity);
        fetchDataFromNet(artistId);

    }

    /**
     * The artistId parameter shadows the field; the reload handler passes the field back in.
     * loading() runs before the call, and hideLoadingView runs from the success, fail and finally
     * listeners.
     */
    private void fetchDataFromNet(String artistId) {
        artistApiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                loading();
            }
        });
        artistApiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<Artist>() {
            @Override
            public Artist call() throws Exception {
                return FMApp.getFMApp().getFmApi().getArtistById(artistId);
            }
        }, new ApiTaskUtils.SuccessListener<Artist>() {
            @Override
            public void onSuccess(Artist data) throws Exception {
                hideLoadingView();
                // A null response is treated as empty: the no-data view gets the empty-collection
                // icon and the no-data text.
                if (data == null) {
                    showNoData();
                    EmptyEntity entity = new EmptyEntity(R.drawable.ic_empty_view_no_collect, mContext.getString(R.string.empty_view_not_data));
                    getImplementView().noDataView.setData(entity);
                } else {
                    // Hides a no-data view left from an earlier failed load, if one exists.
                    if (getImplementView().noDataView != null) {
                        getImplementView().noDataView.hideNoDataView();
                    }
                    processData(data);
                }
            }
        });
        artistApiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // A failure only prints the stack trace; the user sees the no-data view with its
                // reload handler.
                showNoData();
                hideLoadingView();
                e.printStackTrace();
            }
        });
        artistApiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }

    /**
     * Stores the artist for the like toggle and shows clArtist, which showNoData hides.
     */
    private void processData(Artist data) {
        artist = data;
        getImplementView().clArtist.setVisibility(View.VISIBLE);
        featuredSongsFragment.setProgramme(data.getSonglist());
        artistSimilarFragment.setRelatedChannel(data.getRelatedChannel());
        getImplementView().updateHeadView(data);
    }

    @Override
    public void showNoData() {
        getImplementView().showNoData();
        getImplementView().clArtist.setVisibility(View.GONE);
        // A reload tap does nothing while offline. Otherwise it refetches the artist. It also
        // refetches the records and detail tabs, but only when the record fragment's presenter
        // exists.
        getImplementView().onReloadNet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkManager.isConnected(mContext)) {
                    return;
                }
                getImplementView().noDataView.startLoading();
                fetchDataFromNet(artistId);
                if (artistRecordFragment != null && artistRecordFragment.present != null) {
                    artistRecordFragment.present.fetchData(artistId);
                    artistDetailItemFragment.presenter.fetchDataFromNet(artistId);
                }
            }
        });
    }

    @Override
    public void setData(ArtistDetailEntity bean) {
        mView.setData(bean);
        // Selects the first tab without animation and registers the indicator and tab listeners.
        setCurrentPage(0, false);
        ((ArtistView) mView).setOnTabItemClickListener(this);
        JsonObject obj = new JsonObject();
        obj.addProperty("artist_id", artistId);
        // Logs the song-list load for the first tab, which setCurrentPage has just selected.
        StaticsUtils.recordEvent(mContext, "artist_detailpage_songlist_load", obj);
    }

    public void setCurrentPage(int position, boolean isSmoothScroll) {
        // Returns without effect before init creates the view.
        if (this.mView == null)
            return;
        getImplementView().setCurrentPage(position, isSmoothScroll);
        getImplementView().setOnIndicatorChangeListener(this);
        getImplementView().setOnTabItemClickListener(this);
    }

    /**
     * Returns null when mView is not an ArtistView, as before init; callers dereference the result
     * unchecked.
     */
    private ArtistView getImplementView() {
        if (mView instanceof ArtistView) {
            return (ArtistView) mView;
        } else {
            return null;
        }
    }


    /**
     * Tab item clicks are ignored.
     */
    @Override
    public void onClick(int position, boolean isSelected) {

    }

    public void onDestroy() {
        getImplementView().onDestroy();
        // After this, mContext is null, so no method that uses the context may run afterwards.
        mContext = null;
    }

    /**
     * Maps the selected tab to a load event, e.g. position 1 logs the record-list event; position
     * 3 logs nothing.
     */
    @Override
    public void onChange(int position) {
        JsonObject obj = new JsonObject();
        obj.addProperty("artist_id", artistId);
        if (position == 0) {
            StaticsUtils.recordEvent(mContext, "artist_detailpage_songlist_load", obj);
        } else if (position == 1) {
            StaticsUtils.recordEvent(mContext, "artist_detailpage_recordlist_load", obj);
        } else if (position == 2) {
            StaticsUtils.recordEvent(mContext, "artist_detailpage_similar_artistlist_load", obj);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_collect:
                // Logged-out users get a login dialog; logged-in users toggle by the current flag,
                // so a liked artist is unliked.
                if (!FMApp.getFMApp().getAccountManager().isLogin()) {
                    GuideDialogUtils.showLoginDialog(mContext, 0, false, null);
                } else {
                    StaticsUtils.recordEvent(mContext, "ArtistPageLike");
                    if (artist != null) {
                        if (artist.getLike()) {
                            startUnLikeArtistTask();
                        } else {
                            startLikeArtistTask();
                        }
                    }
                }
                break;
            case R.id.rl_back_arrow:
                ((Activity) mContext).finish();
                break;
        }
    }

    private void startUnLikeArtistTask() {
        String id = artist.getId();
        // A null or empty id sends no request.
        if (id == null || id.isEmpty()) {
            return;
        }

        unLikeArtistTask = new UnLikeArtistTask(id);
        unLikeArtistTask.execute();
    }

    private void startLikeArtistTask() {
        String id = artist.getId();
        if (id == null || id.isEmpty()) {
            return;
        }

        likeArtistTask = new LikeArtistTask(id);
        likeArtistTask.execute();
    }

    /**
     * Its artistId comes from the loaded Artist, not from the presenter's field. The like button
     * is disabled from onPreExecute to onFinally, so repeated taps cannot start overlapping
     * requests through it.
     */
    private class UnLikeArtistTask extends SafeAsyncTask<Void> {
        private String artistId;

        public UnLikeArtistTask(String artistId) {
            this.artistId = artistId;
        }

        @Override
        protected void onPreExecute() throws Exception {
            ((ArtistView) mView).setLikeButtonEnable(false);
        }

        @Override
        public Void call() throws Exception {
            setUnLike();
            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException((Activity) mContext, e);
        }

        /**
         * Applies the change locally rather than reloading, e.g. a count of 10 becomes 9.
         */
        @Override
        protected void onSuccess(Void result) throws Exception {
            if (artist != null) {
                artist.setLike(false);
                artist.setLikedCount(artist.getLikedCount() - 1);
                ((ArtistView) mView).updateLikeButton(artist);
                // Runs after setLike(false), so the event records the unlike type.
                sendEventMsg(artist);
                updateFollowArtist();
            }
        }

        /**
         * Re-enables the button after success or failure.
         */
        @Override
        protected void onFinally() throws RuntimeException {
            ((ArtistView) mView).setLikeButtonEnable(true);
        }

        private void setUnLike() throws ApiError, IOException {
            FMApp.getFMApp().getFmApi().setUnLikeArtist(artistId);
        }
    }

    /**
     * Mirror of UnLikeArtistTask that sends a like; on success it also shows a liked toast.
     */
    private class LikeArtistTask extends SafeAsyncTask<Void> {
        private String artistId;

        public LikeArtistTask(String artistId) {
            this.artistId = artistId;
        }

        @Override
        protected void onPreExecute() throws Exception {
            ((ArtistView) mView).setLikeButtonEnable(false);
        }

        @Override
        public Void call() throws Exception {
            setLike();
            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException((Activity) mContext, e);
        }

        @Override
        protected void onSuccess(Void result) throws Exception {
            if (artist != null) {
                artist.setLike(true);
                // Local update, e.g. a count of 10 becomes 11.
                artist.setLikedCount(artist.getLikedCount() + 1);
                ((ArtistView) mView).updateLikeButton(artist);
                CustomToasts.MakeText(mContext, R.string.string_text_liked).show();
                sendEventMsg(artist);
                updateFollowArtist();
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            ((ArtistView) mView).setLikeButtonEnable(true);
        }

        private void setLike() throws ApiError, IOException {
            FMApp.getFMApp().getFmApi().setLikeArtist(artistId);
        }

    }

    // Notify listeners that the followed-artist list changed
    private void updateFollowArtist() {
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_UPDATE_FOLLOW_ARTIST));

    }

    /**
     * Builds the red-heart event: a fixed content label, the artist id and one of two type strings
     * chosen from the current like flag. Callers must set the flag first so the type matches the
     * new state.
     */
    public void sendEventMsg(Artist channel) {
        JsonObject obj = new JsonObject();
        obj.addProperty("redheart_content", "艺术家");
        obj.addProperty("id", channel.getId());
        if (channel.getLike()) {
            obj.addProperty("redheart_type", "红心");
        } else {
            obj.addProperty("redheart_type", "取消红心");
        }
        StaticsUtils.recordEvent(mContext, "redheart_click", obj);
    }

    @Override
    public void updatePlayState(int playState) {

    }
}
