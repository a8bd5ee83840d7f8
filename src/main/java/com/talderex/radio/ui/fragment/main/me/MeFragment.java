/*
 * Builds the "me" tab: a column of rows, each opening a personal page such as offline downloads,
 * favourite albums, shared songs, loved artists, followed editors or banned songs, with the
 * settings and exit rows hidden. onCreate fetches the account manager and registers on FMBus, and
 * onDestroy unregisters. onCreateView inflates the layout, wires every row to onClick and
 * subscribes to the download manager, which unsubscribes in onDestroy. Download state changes
 * drive a progress indicator and a text on the offline row. Clicks are routed by view id to
 * UIUtils launchers, four of the eight also recording a named event through StaticsUtils.
 */
package com.talderex.radio.ui.fragment.main.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Creator;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.component.LoadingProgressBar;
import com.talderex.radio.manager.AccountManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;

public class MeFragment extends BaseFragment implements View.OnClickListener, DownloaderManagerNew.DownloadStateListener {

    /**
     * Row containers from fragment_me; each row holds children with the same ids (tvTitle,
     * ivArrow), so labels are looked up inside each row rather than in the whole view.
     */
    private LinearLayout llOffline;
    private LinearLayout llFav;
    private LinearLayout llShare;
    private LinearLayout llLoveArtist;
    private LinearLayout llFollowEditor;
    private LinearLayout llBan;
    private TextView tvIsOfflining;
    /**
     * Kept so onDestroy can remove the listener from the same manager instance it was added to in
     * iniComponent.
     */
    private DownloaderManagerNew downloaderManagerNew;
    private LinearLayout llSettings;
    private LinearLayout llExitApp;
    private LoadingProgressBar loadingProgressBar;
    /**
     * Fetched once from the application object in onCreate.
     */
    private AccountManager accountManager;

    public MeFragment() {
    }

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = FMApp.getFMApp().getAccountManager();
        // Registered here and unregistered in onDestroy, so the subscription spans the fragment's
        // whole life rather than just its view's.
        FMBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_me, container, false);

        iniComponent(view);
        requestWhetherHasMake();
        return view;
    }

    private void iniComponent(View view) {
        llOffline = (LinearLayout) view.findViewById(R.id.llOffline);
        llFav = (LinearLayout) view.findViewById(R.id.llFav);
        llShare = (LinearLayout) view.findViewById(R.id.llShare);
        llLoveArtist = (LinearLayout) view.findViewById(R.id.llLoveArtist);
        llFollowEditor = (LinearLayout) view.findViewById(R.id.llFollowEditor);
        llBan = (LinearLayout) view.findViewById(R.id.llBan);
        llSettings = (LinearLayout) view.findViewById(R.id.llSettings);
        llExitApp = (LinearLayout) view.findViewById(R.id.llExitApp);

        // These rows are still labelled and given click listeners below, so making them visible is
        // the only change needed to use them.
        llSettings.setVisibility(View.GONE);
        llExitApp.setVisibility(View.GONE);

        // Scoped to the row because every row reuses the tvTitle id; view.findViewById would
        // return only the first match in the layout.
        TextView tvTip = (TextView) llOffline.findViewById(R.id.tvTitle);
        tvTip.setText(getString(R.string.my_offline));

        loadingProgressBar = (LoadingProgressBar) llOffline.findViewById(R.id.loadingProgressBar);
        loadingProgressBar.setDrawables(R.drawable.loading_indicate_green, R.drawable.ic_loading_green);
        // 12 dp converted to pixels so the indicator keeps the same physical size on any screen
        // density.
        loadingProgressBar.setWidthAndHeight(MiscUtils.changeDpToPixel(12));

        tvIsOfflining = (TextView) llOffline.findViewById(R.id.tvIsOfflining);

        TextView tvTip1 = (TextView) llFav.findViewById(R.id.tvTitle);
        tvTip1.setText(getString(R.string.my_fav_album));

        TextView tvTip2 = (TextView) llShare.findViewById(R.id.tvTitle);
        tvTip2.setText(getString(R.string.my_share_songs));

        TextView tvTip3 = (TextView) llLoveArtist.findViewById(R.id.tvTitle);
        tvTip3.setText(getString(R.string.my_love_artist));

        TextView tvTip4 = (TextView) llFollowEditor.findViewById(R.id.tvTitle);
        tvTip4.setText(getString(R.string.my_follow_editor));

        TextView tvTip5 = (TextView) llBan.findViewById(R.id.tvTitle);
        tvTip5.setText(getString(R.string.my_ban));

        TextView tvTip6 = (TextView) llSettings.findViewById(R.id.tvTitle);
        tvTip6.setText(getString(R.string.setting));

        TextView tvTip7 = (TextView) llExitApp.findViewById(R.id.tvTitle);
        tvTip7.setText(getString(R.string.exit));

        ImageView ivArrow = (ImageView) llExitApp.findViewById(R.id.ivArrow);
        ivArrow.setVisibility(View.GONE);

        llSettings.setOnClickListener(this);
        llOffline.setOnClickListener(this);
        llFav.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llLoveArtist.setOnClickListener(this);
        llFollowEditor.setOnClickListener(this);
        llBan.setOnClickListener(this);
        llExitApp.setOnClickListener(this);

        // The listener is added and the current state applied right away, so a download already
        // running before this screen opened is shown at once instead of after its next change.
        downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        downloaderManagerNew.addDownloadStateListener(this);
        updateOffliningState(downloaderManagerNew.getCurrentDownloadState());
    }

    /**
     * Both make-list events lead to the same re-query, so the handler does not need to know which
     * one arrived; other event ids are ignored.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_ID_USER_MAKE_LIST_EMPTY:
            case FMBus.BUS_ID_USER_MAKE_LIST_NOT_EMPTY:
                requestWhetherHasMake();
                break;
        }
    }

    @Override
    public void onStateChange(int state) {
        // The state is passed on unchanged; the switch to the UI thread happens inside
        // updateOffliningState.
        updateOffliningState(state);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloaderManagerNew.removeDownloadStateListener(this);
        FMBus.getInstance().unregister(this);
    }

    /**
     * Posts to the UI thread so it can be called from the download manager's callback. Any state
     * other than 0, 1 or 2 leaves the views as they are. For example, 1 stops the animation but
     * keeps indicator and text shown, while 2 hides both without touching the loading flag, which
     * a later 0 or 1 sets again.
     */
    private void updateOffliningState(final int state) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 0: animate the indicator, 1: show it still, 2: hide it
                switch (state) {
                    case 0:
                        loadingProgressBar.setLoading(true);
                        setOffliningStateVisibility(true);
                        break;
                    case 1:
                        loadingProgressBar.setLoading(false);
                        setOffliningStateVisibility(true);
                        break;
                    case 2:
                        setOffliningStateVisibility(false);
                        break;
                }
            }
        });
    }

    /**
     * Toggles indicator and text together so they never disagree. When called from
     * updateOffliningState it is already on the UI thread, and runOnUiThread then runs the
     * Runnable immediately instead of queueing it.
     */
    private void setOffliningStateVisibility(final boolean visible) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    tvIsOfflining.setVisibility(View.VISIBLE);
                } else {
                    loadingProgressBar.setVisibility(View.GONE);
                    tvIsOfflining.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored. Offline, favourites, loved artists and settings also
        // record an event; the order of launch and recording differs per case but both run
        // synchronously.
        switch (v.getId()) {
            case R.id.llOffline :
                UIUtils.startMyOfflineActivity(getActivity(), false, true);
                StaticsUtils.recordEvent(getActivity(), "MyOfflineEntry");
                break;

            case R.id.llFav :
                // The 0 and false are passed through unchanged to the favourites launcher.
                UIUtils.startMyFavActivity(getActivity(), 0, false);
                StaticsUtils.recordEvent(getActivity(), "MyCollectionEntry");
                break;

            case R.id.llShare :
                intentToShareProgramme();
                break;

            case R.id.llLoveArtist :
                StaticsUtils.recordEvent(getActivity(), "MyFavArtistEntry");
                UIUtils.startMyLoveArtistActivity(getActivity(), false);
                break;

            case R.id.llFollowEditor :
                UIUtils.startMyFollowEditor(getActivity());
                break;

            case R.id.llBan :
                UIUtils.startMyBanSongsActivity(getActivity(), false);
                break;

            case R.id.llSettings:
                UIUtils.startSettingActivity(getActivity());
                StaticsUtils.recordEvent(getContext(), "My_set_click");
                break;

            case R.id.llExitApp:
                UIUtils.quitApp(getActivity());
                break;
        }
    }

    /**
     * Builds a SimpleProgramme that describes the current playback list for the shared-songs page.
     * Id and length come from ServiceUtils, while cover, collected flag and creator name come from
     * PlaybackListManager. The title is a fixed string resource and type a fixed 12.
     */
    private void intentToShareProgramme() {
        PlaybackListManager playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        SimpleProgramme simpleProgramme = new SimpleProgramme();
        simpleProgramme.id = ServiceUtils.getPlayListId();
        simpleProgramme.title = getActivity().getString(R.string.programme_detail_share);
        simpleProgramme.songsCount = ServiceUtils.getPlayListLength();
        simpleProgramme.cover = playbackListManager.getCover();
        simpleProgramme.type = 12;
        simpleProgramme.isCollected = playbackListManager.isCollected();
        // A new Creator is attached before its name is set, and only the name is filled in.
        simpleProgramme.creator = new Creator();
        simpleProgramme.creator.name = playbackListManager.getCreator();

        UIUtils.startMySharedSongsActivity(getActivity(), false, simpleProgramme);
    }

    private void updatePlayHistoryCount() {
    }

    private void requestWhetherHasMake() {
    }

}
