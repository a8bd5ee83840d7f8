/*
 * Shows one ad in its own full-screen activity. The static starter packs the ad, its show type, a
 * market logo resource, the caller's class name and two animation resources into intent extras,
 * and onCreate reads them back. The caller's class name is the key for fetching the listener that
 * DoubanAdManager holds, and that listener is handed to the AdFragment placed in the content view.
 * The same key drops the listener in onDestroy, and finish applies the chosen exit transition.
 */
package com.talderex.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.talderex.ad.model.DoubanAd;
import com.talderex.ad.utils.L;

public class AdActivity extends FragmentActivity {

    private static final String TAG = "AdActivity";

    /**
     * These keys serve as intent extra names and also as Bundle keys in onSaveInstanceState, so
     * both restore branches in onCreate read the same names.
     */
    private static final String EXTRA_DOUBAN_AD = "extra_douban_ad";
    private static final String EXTRA_AD_SHOW_TYPE = "extra_ad_show_type";
    private static final String EXTRA_MARKET_LOGO = "market_logo";
    private static final String EXTRA_PARENT_ACTIVITY_NAME = "extra_parent_activity_name";
    private static final String EXTRA_EXIT_ANIM = "extra_exit_anim";
    private static final String EXTRA_ENTER_ANIM = "extra_enter_anim";

    public static void startActivity(Context context, String parentActivityName, DoubanAd doubanAd, String adShowType,
                                     int marketLogo, int enterAnim, int exitAnim) {
        Intent i = new Intent(context, AdActivity.class);
        i.putExtra(EXTRA_DOUBAN_AD, doubanAd);
        i.putExtra(EXTRA_AD_SHOW_TYPE, adShowType);
        i.putExtra(EXTRA_PARENT_ACTIVITY_NAME, parentActivityName);
        i.putExtra(EXTRA_MARKET_LOGO, marketLogo);
        i.putExtra(EXTRA_ENTER_ANIM, enterAnim);
        i.putExtra(EXTRA_EXIT_ANIM, exitAnim);
        // The context passed in by AdShowManager is the config's context, which need not be an
        // activity, and Android requires this flag when starting an activity from outside an
        // activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private OnShowAdListener mOnShowAdListener;
    private DoubanAd mDoubanAd;
    private String mAdShowType;
    private int mMarketLogo;
    private String mParentActivityName;
    private int mExitAnim;
    private int mEnterAnim;

    private AdFragment adFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mDoubanAd = intent.getParcelableExtra(EXTRA_DOUBAN_AD);
            mAdShowType = intent.getStringExtra(EXTRA_AD_SHOW_TYPE);
            mMarketLogo = intent.getIntExtra(EXTRA_MARKET_LOGO, 0);
            mParentActivityName = intent.getStringExtra(EXTRA_PARENT_ACTIVITY_NAME);
            mExitAnim = intent.getIntExtra(EXTRA_EXIT_ANIM, 0);
            mEnterAnim = intent.getIntExtra(EXTRA_ENTER_ANIM, 0);
        } else {
            mDoubanAd = savedInstanceState.getParcelable(EXTRA_DOUBAN_AD);
            mAdShowType = savedInstanceState.getString(EXTRA_AD_SHOW_TYPE);
            mMarketLogo = savedInstanceState.getInt(EXTRA_MARKET_LOGO);
            mParentActivityName = savedInstanceState.getString(EXTRA_PARENT_ACTIVITY_NAME);
            mExitAnim = savedInstanceState.getInt(EXTRA_EXIT_ANIM);
            mEnterAnim = savedInstanceState.getInt(EXTRA_ENTER_ANIM);
        }

        // The screen gives up only when the ad and the show type are both missing; either one
        // alone lets it continue.
        if (null == mDoubanAd && TextUtils.isEmpty(mAdShowType)) {
            L.w(TAG, "start ad activity, but ad is null");
            finish();
            return;
        }

        // AdShowManager registers this listener under the parent's class name before starting this
        // activity.
        mOnShowAdListener = DoubanAdManager.getInstance().getRelativeAdListener(mParentActivityName);

        // On a fresh start the fragment is created and added. After recreation the framework has
        // already restored it, so it is found by container id and only the listener, which is not
        // in its arguments, is attached again.
        if (null == savedInstanceState) {
            adFragment = AdFragment.newInstance(mDoubanAd, mAdShowType, mMarketLogo);
            adFragment.setOnShowAdListener(mOnShowAdListener);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, adFragment).commit();
        } else {
            adFragment = (AdFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            adFragment.setOnShowAdListener(mOnShowAdListener);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(EXTRA_DOUBAN_AD, mDoubanAd);
        outState.putString(EXTRA_AD_SHOW_TYPE, mAdShowType);
        outState.putInt(EXTRA_MARKET_LOGO, mMarketLogo);
        outState.putString(EXTRA_PARENT_ACTIVITY_NAME, mParentActivityName);
        outState.putInt(EXTRA_EXIT_ANIM, mExitAnim);
        outState.putInt(EXTRA_ENTER_ANIM, mEnterAnim);
    }

    @Override
    public void onBackPressed() {
        // The listener hears onClosed before the default back handling finishes the activity, and
        // an exception from either step is swallowed.
        try {
            if (mOnShowAdListener != null) {
                mOnShowAdListener.onClosed();
            }
            super.onBackPressed();
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onDestroy() {
        L.d(TAG, "onDestroy");
        // Removes the listener stored under the parent's name, so the manager stops holding it
        // once this screen is gone.
        DoubanAdManager.getInstance().removeRelativeAdListener(mParentActivityName);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The custom transition runs only when both resource ids are positive; the defaults of 0
        // keep the system transition.
        if (mEnterAnim > 0 && mExitAnim > 0) {
            overridePendingTransition(mEnterAnim, mExitAnim);
        }
    }
}
