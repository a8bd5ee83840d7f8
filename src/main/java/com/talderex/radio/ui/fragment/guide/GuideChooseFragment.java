/*
 * Runs an onboarding screen where the user picks favourite artists from a grid of guesses or from
 * search results. Picks are kept in the shared GuideArtistManager singleton. On creation the
 * fragment binds its views and registers for count changes. It then asks for six guessed artists
 * and for up to five artists the user already likes. Tapping a grid cell flies the artist's round
 * icon to the selected-artist icon, adds the artist to the manager and asks for one guess to
 * refill that cell. Count changes refresh the icon, badge and skip label, and at five picks a
 * finish overlay fades in; each exit path starts playback or closes the host activity.
 */
package com.talderex.radio.ui.fragment.guide;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.artist.SimilarArtists;
import com.talderex.radio.apimodel.search.artist.GuessArtist;
import com.talderex.radio.apimodel.search.artist.Items;
import com.talderex.radio.apimodel.search.artist.SearchArtist;
import com.talderex.radio.apimodel.userlikedartist.UserLikedArtist;
import com.talderex.radio.component.guide.GuideArtistView;
import com.talderex.radio.component.guide.GuideArtistViewCell;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.GuideActivity;
import com.talderex.radio.utils.BlurUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.ShoppingCartAnimationUtil;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own buttons through onClick and to selection changes through the manager
 * callback, so both paths end up redrawing the same selected-artist views.
 */
public class GuideChooseFragment extends Fragment implements View.OnClickListener,
        GuideArtistManager.OnArtistChangeListener {

    private GuideArtistView guideArtistView;

    private SearchArtistTask searchArtistTask;
    private GuessUserLikedArtistTask guessUserLikedArtistTask;
    private GetUserLikedArtistTask getUserLikedArtistTask;
    /**
     * Built from the runtime class name, so a subclass would log under its own name.
     */
    private String TAG = getClass().getName();

    private TextView tvSkip;
    private ImageView ivClose;
    private FrameLayout flRootView;

    private TextView tvChangeArtist;
    private EditText etSearch;
    private ImageView ivClearSearch;
    private TextView tvSearchArtist;
    private TextView tvSelectedArtistIndicator;
    private TextView tvSearchCancel;
    private ImageView ivSelectedArtist;
    private LinearLayout llSearchPanel;
    private TextView tvStartMhz;
    private FrameLayout rlAnimationContainer;
    /**
     * Process-wide singleton whose selection list outlives this fragment; this fragment registers
     * in iniComponent and unregisters in onDestroy.
     */
    private GuideArtistManager guideArtistManager;
    /**
     * Child fragment declared in the layout and found by id; it receives search results and is
     * cleared when search is cancelled.
     */
    private GuideArtistViewPagerFragment guideArtistViewPagerFragment;

    public GuideChooseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide_choose, container, false);
        // Views must be bound before the guess task is created, because its onSuccess writes
        // straight into guideArtistView.
        iniComponent(rootView);
        // Position -1 asks for a whole-grid refresh of six artists rather than the replacement of
        // one cell.
        guessUserLikedArtist(6, -1);
        return rootView;
    }

    private void iniComponent(View rootView) {
        guideArtistManager = GuideArtistManager.getInstance();
        tvSkip = (TextView)rootView.findViewById(R.id.tvSkip);
        ivClose = (ImageView)rootView.findViewById(R.id.ivClose);
        flRootView = (FrameLayout)rootView.findViewById(R.id.flRootView);
        guideArtistView = (GuideArtistView)rootView.findViewById(R.id.guideArtistView);
        llSearchPanel = (LinearLayout)rootView.findViewById(R.id.llSearchPanel);
        tvChangeArtist = (TextView)rootView.findViewById(R.id.tvChangeArtist);
        ivSelectedArtist = (ImageView)rootView.findViewById(R.id.ivSelectedArtist);
        tvSelectedArtistIndicator =
                (TextView)rootView.findViewById(R.id.tvSelectedArtistIndicator);
        etSearch = (EditText)rootView.findViewById(R.id.etSearch);
        ivClearSearch = (ImageView)rootView.findViewById(R.id.ivClearSearch);
        tvSearchArtist = (TextView)rootView.findViewById(R.id.tvSearchArtist);
        tvSearchCancel = (TextView)rootView.findViewById(R.id.tvSearchCancel);
        tvStartMhz = (TextView)rootView.findViewById(R.id.tvStartMhz);
        rlAnimationContainer = (FrameLayout)rootView.findViewById(R.id.rlAnimationContainer);
        guideArtistViewPagerFragment = (GuideArtistViewPagerFragment)getChildFragmentManager()
                .findFragmentById(R.id.guideArtistViewPagerFragment);

        tvSkip.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvSearchArtist.setOnClickListener(this);
        tvSearchCancel.setOnClickListener(this);
        ivClearSearch.setOnClickListener(this);
        tvChangeArtist.setOnClickListener(this);
        ivSelectedArtist.setOnClickListener(this);

        // With no arguments neither start event is recorded; with show_close_button true the close
        // icon takes the place of the skip label.
        Bundle arguments = getArguments();
        if (arguments != null) {
            boolean showCloseBtn = arguments.getBoolean("show_close_button", false);
            if (showCloseBtn) {
                ivClose.setVisibility(View.VISIBLE);
                tvSkip.setVisibility(View.GONE);
                // 引导(点击进入)
                StaticsUtils.recordEvent(getActivity(), "UserGuideStartByClick");
            } else {
                // 引导(自动出现)
                StaticsUtils.recordEvent(getActivity(), "UserGuideStart");

            }
        }

        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is consumed, so the matching key-up falls through and
                // returns false; Enter on an empty field is still consumed but starts no search.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    String key = etSearch.getText().toString();
                    if (!TextUtils.isEmpty(key)) {
                        search(key);
                    }
                    return true;
                }
                return false;
            }
        });

        guideArtistView.setOnArtistClickListener(new GuideArtistView.OnArtistClickListener() {
            @Override
            public void onClick(int position) {

                StaticsUtils.recordEvent(getActivity(), "UserGuideLikeFromGuess");

                // Blocks further taps until the fly animation finishes, so one artist cannot be
                // added twice; onAnimationEnded turns the grid back on.
                guideArtistView.setEnable(false);

                Items artist = guideArtistView.getArtist(position);

                GuideArtistViewCell guideArtistViewCell = guideArtistView
                        .getGuideArtistViewByPosition(position);

                // When no cell view exists for the position, nothing is animated or added and no
                // replacement guess is requested.
                if (guideArtistViewCell != null) {

                    // start circle animation
                    final Bitmap roundBitmap = ImageUtils
                            .getCircleBitmap(guideArtistViewCell.getArtistIconDrawable());
                    ShoppingCartAnimationUtil shoppingCartAnimationUtil = new ShoppingCartAnimationUtil(
                            getActivity(), flRootView, roundBitmap);

                    final Items mArtist = artist;
                    shoppingCartAnimationUtil
                            .setOnAnimationEndListener(new ShoppingCartAnimationUtil.OnAnimationEndListener() {
                                @Override
                                public void onAnimationEnded() {

                                    // A null artist adds nothing, but the grid is still re-enabled
                                    // below.
                                    if (mArtist != null) {
                                        // add selected
                                        GuideUserSelectedArtist guideUserSelectedArtist =
                                                new GuideUserSelectedArtist();
                                        guideUserSelectedArtist.id = mArtist.getId();
                                        guideUserSelectedArtist.bitmap = roundBitmap;
                                        guideUserSelectedArtist.artistName = mArtist.getName();
                                        guideUserSelectedArtist.avatar = mArtist.getAvatar();
                                        guideUserSelectedArtist.channel = mArtist.getChannel();

                                        guideArtistManager.addArtist(guideUserSelectedArtist);
                                    }
                                    guideArtistView.setEnable(true);
                                }
                            });
                    // The animation runs from the tapped cell toward ivSelectedArtist, inside
                    // flRootView.
                    shoppingCartAnimationUtil.startAnim(guideArtistViewCell, ivSelectedArtist);

                    // The one-artist refill starts right away, alongside the animation, and
                    // targets the tapped position; it does not cancel an earlier guess still
                    // running.
                    guessUserLikedArtist(1, position);
                }

            }
        });

        // Registered only after every view is bound, because the callback touches tvSkip,
        // ivSelectedArtist and rlAnimationContainer.
        guideArtistManager.registerArtistChangeListener(this);

        // The singleton may already hold picks, so the icon, badge and skip label are drawn from
        // it before any network result arrives.
        updateSelectedArtists();
        updateSkipButton();

        // Asks for the five artists the user already likes; its result replaces the current
        // selection.
        startGetUserLikedArtistTask(5);
    }

    @Override
    public void onArtistCountChange(int totalCount) {
        updateSelectedArtists();
        updateSkipButton();
        checkUserSelectedArtistCount();
        if (totalCount < 5) {
            if (rlAnimationContainer.getVisibility() == View.VISIBLE) {
                removeViewFromAnimationContainer();
            }
        }
    }

    /**
     * The last list entry counts as the most recent pick. Its bitmap is used when it came from a
     * tap animation; otherwise, as for liked artists fetched with a null bitmap, its avatar is
     * loaded as a circle.
     */
    private void updateSelectedArtists() {
        List<GuideUserSelectedArtist> guideUserSelectedArtists = guideArtistManager
                .getGuideUserSelectedArtists();

        int size = guideUserSelectedArtists.size();
        if (size > 0) {
            Bitmap bitmap = guideUserSelectedArtists.get(size - 1).bitmap;
            if (bitmap != null) {
                ivSelectedArtist.setImageBitmap(bitmap);
            } else {
                ImageUtils.displayCircleImage(getActivity(),
                        guideUserSelectedArtists.get(size - 1).avatar,
                        ivSelectedArtist, R.drawable.ic_guide_default_artist);
            }
        } else if (size == 0) {
            ivSelectedArtist.setImageResource(R.drawable.ic_guide_default_artist_small);
        }

        // The badge shows the count and is hidden at zero but keeps its layout space.
        tvSelectedArtistIndicator.setVisibility(size == 0 ? View.INVISIBLE : View.VISIBLE);
        tvSelectedArtistIndicator.setText(String.valueOf(size));
    }

    /**
     * The label names the most recent pick, which is also the artist whose channel playChannel
     * uses.
     */
    private void updateSkipButton() {
        List<GuideUserSelectedArtist> guideUserSelectedArtists = guideArtistManager
                .getGuideUserSelectedArtists();
        int size = guideUserSelectedArtists.size();
        if (size == 0) {
            tvSkip.setText("跳过，直接去听歌");
        } else {
            String artistName = guideUserSelectedArtists.get(size - 1).artistName;
            tvSkip.setText("开始收听从" + artistName + "出发的音乐");
        }
    }

    /**
     * Fades the finish overlay in from alpha 0 to 1 over 1000 ms. The container becomes visible
     * when the fade starts, so no earlier frame shows it opaque.
     */
    public void checkUserSelectedArtistCount() {
        if (guideArtistManager.getGuideUserSelectedArtists().size() >= 5) {

            // New views are added only when the count is exactly five; with more the fade runs on
            // whatever the container already holds.
            addViewToAnimationContainer(guideArtistManager.getGuideUserSelectedArtists());

            AlphaAnimation courtainAnimation = new AlphaAnimation(0, 1);
            courtainAnimation.setDuration(1000);
            courtainAnimation.setFillAfter(true);

            courtainAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    rlAnimationContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Visibility is already VISIBLE and the fade has reached full alpha, so
                    // clearing the animation leaves the overlay fully shown.
                    rlAnimationContainer.clearAnimation();
                }
            });

            rlAnimationContainer.startAnimation(courtainAnimation);

        }
    }

    /**
     * Drops both the floating icons and the finish panel; INVISIBLE keeps the container's layout
     * space.
     */
    private void removeViewFromAnimationContainer() {
        rlAnimationContainer.removeAllViews();
        rlAnimationContainer.setVisibility(View.INVISIBLE);
    }

    private void addViewToAnimationContainer(List<GuideUserSelectedArtist> selectedArtists) {
        // Icons are added before the finish panel, so the panel is drawn above them in the
        // container.
        if (selectedArtists != null && selectedArtists.size() == 5) {
            addSelectedArtistImageViews();
            addGuideChooseFinishView();
        }
    }

    private void addGuideChooseFinishView() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Inflated with no parent, so the root's XML layout params are not applied; lp is set on
        // it below instead.
        View rootView = getActivity().getLayoutInflater().inflate(
                R.layout.layout_guide_choose_finish, null);
        TextView tvModifySelectedArtist = (TextView)rootView
                .findViewById(R.id.tvModifySelectedArtist);
        final TextView tvStartPersonalMhz = (TextView)rootView
                .findViewById(R.id.tvStartPersonalMhz);
        ImageView ivClose = (ImageView)rootView.findViewById(R.id.ivCloseInFinishLayout);

        // These buttons go through this fragment's onClick, where the overlay's close icon shares
        // a case with the main close icon.
        ivClose.setOnClickListener(this);
        tvModifySelectedArtist.setOnClickListener(this);
        tvStartPersonalMhz.setOnClickListener(this);

        rootView.setLayoutParams(lp);

        rlAnimationContainer.addView(rootView);

        // Started straight after the panel is added, so both buttons slide as the overlay fades
        // in.
        startButtonFloatingAnimation(tvModifySelectedArtist,
                tvStartPersonalMhz);
    }

    private void startButtonFloatingAnimation(TextView tvModifySelectedArtist,
            TextView tvStartPersonalMhz) {
        // 浮动
        tvModifySelectedArtist.animate().translationY(-620).setDuration(1500).start();
        tvStartPersonalMhz.animate().translationY(-520).setDuration(1500).start();
    }

    private void addSelectedArtistImageViews() {

        // Window coordinates include the status bar, so its height is subtracted to get the top
        // margin. For example, an icon at window y 1800 with a 60 px bar gets a margin of 1740.
        int location[] = new int[2];
        ivSelectedArtist.getLocationInWindow(location);
        int startY = location[1];
        int startX = location[0];
        startY = startY - MiscUtils.getStatusBarHeight();

        // One shared params object, so every icon starts stacked exactly over ivSelectedArtist at
        // its size.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ivSelectedArtist.getWidth(),
                ivSelectedArtist.getHeight());
        lp.setMargins(startX, startY, 0, 0);

        List<ImageView> imageViews = new ArrayList<ImageView>();

        int size = guideArtistManager.getGuideUserSelectedArtists().size();

        // The loop size comes from the manager, but the fan-out animation below runs only when
        // there are exactly five icons.
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.ic_guide_default_artist);
            GuideUserSelectedArtist guideUserSelectedArtist = guideArtistManager
                    .getGuideUserSelectedArtists().get(i);

            // A null entry keeps the large default image; a non-null entry shows its tap-time
            // bitmap or a circle-loaded avatar.
            if (guideUserSelectedArtist != null) {
                imageView.setImageResource(R.drawable.ic_guide_default_artist_small);
                Bitmap bitmap = guideUserSelectedArtist.bitmap;
                if (bitmap == null) {
                    ImageUtils
                            .displayCircleImage(getActivity(), guideUserSelectedArtist.avatar,
                                    imageView, R.drawable.ic_guide_default_artist);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
            
            imageViews.add(imageView);
            rlAnimationContainer.addView(imageView, lp);
        }
        startImageViewListFloatingAnimation(imageViews);
    }

    // 图片浮动
    private void startImageViewListFloatingAnimation(List<ImageView> imageViews) {
        // Fans the five stacked icons into a row: x offsets -300, -150, 0, 150 and 300 px, each
        // rising 600 px over 1500 ms.
        if (imageViews != null && imageViews.size() == 5) {
            imageViews.get(0).animate().translationX(-300).translationY(-600).setDuration(1500)
                    .start();
            imageViews.get(1).animate().translationX(-150).translationY(-600).setDuration(1500)
                    .start();
            imageViews.get(2).animate().translationX(0).translationY(-600).setDuration(1500).start();
            imageViews.get(3).animate().translationX(150).translationY(-600).setDuration(1500)
                    .start();
            imageViews.get(4).animate().translationX(300).translationY(-600).setDuration(1500)
                    .start();
            
        }
    }

    private void search(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Passes the key with a count of 18; the search task replaces any search still
            // running.
            startSearchArtistTask(key, 18);
        }
    }

    /**
     * With no picks the fixed "-10" channel is played. With picks the newest artist's channel is
     * used, and an empty channel starts no playback. The host activity finishes in every case.
     */
    private void playChannel() {
        List<GuideUserSelectedArtist> guideUserSelectedArtists = guideArtistManager
                .getGuideUserSelectedArtists();
        String channelId;
        int size = guideUserSelectedArtists.size();
        if (size == 0) {
            channelId = "-10";
            gotoPlayActivity("http://douban.fm/?cid=" + channelId);
        } else {
            channelId = guideUserSelectedArtists.get(size - 1).channel;
            if (!TextUtils.isEmpty(channelId)) {
                gotoPlayActivity("http://douban.fm/?cid=" + channelId);
            }
        }
        getActivity().finish();
    }

    /**
     * A parse failure is swallowed, leaving data null, and startPlayActivity is still called with
     * it.
     */
    private void gotoPlayActivity(String url) {
        Uri data = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                data = Uri.parse(url);
            } catch (Exception e) {
            }
        }
        UIUtils.startPlayActivity(getActivity(), data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both close icons leave through the same path; only tvStartPersonalMhz also marks the
        // guide as no longer needed.
        switch (id) {
            case R.id.ivClose:
            case R.id.ivCloseInFinishLayout:

                // 引导(退出)
                StaticsUtils.recordEvent(getActivity(), "UserGuideQuit");

                // The account refresh is requested before the activity finishes, and only when
                // exactly five artists are picked.
                checkUserInfo();
                getActivity().finish();
                break;
            // 未选歌手时收听 cid=-10 的频道
            case R.id.tvSkip:
                playChannel();
                break;
            case R.id.tvSearchArtist:

                // 引导(搜索)
                StaticsUtils.recordEvent(getActivity(), "UserGuideSearch");

                // Search mode swaps the change and search buttons for the search panel.
                llSearchPanel.setVisibility(View.VISIBLE);
                tvChangeArtist.setVisibility(View.INVISIBLE);
                tvSearchArtist.setVisibility(View.INVISIBLE);

                // The panel's background is the grid as currently drawn, blurred, so a new grid
                // later is not reflected until search is reopened.
                ImageUtils.setCompactableBackground(llSearchPanel, getBlurBackground());
                break;
            case R.id.tvChangeArtist:

                // 引导(刷新)
                StaticsUtils.recordEvent(getActivity(), "UserGuideGuess");

                guessUserLikedArtist(6, -1);
                break;
            case R.id.ivSelectedArtist:
                // The selected-artists screen opens from the icon only when something is picked;
                // the finish panel's modify button opens it with no check.
                if (guideArtistManager.getGuideUserSelectedArtists().size() > 0) {
                    showGuideSelectedFragment();
                }
                break;
            case R.id.tvSearchCancel:
                llSearchPanel.setVisibility(View.GONE);
                tvChangeArtist.setVisibility(View.VISIBLE);
                tvSearchArtist.setVisibility(View.VISIBLE);
                etSearch.setText("");
                // Cancelling clears the field and the pager's results.
                guideArtistViewPagerFragment.clear();
                break;
            case R.id.ivClearSearch:
                etSearch.setText("");
                break;
            case R.id.tvModifySelectedArtist:
                showGuideSelectedFragment();
                break;
            case R.id.tvStartPersonalMhz:
                // 引导(开始)
                StaticsUtils.recordEvent(getActivity(), "UserGuideFinish");

                checkUserInfo();
                // Marks the guide as no longer needed, then plays channel 0, whatever the picks.
                FMApp.getFMApp().getAccountManager().setGuideStateValueToNoNeed();
                gotoPlayActivity("http://douban.fm/?cid=" + 0);
                getActivity().finish();
                break;
        }
    }

    // 如果用户选择了5个首选歌手 则更新账户信息
    private void checkUserInfo() {
        List<GuideUserSelectedArtist> guideUserSelectedArtists = guideArtistManager
                .getGuideUserSelectedArtists();
        if (guideUserSelectedArtists.size() == 5) {
            FMApp.getFMApp().getAccountManager().requestAndUpdateUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (guessUserLikedArtistTask != null) {
            guessUserLikedArtistTask.cancel(true);
            guessUserLikedArtistTask = null;
        }
        if (searchArtistTask != null) {
            searchArtistTask.cancel(true);
            searchArtistTask = null;
        }
        if (getUserLikedArtistTask != null) {
            getUserLikedArtistTask.cancel(true);
            getUserLikedArtistTask = null;
        }
        guideArtistManager.unregisterArtistChangeListener(this);
    }

    private void showGuideSelectedFragment() {
        // The cast requires the host to be a GuideActivity; any other host throws
        // ClassCastException.
        if (getActivity() != null) {
            ((GuideActivity)getActivity()).addGuideSelectedFragment();
        }
    }

    private Drawable getBlurBackground() {
        // Captures guideArtistView as a bitmap and blurs it with a strength argument of 8.
        return new BitmapDrawable(getResources(), BlurUtils.blur(getActivity(),
                ImageUtils.getBitmapFromView(guideArtistView), 8));
    }

    private void guessUserLikedArtist(int count, int position) {
        // A full-grid refresh cancels the last guess started, so its late result cannot overwrite
        // the new grid. Single-cell guesses run alongside earlier ones. The field always holds the
        // latest task.
        if (guessUserLikedArtistTask != null && position == -1) {
            guessUserLikedArtistTask.cancel(true);
        }
        guessUserLikedArtistTask = new GuessUserLikedArtistTask(count, position);
        guessUserLikedArtistTask.execute();
    }

    /**
     * A position of -1 replaces the whole grid with all returned items; any other position puts
     * the first returned item into that one cell. A null or empty result leaves the grid
     * unchanged.
     */
    private class GuessUserLikedArtistTask extends SafeAsyncTask<GuessArtist> {

        private int count;//需要的歌手数量
        private int position;

        public GuessUserLikedArtistTask(int count, int position) {
            this.count = count;
            this.position = position;
        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        public GuessArtist call() throws Exception {
            // Fetches count guessed artists from the app's shared API client; this runs off the
            // main thread through SafeAsyncTask.call.
            return FMApp.getFMApp().getFmApi().guessUserLikedArtist(true, count);
        }

        @Override
        protected void onSuccess(GuessArtist guessArtist) throws Exception {
            if (guessArtist != null) {
                List<Items> items = guessArtist.getItems();
                if (items != null && !items.isEmpty()) {
                    if (position != -1) {
                        guideArtistView.replaceArtist(position, items.get(0));
                    } else {
                        guideArtistView.updateArtists(items);
                    }
                }
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
        }

        @Override
        protected void onFinally() throws RuntimeException {

        }
    }

    /**
     * At most one liked-artist fetch is held at a time; a new request cancels the previous one.
     */
    private void startGetUserLikedArtistTask(int count) {
        if (getUserLikedArtistTask != null) {
            getUserLikedArtistTask.cancel(true);
            getUserLikedArtistTask = null;
        }
        getUserLikedArtistTask = new GetUserLikedArtistTask(count);
        getUserLikedArtistTask.execute();
    }

    /**
     * 获取用户喜欢的歌手
     */
    private class GetUserLikedArtistTask extends SafeAsyncTask<UserLikedArtist> {

        private int count;

        public GetUserLikedArtistTask(int count) {
            this.count = count;
        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        public UserLikedArtist call() throws Exception {
            // Asks for up to count liked artists, passing 0 as the first argument.
            return FMApp.getFMApp().getFmApi().getUserLikedArtist(0, count);
        }

        @Override
        protected void onSuccess(UserLikedArtist userLikedArtist) throws Exception {
            // A non-null list replaces the current selection. Items are added in reverse so the
            // first API item ends up last and counts as the newest pick; for example [A, B, C] is
            // added as C, B, A. A null list leaves the selection untouched.
            if (userLikedArtist != null) {
                List<SimilarArtists> artists = userLikedArtist.getArtists();
                if (artists != null) {
                    guideArtistManager.clear();
                    for (int i = artists.size() - 1; i >= 0; i--) {
                        SimilarArtists artist = artists.get(i);
                        // add selected
                        GuideUserSelectedArtist guideUserSelectedArtist = new GuideUserSelectedArtist();
                        guideUserSelectedArtist.id = artist.getId();
                        // A null bitmap makes the selection views load the avatar URL instead.
                        guideUserSelectedArtist.bitmap = null;
                        guideUserSelectedArtist.artistName = artist.getNameUsual();
                        guideUserSelectedArtist.avatar = artist.getAvatar();
                        guideUserSelectedArtist.channel = artist.getChannel();

                        guideArtistManager.addArtist(guideUserSelectedArtist, false);
                    }
                }
                // Called directly after filling the manager, so five liked artists show the finish
                // overlay at start; it runs even when the artist list was null.
                checkUserSelectedArtistCount();
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Logs, then hands the exception to the base class's handling.
            LogUtils.e(TAG, "SearchArtistTask->onException() search Exception");
            super.onException(e);
        }

        @Override
        protected void onFinally() throws RuntimeException {

        }
    }

    private void startSearchArtistTask(String key, int count) {
        if (searchArtistTask != null) {
            searchArtistTask.cancel(true);
            searchArtistTask = null;
        }
        searchArtistTask = new SearchArtistTask(key, count);
        searchArtistTask.execute();
    }

    /**
     * Fetches up to count artists matching key and shows them in the child pager fragment; a null
     * result leaves the pager as it was.
     */
    private class SearchArtistTask extends SafeAsyncTask<SearchArtist> {

        private int count;
        private String key;

        public SearchArtistTask(String key, int count) {
            this.key = key;
            this.count = count;
        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        public SearchArtist call() throws Exception {
            return FMApp.getFMApp().getFmApi().searchArtist(key, 0, count);
        }

        @Override
        protected void onSuccess(SearchArtist searchArtist) throws Exception {
            if (searchArtist != null) {
                List<Items> items = searchArtist.getItems();
                // The pager is cleared before new items are set, so a search with no matches shows
                // an empty pager rather than the previous results.
                guideArtistViewPagerFragment.clear();
                if (items != null && !items.isEmpty()) {
                    // Logs the result count and first name at error level.
                    LogUtils.e(TAG, items.size() + " " + "onSuccess:" + items.get(0).getName());
                    guideArtistViewPagerFragment.setArtists(items);
                }
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Logs, then hands the exception to the base class's handling; the pager is left as it
            // was.
            LogUtils.e(TAG, "SearchArtistTask->onException() search Exception");
            super.onException(e);
        }

        @Override
        protected void onFinally() throws RuntimeException {

        }
    }
}
