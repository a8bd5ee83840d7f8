/*
 * Hosts three child pages in a ViewPager with a title indicator and keeps the hosting
 * PlayActivity's sliding player panel in step with the page shown. The pager's page and
 * scroll-state callbacks set the panel's height and enabled state and shift the down fragment's
 * view vertically. A dispatch-touch hook turns horizontal swipes on the channel page into channel
 * actions. The channel page's more button opens a menu for the playing channel song that leads to
 * adding, album, artist, single-song, share or offline-download screens. currentPageSelected is
 * the state that the touch, scroll and panel handlers share.
 */
package com.talderex.radio.ui.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.song.Release;
import com.talderex.radio.component.CustomBottomLineIndicator;
import com.talderex.radio.component.dialog.MenuDialog;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newview.fragment.ChannelFragment;
import com.talderex.radio.newview.fragment.DailyRecommendFragment;
import com.talderex.radio.newview.utils.ChannelSongManager;
import com.talderex.radio.newview.view.ErebusViewPager;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.fragment.artist.ArtistChooseDialog;
import com.talderex.radio.ui.fragment.me.MyHomePageFragment;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.talderex.radio.ui.mediaplay.PlayFragment;
import com.talderex.radio.utils.AngleUtils;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.OfflineDialogUtil;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.slidingup.SlidingUpPanelLayout;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FragmentContainer  extends BasePlayFragment implements View.OnClickListener, PanelListener {
    /**
     * Minimum horizontal travel, in MotionEvent pixels, for an ACTION_UP to count as a swipe; a
     * shorter move leaves vpOnTouch without calling performClick.
     */
    private static final float DISTANCE_SILL=50;
    private static final int SONG_LIST_INDEX = 1;

    /**
     * Returns a new instance of FragmentContainer.
     * @param pageIndex the page index
     */
    public static FragmentContainer newInstance(int pageIndex) {
        FragmentContainer fragment = new FragmentContainer();
        Bundle bundle = new Bundle();
        // onCreate reads this key back into pageIndex, which setCurrentFragment then shows as the
        // first page.
        bundle.putInt("index", pageIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    private FragmentPagerAdapter adapter;
    private ErebusViewPager viewPager;
    private CustomBottomLineIndicator mCustomIndicator;
    private ChannelFragment channelFragment;
    private DailyRecommendFragment dailyRecommendFragment;
    private MyHomePageFragment myHomePageFragment;
    private ArrayList<String> pageTitles = new ArrayList<>();
    private ImageView mIvMessage, mIvChannelMore;
    /**
     * Stays -1 until setCurrentFragment or onPageSelected sets it; while it is -1,
     * isInterceptTouch returns false and the idle scroll state leaves the panel height alone.
     */
    private int currentPageSelected = -1;
    /**
     * Indexed by the PAGE_* constants, so its order must match pageTitles and every switch over
     * page positions.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    public static final int PAGE_CHANNEL = 0;
    public static final int PAGE_DAILY_SONG_LIST = 1;
    public static final int PAGE_ME = 2;
    private int pageIndex;
    /**
     * Coordinates of the latest ACTION_DOWN; the swipe distance at ACTION_UP is measured from
     * them.
     */
    private float lastX, lastY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments pageIndex stays 0, which is PAGE_CHANNEL.
            pageIndex = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragments must exist first, because iniComponent sizes the offscreen limit and the
        // adapter from mFragments, and setCurrentFragment needs the pager and indicator that
        // iniComponent finds.
        initFragments();
        View view = inflater.inflate(R.layout.fragment_container, container, false);
        iniComponent(view);
        setCurrentFragment(pageIndex);
        return view;
    }

    private void initFragments(){
        // onCreateView can run again when the view is recreated, so clearing keeps the list at
        // exactly three fresh pages.
        mFragments.clear();
        channelFragment = ChannelFragment.newInstance();
        dailyRecommendFragment = DailyRecommendFragment.newInstance();
        myHomePageFragment = MyHomePageFragment.newInstance();

        mFragments.add(channelFragment);
        mFragments.add(dailyRecommendFragment);
        mFragments.add(myHomePageFragment);

    }

    /**
     * 页面UI初始化
     * @param view 页面root视图
     */
    private void iniComponent(View view) {
        // Cleared for the same reason as mFragments, so the indicator never gets duplicate titles.
        pageTitles.clear();
        pageTitles.add(getString(R.string.main_action_bar_title_mhz));
        pageTitles.add(getString(R.string.main_action_bar_title_find));
        pageTitles.add(getString(R.string.main_action_bar_title_me));

        mIvMessage = view.findViewById(R.id.iv_message);
        mIvChannelMore = view.findViewById(R.id.iv_channel_more);
        mCustomIndicator = view.findViewById(R.id.csi_indicator);
        viewPager = view.findViewById(R.id.viewPager);
        // A limit equal to the page count keeps every page attached; the adapter records the
        // instances the pager shows.
        viewPager.setOffscreenPageLimit(mFragments.size());
        adapter = new FragmentContainerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        mCustomIndicator.setIndicators(pageTitles);
        mCustomIndicator.setTextMargins((int)FMApp.getFMApp().getResources().getDimension(R.dimen.margin_top_head));
        mCustomIndicator.setTextSize(20.0F);
        // Starts the indicator line on the channel page; setCurrentFragment moves it to pageIndex
        // afterwards.
        mCustomIndicator.initLineState(PAGE_CHANNEL);
        mCustomIndicator.setViewPager(viewPager);
        setListener(view);
    }

    /**
     * 设置监听
     * @param view
     */
    private void setListener(View view) {
        addViewPagerListener();
        ImageView ivSearch = view.findViewById(R.id.iv_recommend_search);
        ivSearch.setVisibility(View.INVISIBLE);
        mIvMessage.setOnClickListener(this);
        mIvChannelMore.setOnClickListener(this);
    }

    /**
     * viewPager滑动监听
     */
    private void addViewPagerListener() {
        FragmentActivity activity = getActivity();
        // Any early return here leaves the pager with no page-change listener and no
        // dispatch-touch hook, so swipes then never update currentPageSelected or the panel.
        if (!(activity instanceof PlayActivity)) { return; }
        SlidingFragment slidingFragment = ((PlayActivity) activity).getSlidingFragment();
        PlayFragment downFragment = slidingFragment.getDownFragment();
        if (downFragment == null) { return; }
        View downFragView = downFragment.getView();
        if (downFragView == null) { return; }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                setTranslationOnViewPageChange(i, v, i1);
            }

            @Override
            public void onPageSelected(int position) {
                // Records the page before anything else so that the scroll-state handler and the
                // touch hook read the new position.
                currentPageSelected = position;
                updateSlidingLayout(position);
                switch (position) {
                    case PAGE_CHANNEL:
                        JsonObject obj = new JsonObject();
                        StaticsUtils.recordEvent(getContext(), "MHzpage_view", obj);
                        mIvMessage.setVisibility(View.GONE);
                        mIvChannelMore.setVisibility(View.VISIBLE);
                        break;
                    case PAGE_DAILY_SONG_LIST:
                        ((DailyRecommendFragment) adapter.getItem(position)).sendEventMsg();
                        mIvMessage.setVisibility(View.GONE);
                        mIvChannelMore.setVisibility(View.GONE);
                        break;
                    case PAGE_ME:
                        mIvMessage.setVisibility(View.GONE);
                        mIvChannelMore.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // While the user drags, the panel is shown at full height. On idle it collapses to
                // 0 on the channel page and returns to full height on the daily page. On the third
                // page it keeps whatever height the drag or updateSlidingLayout set.
                float slidePanelHeight = getResources().getDimension(R.dimen.slide_panel_height);
                switch (i) {
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        setSlidingPanelHeight((int) slidePanelHeight);
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        switch (currentPageSelected) {
                            case PAGE_CHANNEL:
                                setSlidingPanelHeight(0);
                                break;
                            case PAGE_DAILY_SONG_LIST:
                                setSlidingPanelHeight((int) slidePanelHeight);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Every touch the pager dispatches goes through vpOnTouch first.
        viewPager.setDispatchTouchListener((view, event) -> vpOnTouch(view, event));
    }

    private void updateSlidingLayout(int position) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof PlayActivity)) { return; }
        SlidingFragment slidingFragment = ((PlayActivity) activity).getSlidingFragment();
        SlidingUpPanelLayout slidingUpPanelLayout = slidingFragment.getSlidingLayout();
        if (slidingUpPanelLayout == null) { return; }
        // The channel page turns the sliding layout off and hides the panel; every other page
        // turns it on at slide_panel_height.
        if (position == PAGE_CHANNEL) {
            slidingUpPanelLayout.setEnabled(false);
            setSlidingPanelHeight(0);
        } else {
            slidingUpPanelLayout.setEnabled(true);
            setSlidingPanelHeight((int)getResources().getDimension(R.dimen.slide_panel_height));
        }
    }

    @Override public void onPanelCollapsed() { }

    @Override public void onPanelExpanded() { }

    public void setSlidingPanelHeight(int height) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof PlayActivity)) { return; }
        SlidingFragment slidingFragment = ((PlayActivity) activity).getSlidingFragment();
        SlidingUpPanelLayout slidingUpPanelLayout = slidingFragment.getSlidingLayout();
        PlayFragment downFragment = slidingFragment.getDownFragment();
        // A nonzero height is applied only while the down fragment is visible; otherwise the panel
        // is forced to 0. For example, setSlidingPanelHeight(120) with the down fragment hidden
        // still gives 0.
        if (height != 0 && !downFragment.isHidden()) {
            slidingUpPanelLayout.setPanelHeight(height);
        } else {
            slidingUpPanelLayout.setPanelHeight(0);
        }
    }

    private void setTranslationOnViewPageChange(int position, float positionOffset, int positionOffsetPixels) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof PlayActivity)) { return; }
        SlidingFragment slidingFragment = ((PlayActivity) activity).getSlidingFragment();
        PlayFragment downFragment = slidingFragment.getDownFragment();
        View downFragView = downFragment.getView();
        if (downFragView == null) { return; }
        float slidePanelHeight = getResources().getDimension(R.dimen.slide_panel_height);
        // While scrolling away from page 0, the offset goes from 0 to 1, so the down fragment's
        // view slides from a full panel height below its place up to its place. With a panel
        // height of 120 and an offset of 0.25, it sits 90 pixels lower. From any other page it
        // stays at 0.
        if (position == PAGE_CHANNEL) {
            downFragView.setTranslationY((1 - positionOffset) * slidePanelHeight);
        } else {
            downFragView.setTranslationY(0);
        }
        LogUtils.d("position===>" + position + "==positionOffset===>" + positionOffset + "==positionOffsetPixels===>" + positionOffsetPixels);
    }

    /**
     * 频道页横向滑动手势处理，返回是否拦截
     */
    private boolean vpOnTouch(View view, MotionEvent event){
        boolean consume = false;
        float currX = event.getX();
        float currY = event.getY();
        // Distances are computed for every action but only mean something at ACTION_UP, measured
        // from the coordinates saved at ACTION_DOWN.
        float distanceX = currX - lastX;
        float distanceY = currY - lastY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // A down event is claimed only when the channel page is in mode 1, the same test
                // that ACTION_MOVE uses.
                return isInterceptTouch();
            case MotionEvent.ACTION_UP:
                double angle = AngleUtils.getAngle(distanceX, distanceY);
                if (!AngleUtils.isVerticalSlide(angle)) {
                    // For example, a release 30 pixels from the down point breaks out here:
                    // nothing is consumed and performClick is skipped.
                    if (Math.abs(distanceX) < DISTANCE_SILL) {
                        break;
                    }
                    // A rightward swipe on the channel page calls updateChannelType in mode 0 and
                    // cardClick in mode 2; in mode 1 it does nothing and is not consumed.
                    if (distanceX > 0) {
                        if (currentPageSelected == PAGE_CHANNEL) {
                            if (channelFragment.getCurrentMode() == 0) {
                                channelFragment.getChannelPresenter().updateChannelType();
                                consume = true;
                            } else if (channelFragment.getCurrentMode() == 2) {
                                channelFragment.getChannelPresenter().cardClick();
                                consume = true;
                            }
                        }
                    } else if (distanceX < 0) {
                        if (isInterceptTouch()) {
                            channelFragment.getChannelPresenter().updateChannelType();
                            consume = true;
                        }
                    }
                }
                // Reached for any release that is vertical or long enough horizontally, whether or
                // not a channel action consumed it.
                view.performClick();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are claimed for the whole gesture while the channel page is in mode 1; the
                // missing break only falls into the empty default.
                consume = isInterceptTouch();
            default:
                break;
        }
        return consume;
    }

    private boolean isInterceptTouch(){
        // True only on the channel page with the channel fragment in mode 1.
        return currentPageSelected == PAGE_CHANNEL && (channelFragment.getCurrentMode() == 1);
    }


    /**
     * Serves pages from mFragments and titles from pageTitles, so both lists must keep the same
     * length and order.
     */
    private class FragmentContainerAdapter extends FragmentPagerAdapter {

        private FragmentContainerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the FragmentManager already holds a fragment for this position, for example
            // after recreation, FragmentPagerAdapter returns that instance instead of calling
            // getItem. Storing it back keeps mFragments and the typed fields pointing at the
            // fragments actually attached.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            if (position == PAGE_CHANNEL) {
                channelFragment = (ChannelFragment) fragment;
            } else if (position == PAGE_DAILY_SONG_LIST) {
                dailyRecommendFragment = (DailyRecommendFragment) fragment;
            } else if (position == PAGE_ME) {
                myHomePageFragment = (MyHomePageFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count follows mFragments, which is always three after initFragments.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
    }

    private void setCurrentFragment(int num){
        // Set directly as well as through the pager, because the page-change listener may not be
        // attached and the touch and scroll handlers depend on this value.
        currentPageSelected = num;
        viewPager.setCurrentItem(num);
        updateSlidingLayout(num);
        mCustomIndicator.initLineState(num);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_channel:
                channelFragment.getChannelPresenter().updateChannelType();
            case R.id.iv_message:
                UIUtils.startMessageActivity(getContext());
                break;
            case R.id.iv_recommend_search:
                UIUtils.startSearchActivity(getActivity(), 1);
                StaticsUtils.recordEvent(getActivity(), "search");
                break;
            case R.id.iv_channel_more:
                showChannelMenu();
                break;
            default:
                break;
        }
    }

    private void addSongs(Songs.Song song) {
        // The batch add screen takes a list of ids, so the single song id is wrapped in a
        // one-element list.
        ArrayList<String> ids = new ArrayList<>(1);
        ids.add(song.sid);
        Context context = getContext();
        UIUtils.startBatchOperateAddActivity(context, ids);
    }

    public void delOfflineSongCache(){
        DownloaderManagerNew downloaderManager = FMApp.getFMApp().getDownloaderManagerNew();
        // Clears in-progress downloads first, then deletes completed ones; a null or empty
        // completed list skips the delete.
        downloaderManager.clearOffliningSongs();
        ArrayList<OfflineSong> components = downloaderManager.getCompletedSongs();
        if (components != null && !components.isEmpty()) {
            downloaderManager.deleteSongs(components);
        }
    }

    private void showChannelMenu() {
        // With no playing channel song, no menu opens and no click event is recorded.
        Songs.Song song = ChannelSongManager.getInstance().getPlayingChannel();
        if (song == null) {
            return;
        }
        MenuDialog menuDialog = new MenuDialog(getContext(), getMenuIds(song));
        menuDialog.setOnMenuItemClicked(new MenuDialog.OnMenuItemClicked() {
            @Override
            public void clicked(int menuId) {
                switch (menuId) {
                    case 15:
                        addSongs(song);
                        break;
                    case 11:
                        Release releaseObj = song.release;
                        // Repeats the release check from getMenuIds, so a release with a missing
                        // or empty id or ssid opens nothing.
                        if (releaseObj == null || releaseObj.id == null || releaseObj.id.isEmpty()
                                || releaseObj.ssid == null || releaseObj.ssid.isEmpty()) {
                            break;
                        }
                        String releaseId = releaseObj.id;
                        String releaseSsid = releaseObj.ssid;
                        UIUtils.startAlbumActivity(getActivity(), releaseId, releaseSsid, 4);
                        break;
                    case 7:
                        seeArtistDetail(song);
                        break;
                    case 8:
                        UIUtils.startSingleSongActivity(getActivity(), song.sid, song.ssid, 2);
                        break;
                    case 2:
                        shareSong(song);
                        break;
                    case 4:
                        // The download starts right away when the check returns true; otherwise
                        // startOfflineSong is reached only through the callback handed to the
                        // check.
                        if (OfflineUtils.checkAvailableOffline(song, getContext(), () -> {
                            startOfflineSong(song);
                        })) {
                            startOfflineSong(song);
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every item, including unknown ids, so any choice closes the menu.
                menuDialog.dismissWithAnimation();
            }
        });
        menuDialog.show();

        // The click event is recorded after the dialog is shown, tagged with the song id.
        JsonObject sObj = new JsonObject();
        sObj.addProperty("song_id", song.sid);
        StaticsUtils.recordEvent(getContext(), "MHzsong_more_click", sObj);
    }

    /**
     * 开始离线歌曲
     */
    private void startOfflineSong(Songs.Song song) {
        // The toast and the addDQSong call run only inside the callback given to checkCopyRight;
        // the toast names mobile or Wi-Fi according to the current connection.
        OfflineDialogUtil.INSTANCE.checkCopyRight(getActivity(), () -> {
            if (NetworkManager.isMobileConnected(getContext())) {
                Toaster.show(getContext().getString(R.string.using_mobile_network_download));
            } else {
                Toaster.show(getContext().getString(R.string.using_wifi_network_download));
            }
            DownloaderManagerNew downloaderManager = FMApp.getFMApp().getDownloaderManagerNew();
            downloaderManager.addDQSong(song);
        });

    }

    private List<Integer> getMenuIds(Songs.Song song) {
        List<Integer> ids = new ArrayList<>();
        // For a song whose release has a non-empty id and ssid, the list is 15, 11, 7, 8, 2, 4;
        // otherwise 11 is left out and the other five keep their order.
        ids.add(15);
        if (song != null && song.release != null && song.release.id != null
                && !song.release.id.isEmpty() && song.release.ssid != null
                && !song.release.ssid.isEmpty()) {
            ids.add(11);
        }
        ids.add(7);
        ids.add(8);
        ids.add(2);
        ids.add(4);

        return ids;
    }

    protected void seeArtistDetail(Songs.Song song) {
        if (song == null) {
            return;
        }
        // Singers are looked up in order: the singers field, then getSingersFromJson, then
        // singerJson parsed with Gson.
        List<Singer> singers = song.singers;
        if (singers == null) {
            singers = song.getSingersFromJson();
        }
        if (singers != null) {
            chooseArtist(singers);
        } else {
            String singerJson = song.singerJson;
            if (!TextUtils.isEmpty(singerJson)) {
                // A successful parse is cached back into song.singers so later lookups skip the
                // parse; a null result or an empty singerJson only shows a toast.
                List<Singer> temp = FMApp.getFMApp().getGson().fromJson(singerJson, new TypeToken<List<Singer>>(){
                }.getType());
                if (temp != null) {
                    song.singers = temp;
                    chooseArtist(song.singers);
                } else {
                    Toaster.show("艺术家信息获取失败");
                }
            } else {
                Toaster.show("艺术家信息获取失败");
            }
        }
    }

    protected void chooseArtist(List<Singer> singers) {
        // A single singer opens directly. Any other size, including an empty list, goes through
        // the chooser dialog.
        if (singers.size() == 1) {
            seeArtist(0, singers);
        } else {
            final ArtistChooseDialog dialog = new ArtistChooseDialog(getContext(), Converter.convertSingerToSimilarArtists(singers));
            dialog.setOnItemClicked(position -> {
                seeArtist(position, singers);
                dialog.dismiss();
            });
            dialog.show();
        }
    }

    protected void seeArtist(int position, List<Singer> singers) {
        // position must be a valid index into singers; a null entry or a null or empty id opens
        // nothing.
        Singer artist = singers.get(position);
        if (artist == null) {
            return;
        }
        String id = artist.id;
        if (id != null && !id.isEmpty()) {
            UIUtils.startArtistActivity(getActivity(), false, id, 4);
        }
    }

    protected void shareSong(Songs.Song song) {
        ShareDialog shareDialog = new ShareDialog(getActivity(), getShareSongData(song)
                , 3);
        shareDialog.show();
    }

    protected ShareData getShareSongData(Songs.Song song) {
        // The share data is copied field by field from the song, with the cover taken from
        // song.pictureUrl().
        ShareData shareData = new ShareData();
        shareData.sid = song.sid;
        shareData.ssid = song.ssid;
        shareData.trackCoverUrl = song.pictureUrl();
        shareData.artistName = song.artist;
        shareData.trackName = song.title;
        shareData.trackUrl = song.url;
        return shareData;
    }

    @Override
    public void onChangeToMobile() {
        super.onChangeToMobile();
        // Network changes are forwarded to the channel page only; the other two pages are not
        // told.
        channelFragment.onChangeToMobile();
    }

    @Override
    public void onChangeToWifi() {
        super.onChangeToWifi();
        channelFragment.onChangeToWifi();
    }

    @Override
    public void onChangeToOffline() {
        // Going offline is not forwarded to the channel page, unlike the mobile and Wi-Fi changes.
        super.onChangeToOffline();
    }

    public int getCurrentPageSelected() {
        return currentPageSelected;
    }
}
