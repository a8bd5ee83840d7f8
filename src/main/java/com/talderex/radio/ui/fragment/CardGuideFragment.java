/*
 * Shows a swipeable banner of four full-screen guide images and leaves the guide when the user
 * taps the skip label or the last image. The image set is chosen from the screen's aspect ratio.
 * onCreateView must call initView before initData, because initData attaches listeners to the
 * banner and skip views that initView looks up and fills. Leaving the guide first tells the host
 * activity to continue, then removes this fragment with a fade.
 */
package com.talderex.radio.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import com.talderex.radio.R;
import com.talderex.radio.newview.model.CardGuideEntity;
import com.talderex.radio.newview.utils.PermissionUtils;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.ui.GuideActivity;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.talderex.radio.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class CardGuideFragment extends BaseFragment {
    private BGABanner bgaBanner;
    private List<CardGuideEntity> cardGuideEntities;
    private TextView tvSkip;

    /**
     * Only the length of this array is read: it sets how many entities are built, and so which
     * banner index counts as the last page.
     */
    private int[] thinArrayIds = {R.drawable.ic_guide_2_216, R.drawable.ic_guide_3_216,
            R.drawable.ic_guide_4_216, R.drawable.ic_guide_5_216};
    private float SCALE_SMALL = 1.78f;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_card, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        cardGuideEntities = new ArrayList<>();

        for (int i = 0; i < thinArrayIds.length; i++) {
            CardGuideEntity entity = new CardGuideEntity();
            entity.coverId = thinArrayIds[i];
            cardGuideEntities.add(entity);
        }

        // With four ids the last index is 3, so only a tap on the final image leaves the guide;
        // this relies on setData in initView having already filled the banner.
        bgaBanner.getItemImageView(cardGuideEntities.size() - 1)
                .setOnClickListener(view -> showHome());

        bgaBanner.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The skip label shows only while the pager is at rest, and hides while a page is
                // being dragged or is settling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    tvSkip.setVisibility(View.VISIBLE);
                } else {
                    tvSkip.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showHome() {
        showHomeContent();
        removeSelf();
    }

    private void removeSelf() {
        this.getFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .remove(this)
                .commit();
    }

    /**
     * A PlayActivity host reveals its content and then runs the permission check; a GuideActivity
     * host is closed instead.
     */
    private void showHomeContent() {
        Activity activity = getActivity();
        if (activity instanceof PlayActivity) {
            ((PlayActivity) activity).showContent();
            PermissionUtils.checkPermission(activity);
        }
        if (activity instanceof GuideActivity) {
            activity.finish();
        }
    }

    private void initView(View view) {
        bgaBanner = view.findViewById(R.id.banner_guide);
        tvSkip = view.findViewById(R.id.tv_skip);

        tvSkip.setOnClickListener(view1 -> showHome());

        final BGALocalImageSize size = new BGALocalImageSize(1126, 2436, 320, 640);
        // Example: a 1080x1920 screen gives 1920/1080 ≈ 1.778, which is below 1.78, so the 177
        // images are used; a 1080x2340 screen gives about 2.17 and takes the 216 images.
        final float ratio = (float) MiscUtils.getScreenHeight() / MiscUtils.getScreenWidth();
        if (ratio < SCALE_SMALL) {
            bgaBanner.setData(size, ImageView.ScaleType.CENTER_CROP,
                    R.drawable.ic_guide_2_177,
                    R.drawable.ic_guide_3_177,
                    R.drawable.ic_guide_4_177,
                    R.drawable.ic_guide_5_177);
        } else {
            bgaBanner.setData(size, ImageView.ScaleType.CENTER_CROP,
                    R.drawable.ic_guide_2_216,
                    R.drawable.ic_guide_3_216,
                    R.drawable.ic_guide_4_216,
                    R.drawable.ic_guide_5_216);
        }
    }

}
