/*
 * Shows a discover page of grouped song lists (SimpleProgrammes) in a sticky-header list, with a
 * header row of offline, made and favourite entries that display counts. startInitTask runs
 * InitTask, which can first post the cached file contents through mHandler for a quick display.
 * When the network is usable, it then fetches the latest lists from the API, saves them to the
 * cache and replaces the adapter contents. Header counts come from the
 * SharePreferenceForSongListCount store, whose listener refreshes the texts; GetFavProgrammeTask
 * and GetCreateProgrammeTask fetch the totals. Two broadcast receivers react to login changes and
 * to a programme's favourite flag changing, and the network hooks toggle the adapter's online
 * state.
 */
package com.talderex.radio.ui.fragment.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.apimodel.SimpleProgrammesAndAlbums;
import com.talderex.radio.manager.DownloaderManager;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.fragment.ContentFragment;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.ProgrammeRecordUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Overrides updateChannel, login, logout and the changeToWifi, changeToMobile and changeToOffline
 * hooks of BasePlayFragment; each reloads or adjusts the adapter.
 */
public class DiscoverProgrammeFragment extends BasePlayFragment {
    private final static String TAG = DiscoverProgrammeFragment.class.getSimpleName();

    /**
     * Defaults to true, so the tab logo shows until setMenuVisibility stores false the first time
     * this page becomes visible.
     */
    private static final String TAB_FIRST_VISIBLE_TO_USER = "TAB_FIRST_VISIBLE_TO_USER";
    /**
     * Both click flags default to false; a stored true tells the adapter that the user has already
     * opened that kind of item.
     */
    private static final String IS_USER_DAILY_CLICKED = "IS_USER_DAILY_CLICKED";
    private static final String IS_USER_SHARE_CLICKED = "IS_USER_SHARE_CLICKED";

    /**
     * Only the most recent load is kept here, because startInitTask cancels the previous one. The
     * fav and create tasks read this field to tell whether a load is still pending.
     */
    protected SafeAsyncTask<List<SimpleProgrammes>> mSafeInitTask;
    private StickyListHeadersListView listView;
    protected ProgressBar progressBar;
    protected TextView tvEmpty;

    private BroadcastReceiver accountChangedReceiver;

    private DiscoverProgrammeFragmentAdapter adapter;
    private NetworkManager networkManager;
    /**
     * True lets getInitData read the cache file. onProcessInitException sets it to false for a
     * single retry, and processInitData and onCreateView set it back to true.
     */
    protected boolean shouldLoadFromFile = true;

    private SharePreferenceForSongListCount sharePreferenceForSongListCount;
    private LinearLayout llMyOffline;
    private LinearLayout llMyMake;
    private LinearLayout llMyFav;

    private DownloaderManager downloaderManager;

    /**
     * Set in onCreate and cleared by getHeadView, so only the first header built hides the made
     * entry unconditionally; GetCreateProgrammeTask shows the entry again when the total is above
     * zero.
     */
    private boolean isFirstCreate = false;

    /**
     * Static, so it is shared by every instance. It is set through newInstance and again in
     * onCreate from the parent fragment, since a page the system rebuilds (after a rotation)
     * does not pass newInstance; showNewFeatureTipIfNeed and setMenuVisibility depend on it.
     */
    private static ContentFragment contentFragment;
    public static DiscoverProgrammeFragment newInstance(ContentFragment fragment) {
        contentFragment = fragment;
        return new DiscoverProgrammeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reassigns the static field from the parent fragment, so the field also points at the
        // current parent on recreated pages.
        contentFragment = (ContentFragment) getParentFragment();
        adapter = new DiscoverProgrammeFragmentAdapter(getActivity());
        downloaderManager = FMApp.getFMApp().getDownloaderManager();
        networkManager = FMApp.getFMApp().getNetworkManager();
        sharePreferenceForSongListCount = SharePreferenceForSongListCount.getInstance();
        // Flags 0, 1 and 2 map to the offline, made and favourite header entries. The count
        // argument is ignored because each check method reads its count from the store itself.
        sharePreferenceForSongListCount.setOnCountChangeListener(new SharePreferenceForSongListCount.OnCountChangeListener() {
            @Override
            public void onChanged(int flag, int count) {
                switch (flag) {
                    case 0:
                        checkOfflineSongCount();
                        break;
                    case 1:
                        checkMakeSongCount();
                        break;
                    case 2:
                        checkFavSongCount();
                        break;
                    default:
                        break;
                }
            }
        });

        // Only a logged-in user has created lists to count; otherwise the made entry stays hidden.
        if (FMApp.getFMApp().getAccountManager()
                .isLogin()) {
            new GetCreateProgrammeTask().execute();
        }
        accountChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A login fetches the created count, while a logout hides the made entry. The
                // favourite count is refetched in both cases.
                if (intent.getAction().equals("com.talderex.radio.login.state.change")) {
                    boolean isLogin = intent.getBooleanExtra("extra_is_login", false);
                    if (isLogin) {
                        new GetCreateProgrammeTask().execute();
                    } else {
                        llMyMake.setVisibility(View.GONE);
                    }
                    new GetFavProgrammeTask().execute();
                }
            }
        };
        registerAccountChangedReceiver();
        // The favourite count is fetched whatever the login state.
        new GetFavProgrammeTask().execute();

        isFirstCreate = true;
        // Registration is what lets onEventMainThread receive bus events; onDestroy unregisters.
        FMBus.getInstance().register(this);
    }

    private void registerAccountChangedReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talderex.radio.login.state.change");
        // Not exported: only this app sends the login change, as it does the update below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(accountChangedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(accountChangedReceiver, filter);
        }
    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This receiver lives from onCreate to onDestroy, whereas the update receiver is tied to
        // the view and is paired with onCreateView and onDestroyView.
        if (accountChangedReceiver != null) {
            getActivity().unregisterReceiver(accountChangedReceiver);
        }
        FMBus.getInstance().unregister(this);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.base_sticky_list, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.loading_bar);
        tvEmpty = (TextView) v.findViewById(R.id.tv_empty);
        listView = (StickyListHeadersListView) v.findViewById(android.R.id.list);
        tvEmpty.setText(R.string.empty_programme);

        // Every new view starts out able to show cached data first.
        shouldLoadFromFile = true;
        
        enableReceiver();
        showNewFeatureTipIfNeed();

        return v;
    }
    
    /**
     * Switching to the first item re-shows the tab logo if this tab has never been visible.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        if (event.eventId == FMBus.BUS_ID_SWITCH_TO_FIRST_ITEM) {
            showNewFeatureTipIfNeed();
        }
    }

    /**
     * Draws the logo on tab index 1 of the parent's tab strip for as long as the stored flag keeps
     * its default of true.
     */
    private void showNewFeatureTipIfNeed() {
        if (SharedPreferenceUtils.getBoolean(getActivity(), TAB_FIRST_VISIBLE_TO_USER, true)) {
            contentFragment.pagerSlidingTabStrip.showLogo(1);
        }
    }

    @Override
    public void onDestroyView() {
        disableReceiver();
        super.onDestroyView();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The header view takes list position 0, so position 1 is adapter index 0; the
                // same shift applies to getGroupId below.
                SimpleProgramme programme = adapter.getSimpleProgramme(position-1);
                // Maps programme.type to the playback list type passed to startProgrammeInfo: 0 to
                // 1, 1 to 13, 2 to 11, and anything else to -1. Only 1, 11 and 13 count as
                // programme playback in updateCheckedItem.
                int type = -1;
                switch (programme.type) {
                    case 0:
                        type = 1;
                        StaticsUtils.recordEvent(FMApp.getFMApp(), "programmeEntry2");
                        // Only groups 1 and 2 record an action, with codes 3 and 4; items in any
                        // other group record nothing.
                        long id1 = adapter.getGroupId(position-1);
                        if (id1 == 1 && programme != null) {
                            ProgrammeRecordUtils.recordUserActionCommon(programme.id, 3);
                        } else if (id1 == 2 && programme != null) {
                            ProgrammeRecordUtils.recordUserActionCommon(programme.id, 4);
                        }
                        break;
                    case 1:
                        type = 13;
                        if (programme != null) {
                            ProgrammeRecordUtils.recordUserActionCommon(programme.id, 7);
                        }
                        // The first daily click stores the flag and pushes it to the adapter right
                        // away; later clicks skip the write.
                        if (!isUserDailyItemClicked()) {
                            SharedPreferenceUtils.putBoolean(getActivity(), IS_USER_DAILY_CLICKED, true);
                            updateItemNewLogo();
                        }
                        break;
                    case 2:
                        type = 11;
                        if (programme != null) {
                            ProgrammeRecordUtils.recordUserActionCommon(programme.id, 10);
                        }
                        if (!isUserShareItemClicked()) {
                            SharedPreferenceUtils.putBoolean(getActivity(), IS_USER_SHARE_CLICKED, true);
                            updateItemNewLogo();
                        }
                        break;
                    default:
                        break;
                }

                UIUtils.startProgrammeInfo(getActivity(), false, false, type, programme, -1);
            }
        });
        // The header is added before the adapter is set. Building it creates llMyOffline, llMyMake
        // and llMyFav, which the check count calls below read.
        listView.addHeaderView(getHeadView(), listView, false);
        listView.setAdapter(adapter);
        //check if need show the new logo for every item: "Daily" and "Share"
        updateItemNewLogo();
        // false allows the cached file to be shown before the network result arrives.
        startInitTask(false);
        // These fill the header texts with the counts already held in the store, before any fetch
        // completes.
        checkMakeSongCount();
        checkFavSongCount();
        checkOfflineSongCount();

    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        // Runs only on the first visible call: it stores false and hides the logo, so
        // showNewFeatureTipIfNeed stops showing it.
        if (isVisibleToUser && SharedPreferenceUtils.getBoolean(getActivity(), TAB_FIRST_VISIBLE_TO_USER, true)) {
            SharedPreferenceUtils.putBoolean(getActivity(), TAB_FIRST_VISIBLE_TO_USER, false);
            contentFragment.pagerSlidingTabStrip.hideLogo(1);
        }
    }

    private View getHeadView() {
        View headView = getActivity().getLayoutInflater().inflate(R.layout.programme_info_header_for_songlist, null, false);
        llMyOffline = (LinearLayout)headView.findViewById(R.id.header_my_offline);
        llMyMake = (LinearLayout)headView.findViewById(R.id.header_my_make);
        llMyFav = (LinearLayout)headView.findViewById(R.id.header_my_fav);
        
        // hide "my make" on first create or when the user isn't logged in
        if (isFirstCreate || !FMApp.getFMApp().getAccountManager().isLogin()) {
            llMyMake.setVisibility(View.GONE);
        }
        // A header built later, after the view is recreated, shows the made entry whenever the
        // user is logged in.
        isFirstCreate = false;

        llMyOffline.findViewById(R.id.header_my_offline_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each entry passes its own index to the programme activity: 0 for offline, 1 for
                // made and 2 for favourite.
                intentToProgrammeActivity(0);
                StaticsUtils.recordEvent(getActivity(), "offlineprog");
            }
        });
        llMyMake.findViewById(R.id.header_my_make_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentToProgrammeActivity(1);
                StaticsUtils.recordEvent(getActivity(), "madeprog");
            }
        });
        llMyFav.findViewById(R.id.header_my_fav_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentToProgrammeActivity(2);
                StaticsUtils.recordEvent(getActivity(), "favedprog");
            }
        });

        return headView;
    }

    private void intentToProgrammeActivity(int position) {
        UIUtils.startProgrammeActivity(getActivity(), position);
    }
    
    /**
     * Called on a change to wifi; it enables the favourite and made texts. changeToOffline calls
     * the method below, which disables them. The offline entry is never touched.
     */
    private void showHeaderWhenNoNetwork() {
        llMyFav.findViewById(R.id.header_my_fav_tv).setEnabled(true);
        llMyMake.findViewById(R.id.header_my_make_tv).setEnabled(true);
    }

    private void hideHeaderWhenHasNetwork() {
        llMyFav.findViewById(R.id.header_my_fav_tv).setEnabled(false);
        llMyMake.findViewById(R.id.header_my_make_tv).setEnabled(false);
    }

    @Override
    public void updateChannel(int playbackListType, int playbackListId, String title) {
        updateCheckedItem(playbackListType, playbackListId);
    }

    @Override
    public void login() {
        startInitTask(true);
    }

    @Override
    public void logout() {
        startInitTask(true);
    }

    @Override
    public void changeToWifi() {
        // need to start request when the adapter is empty.
        if (adapter.getCount() == 0) {
            startInitTask(true);
        } else {
            adapter.setIsOnline(true);
        }
        showHeaderWhenNoNetwork();
    }

    @Override
    public void changeToMobile() {
        // On mobile data, lists go online only if the user allows playback on mobile; otherwise
        // the adapter is marked offline.
        boolean mobileAllow = networkManager.getPlayOnMobile();
        if (mobileAllow) {
            // need to start request when the adapter is empty.
            if (adapter.getCount() == 0) {
                startInitTask(true);
            }
            adapter.setIsOnline(true);
        } else {
            adapter.setIsOnline(false);
        }
    }

    @Override
    public void changeToOffline() {
        adapter.setIsOnline(false);
        hideHeaderWhenHasNetwork();
    }

    /**
     * Checks the first adapter item whose id equals playlistId, but only for programme playback
     * types. When the loop runs to the end, i equals the count; for example, 5 items and no match
     * give i = 5, and the check is cleared with -1.
     */
    private void updateCheckedItem(int type, int playlistId) {
        if (type == 1
                || type == 11
                || type == 13) {
            int i = 0;
            for (i = 0; i < adapter.getCount(); i++) {
                SimpleProgramme programme = adapter.getSimpleProgramme(i);
                if (programme.id == playlistId) {
                    adapter.setCheckedItem(i);
                    break;
                }
            }

            if (i == adapter.getCount()) {
                adapter.setCheckedItem(-1);
            }
        } else {
            adapter.setCheckedItem(-1);
        }
    }

    /**
     * Registered in onCreateView and unregistered in disableReceiver from onDestroyView, so
     * updates arrive only while the list exists.
     */
    private void enableReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talderex.radio.action.update_programme");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    private void disableReceiver() {
        getActivity().unregisterReceiver(receiver);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.talderex.radio.action.update_programme")) {
                // sid is the programme id, defaulting to -1, and isFav is its new collected state.
                int sid = intent.getIntExtra("com.talderex.radio.extra_key", -1);
                boolean isFav = intent.getBooleanExtra("com.talderex.radio.extra_key_1", false);
                List<SimpleProgrammes> programmeses = adapter.getAllItems();
                // With nothing loaded there is nothing to update or save.
                if (programmeses == null || programmeses.size() <= 0) {
                    return;
                }
                // The label stops both loops at the first matching id. SaveTask then rewrites the
                // cache from the adapter on a worker thread, so a reopened page shows the new
                // flag.
                loop : for (SimpleProgrammes programmeses1 : programmeses) {
                    for (SimpleProgramme programme : programmeses1.programmes) {
                        if (programme.id == sid) {
                            programme.isCollected = isFav;
                            new SaveTask().execute();
                            break loop;
                        }
                    }
                }
                return;
            }
        }
    };
    
    private boolean isUserDailyItemClicked() {
        return SharedPreferenceUtils.getBoolean(getActivity(), IS_USER_DAILY_CLICKED, false);
    }
    
    private boolean isUserShareItemClicked() {
        return SharedPreferenceUtils.getBoolean(getActivity(), IS_USER_SHARE_CLICKED, false);
    }
    
    /**
     * Copies both stored click flags into the adapter fields and redraws, so items already clicked
     * lose their new logo.
     */
    private void updateItemNewLogo() {
        if (adapter != null) {
            adapter.isUserDailyClicked = isUserDailyItemClicked();
            adapter.isUserShareClicked = isUserShareItemClicked();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty adapter shows the empty text. Otherwise the list is shown and its checked item is
     * synced with the playlist the service is playing.
     */
    private void updateListView() {
        if (adapter == null || adapter.getCount() == 0) {
            showEmptyView();
        } else if (adapter != null) {
            showListView();
            int playlistId = ServiceUtils.getPlayListId();
            int type = ServiceUtils.getPlaybackListType();
            updateCheckedItem(type, playlistId);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @return return true if we do not want to process this exception
     */
    protected boolean onProcessInitException(final Exception e) {
        // A JsonSyntaxException triggers one reload, and a reload skips the cache.
        // shouldLoadFromFile stays false until processInitData resets it, so a second such error
        // before then is reported. The fav and create tasks route their errors here too.
        if (e instanceof JsonSyntaxException && shouldLoadFromFile) {
            shouldLoadFromFile = false;
            startInitTask(true);
            return true;
        }
        return false;
    }

    /**
     * Returns null when the cache is skipped or holds nothing, so the caller falls through to the
     * network.
     */
    private List<SimpleProgrammes> getInitData() throws JsonSyntaxException {
        List<SimpleProgrammes> ret = null;
        if (shouldLoadFromFile) {
            SimpleProgrammesAndAlbums saved = FileUtils.getProgrammeFromFile(getActivity());
            ret = saved != null ? saved.songlists : null;
        }
        return ret;
    }

    /**
     * Runs on the worker thread; every successful fetch overwrites the cache before the list is
     * returned.
     */
    private List<SimpleProgrammes> getLatestData() throws IOException, ApiError {
        List<SimpleProgrammes> ret;
        ret = FMApp.getFMApp().getFmApi().getHotAndGuessProgrammeListWithPrivateSongList();

        saveProgramme(ret);
        return ret;
    }

    /**
     * reload true skips the cache. The old task is cancelled, and because InitTask.onFinally
     * clears the field only while it still refers to itself, a late finish cannot null out the new
     * task.
     */
    private void startInitTask(boolean reload) {
        if (mSafeInitTask != null) {
            mSafeInitTask.cancel(true);
        }
        mSafeInitTask = new InitTask(reload);
        mSafeInitTask.execute();
    }

    /**
     * The adapter is cleared first, so a null list leaves it empty. The online state is taken from
     * the network manager each time.
     */
    private void processInitData(final List<SimpleProgrammes> programmes) {
        if (adapter != null) {
            adapter.clear();
            if (programmes != null) {
                adapter.addAll(programmes);
            }
        }
        shouldLoadFromFile = true;
        boolean canPlayOnline = networkManager.canPlayOnline(getActivity());
        adapter.setIsOnline(canPlayOnline);
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
    }

    private void showProgress() {
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        listView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    private void checkOfflineSongCount() {
        if (isAdded()) {
            TextView tv = (TextView)llMyOffline.findViewById(R.id.header_my_offline_tv);
            int offline = sharePreferenceForSongListCount.getCountOffline();
            tv.setText(getString(R.string.my_offline_num, offline));
        }
    }

    private void checkFavSongCount() {
        if (isAdded()) {
            TextView tv = (TextView)llMyFav.findViewById(R.id.header_my_fav_tv);
            int fav = sharePreferenceForSongListCount.getCountFav();
            tv.setText(getString(R.string.my_fav_num, fav));
        }
    }

    private void checkMakeSongCount() {
        if (isAdded()) {
            TextView tv = (TextView)llMyMake.findViewById(R.id.header_my_make_tv);
            int make = sharePreferenceForSongListCount.getCountMake();
            tv.setText(getString(R.string.my_make_num, make));
        }
    }

    /**
     * A cached list is shown through mHandler, then network data, when available, replaces it in
     * onSuccess. For example, offline with a cache leaves hasUpdate true, so the cached rows stay
     * and onSuccess is skipped.
     */
    private class InitTask extends SafeAsyncTask<List<SimpleProgrammes>> {
        private final boolean reload;
        private boolean hasUpdate;

        public InitTask(boolean reload) {
            this.reload = reload;
        }

        @Override
        protected void onPreExecute() throws Exception {
            showProgress();
        }

        @Override
        public List<SimpleProgrammes> call() throws Exception {
            List<SimpleProgrammes> result = null;
            if (!reload) {
                List<SimpleProgrammes> simpleProgrammes = getInitData();
                if (simpleProgrammes != null && simpleProgrammes.size() > 0) {
                    // call runs off the main thread, so the cached list reaches the adapter
                    // through mHandler, with what set to 0.
                    Message msg = mHandler.obtainMessage(0, simpleProgrammes);
                    mHandler.sendMessage(msg);
                    // Once cached data has been shown, onSuccess and onFinally leave the view
                    // alone unless the network list below replaces it.
                    hasUpdate = true;
                }
            }
            // we only fetch new data when we can use network.
            if (networkManager.canPlayOnline(getActivity())) {
                result = getLatestData();
                // A network result was fetched, so onSuccess and onFinally must apply it over the
                // cached rows.
                hasUpdate = false;
            }
            return result;
        }

        @Override
        protected void onSuccess(List<SimpleProgrammes> simpleProgrammes) throws Exception {
            if (!hasUpdate) {
                processInitData(simpleProgrammes);
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // A handled JSON error has already started a reload, so it is not reported to the
            // user.
            if (!onProcessInitException(e)) {
                e.printStackTrace();
                ErrorHandler.handleException(getActivity(), e);
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            if (!hasUpdate) {
                updateListView();
            }
            if (mSafeInitTask == this) {
                mSafeInitTask = null;
            }
        }

    }

    /**
     * Created without a Looper argument, so it uses the looper of the thread that builds the
     * fragment. Its only messages carry the cached list from InitTask.call.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<SimpleProgrammes> simpleProgrammes = (List<SimpleProgrammes>) msg.obj;
            processInitData(simpleProgrammes);
            updateListView();
        }
    };

    /**
     * Asks for the first page of 10 collected programmes only to read the total, and passes that
     * total to the shared count store.
     */
    private class GetFavProgrammeTask extends SafeAsyncTask<SimpleProgrammes> {

        @Override
        protected void onPreExecute() throws Exception {
            // Run from onCreate too, before onCreateView has made the list.
            if (listView != null) {
                showProgress();
            }
        }

        @Override
        public SimpleProgrammes call() throws Exception {
            return FMApp.getFMApp().getFmApi().getCollectProgramme(0, 10);
        }

        @Override
        protected void onSuccess(SimpleProgrammes simpleProgrammes) throws Exception {
            // The total is stored in the shared count store, which checkFavSongCount reads.
            sharePreferenceForSongListCount.setCountFav(simpleProgrammes.total);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            if (!onProcessInitException(e)) {
                e.printStackTrace();
                ErrorHandler.handleException(getActivity(), e);
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Refreshes only when no load is pending or the adapter already has rows, so an empty
            // view does not replace the progress shown by a running InitTask.
            if (listView != null && (mSafeInitTask == null || adapter.getCount() > 0)) {
                updateListView();
            }
        }
    }

    private class GetCreateProgrammeTask extends SafeAsyncTask<ProgrammeCreations> {

        @Override
        protected void onPreExecute() throws Exception {
            // Run from onCreate too, before onCreateView has made the list.
            if (listView != null) {
                showProgress();
            }
        }

        @Override
        public ProgrammeCreations call() throws Exception {
            // Fetches the first page of 10 created programmes; only its total is used.
            return FMApp.getFMApp().getFmApi().getCreations(0, 10);
        }

        @Override
        protected void onSuccess(ProgrammeCreations programmeCreations) throws Exception {
            // The made entry is visible only when the user has created at least one list.
            if (programmeCreations.total > 0) {
                llMyMake.setVisibility(View.VISIBLE);
            } else {
                llMyMake.setVisibility(View.GONE);
            }
            sharePreferenceForSongListCount.setCountMake(programmeCreations.total);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            if (!onProcessInitException(e)) {
                e.printStackTrace();
                ErrorHandler.handleException(getActivity(), e);
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Uses the same pending-load rule as GetFavProgrammeTask.onFinally.
            if (listView != null && (mSafeInitTask == null || adapter.getCount() > 0)) {
                updateListView();
            }
        }
    }

    /**
     * The cache file holds song lists and albums; this page keeps only the song lists in it.
     */
    private void saveProgramme(List<SimpleProgrammes> programmes) {
        // The albums field is left unset and only the song lists are written.
        SimpleProgrammesAndAlbums data = new SimpleProgrammesAndAlbums();
        data.songlists = programmes;
        FileUtils.saveProgramme(getActivity(), data);
    }

    /**
     * Writes the adapter's current items to the cache on a worker thread after the update receiver
     * changes a collected flag.
     */
    private class SaveTask extends SafeAsyncTask<Void> {
        @Override
        public Void call() throws Exception {
            List<SimpleProgrammes> simpleProgrammes = adapter.getAllItems();
            saveProgramme(simpleProgrammes);
            return null;
        }
    }
}
