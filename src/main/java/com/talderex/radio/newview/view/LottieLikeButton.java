/*
 * Lottie view that plays a like or unlike animation once and blocks further changes until it ends.
 * isDoingFavAnim is set when an animation starts and cleared by the end listener added in init;
 * while it is set, both doUpdateLikeButtonWithAnim and updateLikedStatus return without changing
 * anything. setAnimation reloads only when the asset name differs from the last one loaded.
 */
package com.talderex.radio.newview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class LottieLikeButton extends LottieAnimationView{

    private boolean isDoingFavAnim;
    private String assetName = "";
    private String ASSET_LIKE = "lottie_like.json";
    private String ASSET_UNLIKE = "lottie_unlike.json";

    public LottieLikeButton(Context context) {
        super(context);
        init();
    }

    public LottieLikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LottieLikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isDoingFavAnim = false;
            }
        });
    }

    public void doUpdateLikeButtonWithAnim(boolean isLike) {
        if (isDoingFavAnim) {
            return;
        } else {
            isDoingFavAnim = true;
        }
        if (isLike) {
            setAnimation(ASSET_LIKE);
        } else {
            setAnimation(ASSET_UNLIKE);
        }
        playAnimation();
    }

    /**
     * Shows frame 0 of the opposite asset without playing it: liked uses the unlike asset, not
     * liked uses the like asset. The early return keeps a state refresh from cutting off a running
     * animation.
     */
    public void updateLikedStatus(boolean isLike) {
        if (isDoingFavAnim) {
            return;
        }
        if (isLike) {
            setAnimation(ASSET_UNLIKE);
            setFrame(0);
        } else {
            setAnimation(ASSET_LIKE);
            setFrame(0);
        }
    }

    /**
     * 防止lottieAnimationView设置同一个animation会闪烁
     * @param assetName
     */
    @Override
    public void setAnimation(String assetName) {
        // assetName starts empty, so the first call always loads; e.g. loading the like asset
        // twice in a row skips the second load.
        if (!TextUtils.isEmpty(this.assetName)) {
            if (this.assetName.equals(assetName)) {
                return;
            }
        }
        super.setAnimation(assetName);
        // Recorded only after the load, so the next call compares against what is actually shown.
        this.assetName = assetName;
    }

    /**
     * Lets callers check whether an animation is running before starting another update.
     */
    public boolean isDoingFavAnim() {
        return isDoingFavAnim;
    }
}
