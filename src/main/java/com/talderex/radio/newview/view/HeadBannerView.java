/*
 * Shows a paged banner of home page items with a dot indicator and advances it automatically every
 * five seconds. setData builds a new BannerPageAdapter, and setPageAdapter then toggles the empty
 * image, the pager and the indicator and starts rotation. Rotation uses one Runnable posted on the
 * pager: startUpRound cancels any pending post before posting again, and each page selection,
 * whether from a swipe or from the runnable, reposts it, so at most one delay is pending.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.talderex.radio.R;
import com.talderex.radio.newview.model.HomePageBannerModel;
import com.talderex.radio.newview.view.adapter.BannerPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class HeadBannerView extends BaseView<List<HomePageBannerModel>> {
    private ViewPagerIndicator viewPagerIndicator;
    private ViewPager vpBanner;
    private ImageView imgEmpty;
    private List<String> imgPath = new ArrayList<>();
    private Runnable roundRunnable;
    /**
     * 5 * 1000 ms, i.e. 5 seconds between automatic page changes.
     */
    private static final int DELAY_MILLIS = 5 * 1000;
    /**
     * The last list passed to setData; setPageAdapter reads its size, so setData needs a non-null
     * list.
     */
    private List<HomePageBannerModel> data;

    public HeadBannerView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_list_head_banner;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    protected void findView(View rootView) {
        vpBanner = rootView.findViewById(R.id.vp_banner);
        viewPagerIndicator = rootView.findViewById(R.id.indicator_circle_line);
        imgEmpty = rootView.findViewById(R.id.img_empty);
        vpBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                startUpRound();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void setData(List<HomePageBannerModel> data) {
        this.data = data;
        BannerPageAdapter bannerPageAdapter = new BannerPageAdapter(mContext, data);
        vpBanner.setAdapter(bannerPageAdapter);
        setPageAdapter();
    }

    @Override
    public void loading() {
    }

    private void setPageAdapter() {
        // The indicator shows only with two or more items; e.g. a single banner leaves the
        // indicator invisible while the pager stays visible.
        if (imgPath != null && data.size() >= 2) {
            viewPagerIndicator.setVisibility(View.VISIBLE);
        } else {
            viewPagerIndicator.setVisibility(View.INVISIBLE);
        }
        if (data.isEmpty()) {
            imgEmpty.setVisibility(View.VISIBLE);
            vpBanner.setVisibility(View.GONE);
        } else {
            imgEmpty.setVisibility(View.GONE);
            vpBanner.setVisibility(View.VISIBLE);
            // The indicator is bound with the item count so its dots match the adapter's pages.
            viewPagerIndicator.setViewPager(vpBanner, data.size());
            startUpRound();
        }
    }

    private void startUpRound() {
        // Cancelling the pending post makes a manual swipe restart the full 5-second wait instead
        // of adding a second timer.
        if (roundRunnable != null) {
            vpBanner.removeCallbacks(roundRunnable);
        } else {
            roundRunnable = new FMRunnable();
        }
        vpBanner.postDelayed(roundRunnable, DELAY_MILLIS);
    }

    class FMRunnable implements Runnable {
        @Override
        public void run() {
            // The field is cleared before advancing; the resulting onPageSelected call then
            // creates and posts a fresh runnable, e.g. moving from page 2 to page 3 schedules the
            // next move.
            roundRunnable = null;
            vpBanner.setCurrentItem(vpBanner.getCurrentItem() + 1);
        }
    }
}
