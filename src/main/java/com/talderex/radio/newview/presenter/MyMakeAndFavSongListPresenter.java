/*
 * Drives an expandable list with a made-song-list group at index 0 and, when opened, a
 * favourite-song-list group at index 1. Two state objects fetch pages for each group.
 * currentSongListState decides which one receives loadMore, and each state calls back into
 * setData, addData and the more-data methods here. The constructor does not call init, so init
 * must run before any other method, because it builds the view, the lists and both states. Item
 * clicks open a programme page, and the make flow goes through a login dialog with request code
 * REQUEST_LOGIN.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ExpandGroupItem;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.activity.MeActivity;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.view.MyMakeAndFavSongListView;
import com.talderex.radio.ui.programme.ProgrammeUtils;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.ProgrammeRecordUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MyMakeAndFavSongListPresenter extends BasePresenter implements LoadMoreListener,
        OnItemClickListener, MeActivity.OnActivityResultListener, MyMakeAndFavSongListView.OnHeaderClickListener,
        MySongListTypeState.Host {
    /**
     * Public because the state objects reach its noDataView and smartRefreshLayout directly.
     */
    public MyMakeAndFavSongListView makeAndFavView;
    private EmptyEntity emptyEntity;
    public static final int REQUEST_LOGIN = 1;
    /**
     * Index 0 always holds the made group; index 1, when present, holds the favourites group that
     * showFavList adds and removeFavList drops.
     */
    private List<ExpandGroupItem<String, SimpleProgramme>> groupList;
    /**
     * Backing lists for the two groups; setData and addData change these lists and then notify the
     * adapter instead of rebuilding the groups.
     */
    private ArrayList<SimpleProgramme> makeList, favList;
    /**
     * Target of loadMore: refreshData and removeFavList point it at the made state, showFavList at
     * the favourites state.
     */
    private MySongListTypeState currentSongListState;

    private MyMakeSongListState makeSongListPresenter;
    private MyFavSongListState favSongListPresenter;

    public MyMakeAndFavSongListPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // The view must exist before initGroupList, because initHeaderList reads the adapter's
        // header count, and both states must exist before refreshData uses them.
        mView = new MyMakeAndFavSongListView(mContext);
        makeAndFavView = (MyMakeAndFavSongListView) mView;
        makeAndFavView.setLoadMoreListener(this);
        makeAndFavView.setOnItemClickListener(this);
        makeAndFavView.setOnHeaderClickListener(this);
        makeAndFavView.setGroupData(initGroupList());
        makeSongListPresenter = new MyMakeSongListState(mContext, this);
        favSongListPresenter = new MyFavSongListState(mContext, this);
        refreshData();
    }

    private List<ExpandGroupItem<String, SimpleProgramme>> initGroupList() {
        groupList = new ArrayList<>();
        makeList = new ArrayList<>();
        favList = new ArrayList<>();
        initHeaderList(makeList);
        ExpandGroupItem<String, SimpleProgramme> makeGroup =
                new ExpandGroupItem<>(mContext.getString(R.string.my_make_song_list), makeList, true);
        groupList.add(makeGroup);
        return groupList;
    }

    /**
     * Prepends one blank SimpleProgramme for each content header the adapter reports, so real
     * items follow those slots; with a header count of 1, an empty list becomes one blank entry. A
     * null list is ignored, and a count of 0 leaves the list unchanged.
     */
    private void initHeaderList(ArrayList<SimpleProgramme> datas) {
        if (datas == null) return;
        int headerCount = makeAndFavView.adapter.getContentHeaderSize();
        if (headerCount > 0) {
            for (int i = 0; i < headerCount; i++) {
                datas.add(0, new SimpleProgramme());
            }
        }
    }

    /**
     * Clears the favourites and resets their state's mStart to 0, so the next showFavSongList
     * loads from the first page, then reloads the made lists through the made state.
     */
    public void refreshData() {
        favList.clear();
        favSongListPresenter.mStart = 0;
        currentSongListState = makeSongListPresenter;
        currentSongListState.refreshData();
    }

    @Override
    public void showNoData() {
        // Acts only when there is no network connection: it hides the list, shows the view's empty
        // state and installs a reload action that refreshes only once a connection exists. With a
        // connection, nothing happens.
        if (!NetworkManager.isConnected(mContext)) {
            makeAndFavView.smartRefreshLayout.setVisibility(View.GONE);
            mView.showNoData();
            makeAndFavView.onReloadNet(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkManager.isConnected(mContext)) return;
                    refreshData();
                }
            });
        }
    }

    @Override
    public void updatePlayState(int state) {

    }

    /**
     * The untyped setData is a no-op; the states call the typed overloads below.
     */
    @Override
    public void setData(Object item) {

    }

    public void setData(ProgrammeCreations programmes) {
        ArrayList<SimpleProgramme> newMakeList;
        // A null result or null songlists still gives a list that holds only the header
        // placeholders, so the made group is emptied while its header slots stay.
        if (programmes != null && programmes.songlists != null) {
            newMakeList = getSimpleProgrammes(programmes);
        } else {
            newMakeList = new ArrayList<>();
        }
        initHeaderList(newMakeList);
        makeList.clear();
        makeList.addAll(newMakeList);
        makeAndFavView.adapter.notifyDataSetChanged();
    }

    public void addData(ProgrammeCreations programmes) {
        // Appended pages get no header placeholders; a null result is ignored.
        if (programmes != null && programmes.songlists != null) {
            ArrayList<SimpleProgramme> moreMakeList = getSimpleProgrammes(programmes);
            makeList.addAll(moreMakeList);
            makeAndFavView.adapter.notifyDataSetChanged();
        }
    }

    public void setData(SimpleProgrammes programmes) {
        // Unlike the made-list setData, a null result leaves the current favourites untouched.
        if (programmes == null || programmes.programmes == null) return;
        favList.clear();
        favList.addAll(programmes.programmes);
        makeAndFavView.adapter.notifyDataSetChanged();
    }

    public void addData(SimpleProgrammes programmes) {
        if (programmes == null || programmes.programmes == null) return;
        favList.addAll(programmes.programmes);
        makeAndFavView.adapter.notifyDataSetChanged();
    }

    private ArrayList<SimpleProgramme> getSimpleProgrammes(ProgrammeCreations programmes) {
        ArrayList<SimpleProgramme> newMakeList = new ArrayList<>(programmes.songlists.size());
        for (ProgrammeCreations.ProgrammeCreation item : programmes.songlists) {
            SimpleProgramme programme = new SimpleProgramme(item);
            newMakeList.add(programme);
        }
        return newMakeList;
    }

    @Override
    public void onHeaderClick(int index) {
        switch (index) {
            case 0:
                // Only header 0 is handled. When the first header is expanded and the made state
                // still has pages, the favourites group is removed so made-list paging continues;
                // otherwise the favourites group is shown.
                if (makeAndFavView.adapter.isFirstHeaderExpand()) {
                    if (makeSongListPresenter.hasMoreData()) {
                        makeAndFavView.isHasMoreData(true);
                        removeFavList();
                    } else {
                        showFavList();
                    }
                } else {
                    showFavList();
                }
                break;
        }
    }

    @Override
    public void loadMore() {
        currentSongListState.loadMore();
    }

    public void loadMoreCompleted(boolean hasMoreData) {
        makeAndFavView.loadMoreCompleted(hasMoreData);
    }

    public void isHasMoreData(boolean hasMoreData) {
        makeAndFavView.isHasMoreData(hasMoreData);
    }

    public void showFavList() {
        currentSongListState = favSongListPresenter;
        // Any existing favourites group is removed first, so at most two groups exist.
        if (groupList.size() > 1) {
            groupList.remove(1);
        }
        ExpandGroupItem<String, SimpleProgramme> groupFav
                = new ExpandGroupItem<String, SimpleProgramme>(mContext.getString(R.string.my_fav_song_list), favList, true);
        groupList.add(groupFav);
        // The favourites state fetches only if its mStart is 0; otherwise the already loaded
        // favList is shown.
        currentSongListState.showFavSongList();
    }

    public void removeFavList() {
        currentSongListState = makeSongListPresenter;
        if (groupList.size() > 1) {
            groupList.remove(1);
        }
        makeAndFavView.adapter.notifyDataSetChanged();
    }

    public void clearData() {
        // Builds new empty group and item lists and hands them to the view; the state objects keep
        // their current paging values.
        makeAndFavView.setGroupData(initGroupList());
    }

    @Override
    public void onItemClick(int position, View view) {
        SimpleProgramme mData = makeAndFavView.adapter.getItem(position);
        // Positions with no item are ignored.
        if (mData == null) return;
        int fromType;
        // Group 0 counts as a made song list and records a user action; any other group counts as
        // a collected list and records an analytics event instead.
        if (makeAndFavView.adapter.getGroupIndex(position) == 0) {
            ProgrammeRecordUtils.recordUserActionCommon(mData.id, 2);
            fromType = MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME;
        } else {
            StaticsUtils.recordEvent(mContext, "MyCollectionSongListSelected");
            fromType = MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME;
        }
        boolean isFriend = false;
        if (mData.creator != null) {
            isFriend = ProgrammeUtils.checkIsUserMake(mData.creator.id);
        }

        // mContext must be an Activity here, and a FragmentActivity for the login dialogs below.
        UIUtils.startProgrammeInfo((Activity) mContext, false, false,
                fromType, mData, isFriend,
                false, 1);
    }

    @Override
    public void onResult(int resultCode) {
        // Only a result code equal to REQUEST_LOGIN opens the make screen and reloads the lists.
        if (resultCode == REQUEST_LOGIN) {
            goMakeProgrammertActivity();
            refreshData();
        }
    }

    public void clickMake() {
        if (FMApp.getFMApp().getAccountManager().isLogin()) {
            goMakeProgrammertActivity();
        } else {
            GuideDialogUtils.showLoginDialog((FragmentActivity) mContext, REQUEST_LOGIN, false, null);
        }
    }

    private void goMakeProgrammertActivity() {
        if (FMApp.getFMApp().getAccountManager().isLogin()) {
            UIUtils.startMakeProgrammertActivity(mContext, false, null);
        } else {
            GuideDialogUtils.showLoginDialog((FragmentActivity) mContext, REQUEST_LOGIN, false, null);
        }
    }
}
