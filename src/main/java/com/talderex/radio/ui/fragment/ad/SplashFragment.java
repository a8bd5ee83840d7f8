package com.talderex.radio.ui.fragment.ad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.hms.ads.splash.SplashView;
import com.talderex.ad.AdView;
import com.talderex.ad.model.DoubanAd;
import com.talderex.radio.R;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.ui.WelcomeActivity;

/**
 * The page of WelcomeActivity: the default splash (logo) and, for users without Pro, the splash ad
 * that SplashAdUtils requests and shows here. It records where the user touches, which the ad's
 * click and tracking URLs carry.
 */
public class SplashFragment extends BaseFragment {

    private static final String SOURCE_SPLASH_SCREEN = "splash_screen";
    /** how long the default splash stays when no ad can be shown */
    private static final long DEFAULT_SPLASH_TIME = 1000;

    private AdView adView;
    private ImageView adClickButton;
    private LottieAnimationView adClickLottie;
    private LottieAnimationView adLoadingView;
    private FrameLayout gdtView;
    private SplashView hwView;
    private TextView skip;
    private TextView adMark;
    private View logoLayout;

    private SplashAdUtils splashAdUtils;

    private final AdClickInfo clickInfo = new AdClickInfo();
    private AdClickInfo firstAdClickInfo;
    private boolean firstTouchInRedirectButton;
    private boolean touched;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        adView = view.findViewById(R.id.ad_view);
        adClickButton = view.findViewById(R.id.ad_click_button);
        adClickLottie = view.findViewById(R.id.ad_click_lottie);
        adLoadingView = view.findViewById(R.id.ad_loading);
        gdtView = view.findViewById(R.id.gdt_container);
        hwView = view.findViewById(R.id.hw_splash);
        skip = view.findViewById(R.id.skip);
        adMark = view.findViewById(R.id.ad_mark);
        logoLayout = view.findViewById(R.id.logo_layout);
        return view;
    }

    /**
     * Asks for a splash ad; SplashAdUtils shows it here or falls back to the default splash.
     */
    public void requestAd() {
        if (getView() == null) {
            return;
        }
        splashAdUtils = new SplashAdUtils(this, SOURCE_SPLASH_SCREEN, adView, adClickButton, adClickLottie,
                adLoadingView, gdtView, hwView, skip);
        splashAdUtils.start();
    }

    public void showAd(DoubanAd ad) {
        adView.setVisibility(View.VISIBLE);
        adView.updateView(ad, splashAdUtils, SOURCE_SPLASH_SCREEN);
    }

    /**
     * Fits the ad to the screen width, keeping its aspect ratio, and shows the ad mark if the ad
     * asks for one.
     */
    public void updateAdHeight(int width, int height, boolean showAdMark) {
        if (width > 0 && adView.getWidth() > 0) {
            ViewGroup.LayoutParams params = adView.getLayoutParams();
            params.height = adView.getWidth() * height / width;
            adView.setLayoutParams(params);
        }
        adMark.setVisibility(showAdMark ? View.VISIBLE : View.GONE);
    }

    /**
     * Gives the logo bar at the bottom the given share of the screen height; the ad takes the rest.
     */
    public void animLogo(float heightRatio) {
        View root = getView();
        if (root == null) {
            return;
        }
        ViewGroup.LayoutParams params = logoLayout.getLayoutParams();
        params.height = (int) (root.getHeight() * heightRatio);
        logoLayout.setLayoutParams(params);
        logoLayout.setAlpha(0f);
        logoLayout.animate().alpha(1f).setDuration(300).start();
    }

    /**
     * No ad: the default splash shows for a moment, then the welcome screen goes on.
     */
    public void fallbackShowDefaultSplash() {
        View root = getView();
        if (root == null) {
            return;
        }
        adView.setVisibility(View.GONE);
        skip.setVisibility(View.GONE);
        adMark.setVisibility(View.GONE);
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof WelcomeActivity && !getActivity().isFinishing()) {
                    ((WelcomeActivity) getActivity()).closeSplash();
                }
            }
        }, DEFAULT_SPLASH_TIME);
    }

    /**
     * Leaves the splash: the welcome screen goes on (or just closes when it is an overlay).
     */
    public void closeSplash() {
        if (getActivity() instanceof WelcomeActivity && !getActivity().isFinishing()) {
            ((WelcomeActivity) getActivity()).closeSplash();
        }
    }

    /** A GDT ad has loaded: its container takes the place of the own ad view. */
    public void showGdt() {
        adView.setVisibility(View.GONE);
        gdtView.setVisibility(View.VISIBLE);
    }

    /** A Huawei ad has loaded: its splash view takes the place of the own ad view. */
    public void showHW() {
        adView.setVisibility(View.GONE);
        hwView.setVisibility(View.VISIBLE);
    }

    public AdClickInfo getClickInfo() {
        return clickInfo;
    }

    public AdClickInfo getFirstAdClickInfo() {
        return firstAdClickInfo;
    }

    public boolean isFirstTouchInRedirectButton() {
        return firstTouchInRedirectButton;
    }

    /**
     * Records the touch (screen coordinates and coordinates within the ad) before the views get it;
     * never consumes it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (adView == null) {
            return false;
        }
        int[] location = new int[2];
        adView.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            clickInfo.setDownX(x);
            clickInfo.setDownY(y);
            clickInfo.setReDownX(x - location[0]);
            clickInfo.setReDownY(y - location[1]);
            if (!touched) {
                firstTouchInRedirectButton = isInside(adClickButton, x, y) || isInside(adClickLottie, x, y);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            clickInfo.setUpX(x);
            clickInfo.setUpY(y);
            clickInfo.setReUpX(x - location[0]);
            clickInfo.setReUpY(y - location[1]);
            clickInfo.setWidth(adView.getWidth());
            clickInfo.setHeight(adView.getHeight());
            if (!touched) {
                touched = true;
                firstAdClickInfo = clickInfo.copy(clickInfo.getUpX(), clickInfo.getUpY(), clickInfo.getDownX(),
                        clickInfo.getDownY(), clickInfo.getReUpX(), clickInfo.getReUpY(), clickInfo.getReDownX(),
                        clickInfo.getReDownY(), clickInfo.getWidth(), clickInfo.getHeight());
            }
        }
        return false;
    }

    private static boolean isInside(View view, float rawX, float rawY) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return rawX >= location[0] && rawX <= location[0] + view.getWidth()
                && rawY >= location[1] && rawY <= location[1] + view.getHeight();
    }
}
