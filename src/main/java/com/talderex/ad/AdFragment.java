/*
 * Shows one ad, either a video or an image, with a countdown skip label. It closes the host
 * activity when the countdown ends, the user skips, loading fails or the ad is tapped. Work is
 * sequenced through a handler that holds the fragment weakly. Once the container has a size, a
 * delayed message loads the video or the first image URL, and playback start or the end of the
 * image fade-in starts the one-second countdown. Show and destroy events go to the stat and
 * op-record managers, and the listener hears of load, close and click.
 */
package com.talderex.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talderex.ad.model.DoubanAd;
import com.talderex.ad.scaleablevideoview.ScalableVideoView;
import com.talderex.ad.utils.L;

import java.lang.ref.WeakReference;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

@SuppressWarnings("deprecation")
public class AdFragment extends Fragment {

    private static final String TAG = "AdFragment";

    private static final String EXTRA_DOUBAN_AD = "extra_douban_ad";
    private static final String EXTRA_AD_SHOW_TYPE = "extra_ad_show_type";
    private static final String EXTRA_MARKET_LOGO = "market_logo";

    /**
     * MessageHandler dispatches on these codes, and auto-close and skip both end in the same
     * onClose path.
     */
    private static final int MSG_AUTO_CLOSE = 0;
    private static final int MSG_SKIP = 1;
    private static final int MSG_AUTO_UPDATE = 2;
    private static final int MSG_LOAD_BITMAP = 3;
    private static final int MSG_LOAD_VIDEO = 4;

    /**
     * Length of one countdown tick in milliseconds; each tick lowers mCurrentIndex by one.
     */
    private static final int AUTO_UPDATE_INTERVAL = 1000;

    public static AdFragment newInstance(DoubanAd ad, String adShowType, int marketLogo) {
        AdFragment fragment = new AdFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_DOUBAN_AD, ad);
        bundle.putString(EXTRA_AD_SHOW_TYPE, adShowType);
        bundle.putInt(EXTRA_MARKET_LOGO, marketLogo);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnShowAdListener(OnShowAdListener onShowAdListener) {
        this.mOnShowAdListener = onShowAdListener;
    }

    private OnShowAdListener mOnShowAdListener;

    private DoubanAd mDoubanAd;
    private AdConfig mConfig;

    /**
     * Seconds left on the countdown, taken from the ad's own duration when that is at least one
     * whole second, otherwise from the config default.
     */
    private int mCurrentIndex;

    private MessageHandler mHandler;

    private RelativeLayout mContainer;
    private ImageView mAdContent;
    private ScalableVideoView mAdVideo;
    private TextView mAdMark;
    private ImageView mAdLogo;
    private TextView mAdSlogan;
    private ImageView mAdLabel;
    private TextView mAdInfo;
    private TextView mAdSkip;
    private ImageView mAdMarketLogo;

    private int mMarketLogo;
    private String mAdShowType;

    /**
     * Set only between onResume and onPause or onDestroy; onClose reports onClosed to the listener
     * only while this is true.
     */
    private boolean mIsVisibleToUser = false;

    /**
     * Every handler-driven action checks this first, so no message touches a detached fragment or
     * an activity that is already finishing.
     */
    private boolean checkIsValid() {
        return getActivity() != null && !getActivity().isFinishing() && isAdded();
    }

    /**
     * Finishing the host activity also runs AdActivity.finish, which applies its exit transition.
     */
    private void onClose() {
        if (!checkIsValid()) return;
        if (mOnShowAdListener != null && mIsVisibleToUser) {
            mOnShowAdListener.onClosed();
        }
        getActivity().finish();
    }

    /**
     * Clearing all callbacks and messages first drops any queued tick or load message, so the
     * close is the only work left.
     */
    private void autoClose() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(MSG_AUTO_CLOSE);
    }

    private void skip() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(MSG_SKIP);
    }

    /**
     * Each tick shows the current count, lowers the field and posts the next tick one second
     * later; at 0 it hides the label and closes. Starting from 3, the label reads 3, 2, then 1 a
     * second apart, and the close follows one second after 1. The handler calls this method again
     * and reads the field, not the message's arg1.
     */
    private void autoUpdate() {
        if (mCurrentIndex == 0) {
            mAdSkip.setVisibility(View.GONE);
            autoClose();
        } else {
            mAdSkip.setText(getString(R.string.ad_douban_skip, mCurrentIndex));
            // Removing any queued tick first means a repeated call cannot run two countdowns side
            // by side.
            mHandler.removeMessages(MSG_AUTO_UPDATE);
            Message msg = mHandler.obtainMessage(MSG_AUTO_UPDATE, --mCurrentIndex, 0);
            mHandler.sendMessageDelayed(msg, AUTO_UPDATE_INTERVAL);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mDoubanAd = args.getParcelable(EXTRA_DOUBAN_AD);
        mAdShowType = args.getString(EXTRA_AD_SHOW_TYPE);
        mMarketLogo = args.getInt(EXTRA_MARKET_LOGO);
        mConfig = DoubanAdManager.getInstance().getConfig();

        // Integer division drops the remainder. So 5500 ms becomes 5 seconds, and an ad duration
        // below 1000 ms becomes 0, which falls back to the default.
        int defaultCloseSec = mConfig.defaultAutoCloseDuration / 1000;
        int specialCloseSec = mDoubanAd.duration / 1000;

        mCurrentIndex = (specialCloseSec > 0) ? specialCloseSec : defaultCloseSec;
        mHandler = new MessageHandler(this);
    }

    @Override
    public void onPause() {
        mIsVisibleToUser = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        mIsVisibleToUser = true;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        L.d(TAG, "onDestroy");

        mIsVisibleToUser = false;
        // Cancels queued ticks and load messages so no handler work runs after destruction.
        mHandler.removeCallbacksAndMessages(null);

        if (null != mAdContent) {
            if (null != mAdContent.getAnimation()) {
                mAdContent.clearAnimation();
            }
            mAdContent.setImageBitmap(null);
        }

        if (null != mAdSkip && null != mAdSkip.getAnimation()) {
            mAdSkip.clearAnimation();
        }

        if (null != mAdVideo) {
            mAdVideo.stopPlayback();
        }

        // Pairs with recordOnCreate: the show is recorded when the activity is created, and the
        // stat report and record update are sent here.
        recordOnDestroy();
        DoubanAdManager.getInstance().release();

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout._ad_fragment_, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContainer = (RelativeLayout) view.findViewById(R.id._ad_container_);

        mAdContent = (ImageView) view.findViewById(R.id._ad_image_);
        mAdVideo = (ScalableVideoView) view.findViewById(R.id._ad_video_);
        mAdMark = (TextView) view.findViewById(R.id._ad_mark_);
        mAdLogo = (ImageView) view.findViewById(R.id._ad_app_logo_);
        mAdSlogan = (TextView) view.findViewById(R.id._ad_app_slogan_);
        mAdLabel = (ImageView) view.findViewById(R.id._ad_app_label_);
        mAdInfo = (TextView) view.findViewById(R.id._ad_app_info_);
        mAdSkip = (TextView) view.findViewById(R.id._ad_skip_);
        mAdMarketLogo = (ImageView) view.findViewById(R.id._ad_market_logo_);

        updateView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stores the show time with the manager, records the show and then tells the listener the
        // ad has loaded. AdActivity sets that listener in its own onCreate.
        DoubanAdManager.getInstance().updateShowAdTime(System.currentTimeMillis());
        recordOnCreate(mDoubanAd);
        L.d(TAG, "mOnShowAdListener=" + mOnShowAdListener);
        if (mOnShowAdListener != null) {
            mOnShowAdListener.onLoaded();
        }
    }

    private void recordOnCreate(DoubanAd ad) {
        Activity activity = getActivity();
        // Sends the ad's monitor URLs and builds a show record keyed by the ad id.
        AdStatManager.getInstance().reportToMonitor(activity, ad.monitorUrls);
        AdOpRecordManager.getInstance().buildAdOpRecord(ad.id, "ad_op_action_show");
    }

    private void recordOnDestroy() {
        Activity activity = getActivity();
        AdStatManager.getInstance().reportStat(activity);
        AdOpRecordManager.getInstance().updateRecord(activity);
    }

    private void updateView() {

        // A logo or label resource id of 0 or less leaves the matching view as the layout inflated
        // it.
        if (mConfig.logo > 0) {
            mAdLogo.setImageResource(mConfig.logo);
        }

        if (mConfig.label > 0) {
            mAdLabel.setImageResource(mConfig.label);
        }

        mAdSlogan.setText(mConfig.slogan);
        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAdSlogan.setLetterSpacing(0.1f);
        }

        mAdInfo.setText(mConfig.version);

        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRedirect();
            }
        });

        mAdSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });

        // A market logo of 0 means none was given, so the view is hidden.
        if (mMarketLogo != 0) {
            mAdMarketLogo.setVisibility(View.VISIBLE);
            mAdMarketLogo.setImageResource(mMarketLogo);
        } else {
            mAdMarketLogo.setVisibility(View.GONE);
        }

        if (mDoubanAd.showAdMark) {
            mAdMark.setVisibility(View.VISIBLE);
        } else {
            mAdMark.setVisibility(View.GONE);
        }

        // Loading waits for layout because the image is scaled to the container's measured size.
        loadContent();
    }

    private void loadContent() {
        // The listener removes itself on its first call, so loading is scheduled only once, after
        // the container has a size.
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The removal method has a different name before API 16, so older devices call the
                // older name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Dropping load messages that are already queued keeps only one load pending.
                mHandler.removeMessages(MSG_LOAD_BITMAP);
                mHandler.removeMessages(MSG_LOAD_VIDEO);

                // A non-empty video URL wins; otherwise the first content URL is loaded as an
                // image. Either way the load is posted with a 300 ms delay.
                if (!TextUtils.isEmpty(mDoubanAd.videoUrl)) {
                    Message msg = mHandler.obtainMessage(MSG_LOAD_VIDEO);
                    msg.obj = mDoubanAd.videoUrl;
                    mHandler.sendMessageDelayed(msg, 300);
                } else {
                    Message msg = mHandler.obtainMessage(MSG_LOAD_BITMAP);
                    msg.obj = mDoubanAd.contentUrls.get(0);
                    mHandler.sendMessageDelayed(msg, 300);
                }
            }
        });
    }

    private void doLoadBitmap(final String url) {
        // The size is read on the main thread before the background task, which scales the bitmap
        // to these dimensions.
        final int viewWidth = mContainer.getWidth();
        final int viewHeight = mContainer.getHeight();
        TaskExecutor.getInstance().execute(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return DoubanAdManager.getInstance().loadScaleBitmap(url, viewWidth, viewHeight);
            }
        }, new TaskExecutor.TaskCallback<Bitmap>() {
            @Override
            public void onTaskSuccess(Bitmap result, Bundle params, Object forward) {
                // The callback returns early if the fragment was removed while loading; on failure
                // the screen closes.
                if (!isAdded()) return;
                setBitmap(result, viewWidth, viewHeight);
            }

            @Override
            public void onTaskFailure(Throwable e, Bundle params) {
                if (!isAdded()) return;
                onClose();
            }
        }, this);
    }

    private void doLoadVideo(final String url) {
        // The manager turns the URL into an open stream, and a null stream ends the ad at once.
        FileInputStream videoPath = DoubanAdManager.getInstance().getVideoPath(url);
        if (null == videoPath) {
            // 视频广告不对，直接关闭界面
            onClose();
            return;
        }

        mAdContent.setVisibility(View.GONE);
        mAdVideo.setVisibility(View.VISIBLE);
        try {
            // The player reads from the stream's file descriptor, and an IOException closes the
            // screen.
            mAdVideo.setVideoPath(videoPath.getFD());
        } catch (IOException e) {
            onClose();
            return;
        }
        mAdVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                L.d(TAG, "video complete");
            }
        });

        // The skip label starts at the full count because the countdown has not yet ticked.
        if (mDoubanAd.canSkip) {
            mAdSkip.setText(getString(R.string.ad_douban_skip, mCurrentIndex));
            mAdSkip.setVisibility(View.VISIBLE);
        } else {
            mAdSkip.setVisibility(View.GONE);
        }

        // Each playback error is counted for this ad id and show type, and then the screen closes.
        mAdVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                L.e(TAG, "video play error, what=" + what + ", extra=" + extra);
                AdStatManager.getInstance().statAudioPlayFailed(mDoubanAd.id, mAdShowType);
                onClose();
                return false;
            }
        });
        mAdVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback is muted and plays once. The countdown starts only when the video is
                // ready, so loading time does not use up the ad's seconds.
                mp.setVolume(0, 0);
                mp.setLooping(false);
                mAdVideo.start();
                autoUpdate();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void setBitmap(final Bitmap bitmap, int viewWidth, int viewHeight) {
        mAdContent.setVisibility(View.VISIBLE);
        mAdVideo.setVisibility(View.GONE);

        if (null != bitmap) {
            // 先判断下，Bitmap的尺寸够不够，不够就按照centerCrop模式显示
            if (bitmap.getWidth() < viewWidth || bitmap.getHeight() < viewHeight) {
                mAdContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                mAdContent.setScaleType(ImageView.ScaleType.CENTER);
            }
        }
        mAdContent.setImageBitmap(null);
        mAdContent.setImageBitmap(bitmap);
        Animation animationDf = AnimationUtils.loadAnimation(getActivity(), R.anim.ad_fade_in_);
        animationDf.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // For images, the countdown starts only after the fade-in ends.
                autoUpdate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mAdContent.setAnimation(animationDf);

        if (mDoubanAd.canSkip) {
            mAdSkip.setText(getString(R.string.ad_douban_skip, mCurrentIndex));
            mAdSkip.setVisibility(View.VISIBLE);
            mAdSkip.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.ad_fade_in_));
        } else {
            mAdSkip.setVisibility(View.GONE);
        }
    }

    private void onClickRedirect() {
        // A tap does nothing without both a redirect URL and a listener. Otherwise the screen
        // closes first and then the listener receives the URL.
        if (!TextUtils.isEmpty(mDoubanAd.redirectUrl) && null != mOnShowAdListener) {
            onClose();
            mOnShowAdListener.onClickImage(mDoubanAd.redirectUrl);
        }
    }

    /**
     * Static and holding only a weak reference, so queued delayed messages do not keep a destroyed
     * fragment reachable; once the fragment is collected, every message is ignored.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<AdFragment> weakFragment;

        public MessageHandler(AdFragment fragment) {
            weakFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AdFragment fragment = weakFragment.get();
            if (null == fragment) return;
            switch (msg.what) {
                case MSG_AUTO_CLOSE:
                    // Each case checks validity again because a delayed message can arrive after
                    // the activity has begun finishing.
                    if (fragment.checkIsValid()) fragment.onClose();
                    break;
                case MSG_SKIP:
                    if (fragment.checkIsValid()) fragment.onClose();
                    break;
                case MSG_AUTO_UPDATE:
                    if (fragment.checkIsValid()) fragment.autoUpdate();
                    break;
                case MSG_LOAD_BITMAP:
                    if (fragment.checkIsValid()) fragment.doLoadBitmap((String) msg.obj);
                    break;
                case MSG_LOAD_VIDEO:
                    if (fragment.checkIsValid()) fragment.doLoadVideo((String) msg.obj);
                    break;
            }
        }
    }
}
