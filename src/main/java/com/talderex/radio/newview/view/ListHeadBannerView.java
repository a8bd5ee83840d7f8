/*
 * Shows a horizontally paged image banner at the top of a list that advances one page every three
 * seconds. findView sizes the pager from the screen width and ties the auto-advance timer to the
 * pager's window attachment. setData fills the pager with one banner model per entry in imgPath,
 * binds the indicator, and starts the timer. The timer is a single Handler that keeps re-sending
 * itself, so it is only created once and later calls reuse it.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.model.HomePageBannerModel;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.newview.view.adapter.BannerPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表头部轮播图
 * */
public class ListHeadBannerView extends BaseView {
    private ViewPager vpBanner;
    private ViewPagerIndicator viewPagerIndicator;
    private LinearLayout llFooter;

    /**
     * Drives both the adapter's models and the indicator's page count, so the two always have the
     * same length.
     */
    private List<String> imgPath = new ArrayList<>();
    private BannerPageAdapter pageAdapter;
    private Handler mHandler;
    private long lastMillis;
    /**
     * Auto-advance interval in milliseconds, used for the first run, for every reschedule and for
     * restarts after the pager is re-attached.
     */
    private long delayMillis = 3 * 1000;

    public ListHeadBannerView(Context _context) {
        super(_context);
    }

    @Override
    protected void findView(View view) {
        vpBanner = (ViewPager) view.findViewById(R.id.vp_banner);
        viewPagerIndicator = (ViewPagerIndicator) view.findViewById(R.id.indicator_circle_line);
        // Width in pixels is the screen width minus the left and right page padding. For example,
        // 1080 - 2 * 32 = 1016, which gives a height of (int) (1016 / 2.321) = 437.
        int bannerWith = (int) (DisplayUtils.getScreenWidth(mContext) - mContext.getResources().getDimension(R.dimen.page_padding_left_right) * 2);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)vpBanner.getLayoutParams();
        linearParams.width = bannerWith;
        linearParams.height = (int)(bannerWith/scale);
        vpBanner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mHandler != null) {
                    // Clearing pending messages first keeps exactly one timer chain alive after
                    // re-attachment. Detaching clears them so the pager is not advanced while off
                    // screen. Both do nothing until bannerPlay has created the handler.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(), delayMillis);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        });


    }

    /**
     * 首例图拉伸
     * */
    private final float scale = 2.321f;


    @Override
    public void setData(Object data) {
        // Cleared first so that calling setData again replaces the pages instead of adding to
        // them.
        imgPath.clear();
        imgPath.add("1");
        imgPath.add("2");
        imgPath.add("3");
        imgPath.add("3");
        List<HomePageBannerModel> banners = new ArrayList<>();
        for (String path : imgPath) {
            HomePageBannerModel banner = new HomePageBannerModel();
            banner.img = path;
            banners.add(banner);
        }
        pageAdapter = new BannerPageAdapter(mContext, banners);
        vpBanner.setAdapter(pageAdapter);
        setPageAdapter();
    }

    private void setPageAdapter() {
        // The indicator is given the page count from imgPath, which matches the number of models
        // just handed to the adapter.
        viewPagerIndicator.setViewPager(vpBanner, imgPath.size());
        bannerPlay(delayMillis);
    }

    private void bannerPlay(final long millis) {
        // The null check means repeated setData calls do not start a second chain of delayed
        // messages; the existing chain keeps running.
        if(mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Each message posts a page advance of one item and then queues the next
                    // message after millis, so advancing repeats until the callbacks are removed.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            vpBanner.setCurrentItem(vpBanner.getCurrentItem() + 1);

                        }
                    });
                    Message message = mHandler.obtainMessage();
                    mHandler.sendMessageDelayed(message, millis);
                }
            };
            Message message = mHandler.obtainMessage();
            mHandler.sendMessageDelayed(message, millis);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_list_head_banner;
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void loading() {
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }
}
