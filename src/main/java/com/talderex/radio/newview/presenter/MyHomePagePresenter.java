/*
 * Drives the user's home page: the login header plus an expandable list whose one group holds the
 * song lists the user made. Fetching and paging are handed to a MyMakeSongListState, which calls
 * back through the Host methods setData, addData, loadMoreCompleted and isHasMoreData. Those
 * methods fill makeList, the same list object the group displays, and then notify the adapter. The
 * presenter registers with FMBus in init and unregisters in onDestroy, and it updates the header
 * from user-info, nickname, avatar and red-heart events.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ExpandGroupItem;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.manager.AccountManager;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.activity.MeActivity;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.view.MyHomePageView;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartSongsManager;
import com.talderex.radio.ui.programme.ProgrammeUtils;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.ProgrammeRecordUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MyHomePagePresenter extends BasePresenter implements
        LoadMoreListener, OnItemClickListener, View.OnClickListener, MeActivity.OnActivityResultListener,
        MyHomePageView.OnHeaderClickListener, MySongListTypeState.Host {

    /**
     * Passed as the request code to the login dialog and compared in onResult, where a match opens
     * song-list creation.
     */
    public static final int REQUEST_LOGIN = 1;
    /**
     * Public alias of mView as a MyHomePageView, set in init.
     */
    public MyHomePageView makeAndFavView;

    /**
     * Backing list of the "make" group. The first rows are empty placeholders that line up with
     * the adapter's content headers.
     */
    private ArrayList<SimpleProgramme> makeList;
    private List<ExpandGroupItem<String, SimpleProgramme>> groupList;

    private AccountManager accountManager = FMApp.getFMApp().getAccountManager();
    /**
     * Set by refreshData. loadMore forwards to whichever state it holds.
     */
    private MySongListTypeState currentSongListState;

    private MyMakeSongListState makeSongListPresenter;
    private EmptyEntity emptyEntity;

    public MyHomePagePresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        mView = new MyHomePageView(mContext);
        makeAndFavView = (MyHomePageView) mView;
        makeAndFavView.setLoadMoreListener(this);
        makeAndFavView.setOnItemClickListener(this);
        makeAndFavView.setOnHeaderClickListener(this);
        // initGroupList reads makeAndFavView.adapter, so the view must be built before this line.
        makeAndFavView.setGroupData(initGroupList());
        // Created before changeHeaderUI, which calls refreshData and so uses this state when the
        // user is logged in.
        makeSongListPresenter = new MyMakeSongListState(mContext, this);
        makeAndFavView.initHeaderView();
        changeHeaderUI();
        FMBus.getInstance().register(this);
        // When logged in but offline, a no-data footer is added with this presenter as its click
        // listener; onClick retries from ll_empty_view.
        if (!NetworkManager.isConnected(mContext) && accountManager.isLogin()) {
            ((MyHomePageView) mView).addNoDataFooter(this);
        }
    }

    private void fetchUserInfo() {
        accountManager.requestAndUpdateUserInfo();
    }

    /**
     * Builds new groupList and makeList objects on each call, so clearData drops the old rows by
     * rebuilding the group from scratch.
     */
    private List<ExpandGroupItem<String, SimpleProgramme>> initGroupList() {
        groupList = new ArrayList<>();
        makeList = new ArrayList<>();
        initHeaderList(makeList);
        ExpandGroupItem<String, SimpleProgramme> makeItem = new ExpandGroupItem<>(
                mContext.getString(R.string.my_make_song_list), makeList, true);
        groupList.add(makeItem);
        return groupList;
    }

    /**
     * Puts one empty SimpleProgramme at the front for each content header the adapter reports, so
     * real items come after the header rows. With 2 headers, a list [a, b] becomes [empty, empty,
     * a, b]. A null list is ignored.
     */
    private void initHeaderList(ArrayList<SimpleProgramme> list) {
        if (list == null) {
            return;
        }
        int headerCount = makeAndFavView.adapter.getContentHeaderSize();
        if (headerCount > 0) {
            for (int i = 0; i < headerCount; i++) {
                list.add(0, new SimpleProgramme());
            }
        }
    }

    public void refreshData() {
        currentSongListState = makeSongListPresenter;
        makeSongListPresenter.refreshData();
    }

    /**
     * Updates the header for the current login state. A fetch of user info and the first page of
     * song lists happens only when logged in.
     */
    public void changeHeaderUI() {
        boolean isLogin = accountManager.isLogin();
        makeAndFavView.changeLoginUI(isLogin);
        updateUserUI();
        if (isLogin) {
            fetchUserInfo();
            refreshData();
        }
    }

    private void updateUserUI() {
        makeAndFavView.updateUserUI();
    }

    /**
     * A null result or null songlists still gives a list with just the header placeholders.
     * makeList is cleared and refilled in place because the group keeps this same list object.
     */
    public void setData(ProgrammeCreations result) {
        ArrayList<SimpleProgramme> simpleArray;
        if (result != null && result.songlists != null) {
            simpleArray = getSimpleProgrammes(result);
        } else {
            simpleArray = new ArrayList<>();
        }
        initHeaderList(simpleArray);
        makeList.clear();
        makeList.addAll(simpleArray);
        setMakeListTotalNum(result);

        makeAndFavView.adapter.notifyDataSetChanged();
    }

    private void setMakeListTotalNum(ProgrammeCreations result) {
        // The group count falls back to 0 when there is no result.
        int makeListTotalNum = result == null ? 0 : result.total;
        // Index 0 is the "make" group, the only group initGroupList creates.
        groupList.get(0).setTotalNum(makeListTotalNum);
    }

    /**
     * Appends a later page with no placeholders. Null data or null songlists change nothing.
     */
    public void addData(ProgrammeCreations data) {
        ArrayList<SimpleProgramme> list;
        if (data == null || data.songlists == null) {
            return;
        }

        list = getSimpleProgrammes(data);
        makeList.addAll(list);
        makeAndFavView.adapter.notifyDataSetChanged();
    }

    private ArrayList<SimpleProgramme> getSimpleProgrammes(ProgrammeCreations data) {
        ArrayList<SimpleProgramme> list = new ArrayList<>(data.songlists.size());
        for (ProgrammeCreations.ProgrammeCreation p : data.songlists) {
            SimpleProgramme simpleProgramme = new SimpleProgramme(p);
            list.add(simpleProgramme);
        }
        return list;
    }

    @Override
    public void onClick(View view) {
        // Only the empty-view footer is handled. When online it removes the footer, reloads the
        // header and lists, and reloads red-heart songs.
        if (view.getId() == R.id.ll_empty_view) {
            if (!NetworkManager.isConnected(mContext)) {
                return;
            }

            ((MyHomePageView) mView).removeNoDataFooter();
            changeHeaderUI();
            RedHeartSongsManager.Companion.getInstance().initSongs(mContext);
        }
    }

    @Override
    public void loadMore() {
        // Forwards to the current state first. The no-data footer is removed only when a
        // connection exists.
        currentSongListState.loadMore();
        if (NetworkManager.isConnected(mContext)) {
            ((MyHomePageView) mView).removeNoDataFooter();
        }
    }

    public void loadMoreCompleted(boolean isSuccess) {
        makeAndFavView.loadMoreCompleted(isSuccess);
    }

    public void isHasMoreData(boolean isHasMoreData) {
        makeAndFavView.isHasMoreData(isHasMoreData);
    }

    public void clearData() {
        makeAndFavView.setGroupData(initGroupList());
    }

    @Override
    public void onItemClick(int position, View view) {
        SimpleProgramme programme = makeAndFavView.adapter.getItem(position);
        // The adapter can return null for a position, and such a click is ignored.
        if (programme == null) {
            return;
        }
        int groupIndex = makeAndFavView.adapter.getGroupIndex(position);
        int playlistSource;
        boolean enableEditor;
        // Group 0 is recorded as a user action and played as a programme. Any other group is
        // recorded as a collection event and played as a collected programme.
        if (groupIndex == 0) {
            ProgrammeRecordUtils.recordUserActionCommon(programme.id, 2);
            playlistSource = MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME;
        } else {
            StaticsUtils.recordEvent(mContext, "MyCollectionSongListSelected");
            playlistSource = MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME;
        }
        // Editing is offered only when the list has a creator and ProgrammeUtils confirms the
        // current user made it.
        enableEditor = programme.creator != null ? ProgrammeUtils.checkIsUserMake(programme.creator.id) : false;
        UIUtils.startProgrammeInfo((Activity) mContext, false, false, playlistSource, programme, enableEditor, false, 1);
    }

    @Override
    public void onResult(int resultCode) {
        // After the login dialog returns REQUEST_LOGIN, this opens creation and reloads the lists.
        if (resultCode == REQUEST_LOGIN) {
            goMakeProgrammertActivity();
            refreshData();
        }
    }

    public void clickMake() {
        if (!accountManager.isLogin()) {
            GuideDialogUtils.showLoginDialog((FragmentActivity) mContext, REQUEST_LOGIN, false, null);
        } else {
            goMakeProgrammertActivity();
        }
    }

    /**
     * Login is checked again here because onResult can reach this method too.
     */
    private void goMakeProgrammertActivity() {
        if (!accountManager.isLogin()) {
            GuideDialogUtils.showLoginDialog(mContext, REQUEST_LOGIN, false, null);
        } else {
            UIUtils.startMakeProgrammertActivity(mContext, false, null);
        }
    }

    /**
     * Called through FMBus after init's registration. Nickname and avatar updates read their
     * values from the event bundle and skip empty or null strings.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            // user info fetched
            case FMBus.BUS_ID_USER_INFO_REFRESHED:
                updateUserUI();
                break;

            // nick name changed
            case FMBus.BUS_ID_UPDATE_USER_NAME:
                String nickName = event.data.getString("BUNDLE_NICK_NAME");
                if (!TextUtils.isEmpty(nickName)) {
                    ((MyHomePageView) mView).updateNickName(nickName);
                }
                break;
            // avatar changed
            case FMBus.BUS_ID_UPDATE_AVATAR:
                String avatar = event.data.getString("BUNDLE_AVATAR");
                if (!TextUtils.isEmpty(avatar)) {
                    ((MyHomePageView) mView).updateAvatar(avatar);
                }
                break;
            case FMBus.BUS_ID_UPDATE_RED_HEART_SONGS:
                notifyRedHeartItem();
                break;
            default:
                break;
        }
    }

    /**
     * Updates the first row whose id matches and then stops. An empty list or no match changes
     * nothing.
     */
    public void updateMakeSongListItemCount(int playlistId, int songsCount) {
        if (makeList.isEmpty()) {
            return;
        }

        for (SimpleProgramme p : makeList) {
            if (p.id == playlistId) {
                p.songsCount = songsCount;
                makeAndFavView.adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Copies cover, counts and title onto the matching row, so the adapter shows the edit without
     * a reload.
     */
    public void updateMakeSongListItem(SimpleProgramme editorList) {
        int editorId = editorList.id;
        if (makeList.isEmpty()) {
            return;
        }

        for (SimpleProgramme p : makeList) {
            if (p.id == editorId) {
                p.cover = editorList.cover;
                p.songsCount = editorList.songsCount;
                p.count = editorList.count;
                p.title = editorList.title;
                makeAndFavView.adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void deleteMakeSongListItem(int editorId) {
        for (SimpleProgramme p : makeList) {
            if (p.id == editorId) {
                // The break right after remove matters: letting the for-each continue after
                // removing from the ArrayList would throw ConcurrentModificationException.
                makeList.remove(p);
                makeAndFavView.adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void notifyRedHeartItem() {
        makeAndFavView.notifyRedHeartItem();
    }

    public void onDestroy() {
        // Pairs with the register call in init so the bus stops delivering events to this
        // presenter.
        FMBus.getInstance().unregister(this);
    }

    @Override
    public void setData(Object data) {
    }

    @Override
    public void showNoData() {
    }

    @Override
    public void updatePlayState(int state) {

    }

    @Override
    public void onHeaderClick(int position) {

    }
}
