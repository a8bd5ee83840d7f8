/*
 * Drives a banner carousel that seems endless, by reporting Integer.MAX_VALUE pages and mapping
 * each page to a banner with the modulo in getRealPosition. Each page is a rounded CardView with a
 * center-cropped image, and the banner is stored in its tag. A tap opens the banner's uri either
 * through startActivityByUri or in a web view. startUpdate moves the pager away from the first and
 * last page.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talderex.radio.newview.model.HomePageBannerModel;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.UIUtils;

import java.util.List;

public class BannerPageAdapter extends PagerAdapter {

    private List<HomePageBannerModel> bannerData;
    private Context context;

    public BannerPageAdapter(Context context, List<HomePageBannerModel> data) {
        this.bannerData = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reports Integer.MAX_VALUE pages, so the pager can keep swiping in either direction.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CardView cardView = new CardView(context);
        // With no banners, an empty card is returned.
        if(bannerData == null || bannerData.isEmpty()) return cardView;
        int pos = getRealPosition(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        HomePageBannerModel banner = bannerData.get(pos);
        ImageUtils.displayImage(banner.img, imageView);
        cardView.addView(imageView);
        cardView.setCardElevation(0.0f);
        cardView.setRadius(DisplayUtils.dip2px(context, 8.0f));
        // The tag carries the banner to the click handler set up in setListener.
        cardView.setTag(banner);
        container.addView(cardView);
        setListener(cardView);
        return cardView;
    }

    private void setListener(CardView cardView) {
        cardView.setOnClickListener(v -> {
            Object tag = cardView.getTag();
            if (tag == null) {
                return;
            }
            if (!(tag instanceof HomePageBannerModel)) {
                return;
            }
            HomePageBannerModel banner = (HomePageBannerModel) tag;

            Uri uri = Uri.parse(banner.uri);
            // When the uri host equals this literal, the uri opens through startActivityByUri; for
            // any other uri, the value of its "uri" query parameter opens in a web view.
            if ("douban.fm".equals(uri.getHost())) {
                UIUtils.startActivityByUri(context, uri);
            } else {
                String url = uri.getQueryParameter("uri");
                UIUtils.startWebViewActivity(context, url, false);
            }
        });
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        ViewPager viewPager = (ViewPager) container;
        int currentItem = viewPager.getCurrentItem();
        if (bannerData == null || bannerData.isEmpty()) {
            return;
        }
        // At page 0 or at the last page, the pager jumps without animation to one of the positions
        // computed below, near the middle of the range.
        if (currentItem == 0) {
            currentItem = getFirstItemPosition();
        } else if (currentItem == getCount() - 1) {
            currentItem = getLastItemPosition();
        }
        viewPager.setCurrentItem(currentItem,false);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 1073741823 is about half of Integer.MAX_VALUE, and the result is always the next multiple of
     * the size above it, so it maps to banner 0; with 3 banners, 3 - 0 + 1073741823 = 1073741826.
     */
    private int getFirstItemPosition() {
        return bannerData.size() - 1073741823 % bannerData.size() + 1073741823;
    }

    private int getLastItemPosition() {
        // Adds ((getCount() - 1) % size) + 1 to the first position; with 3 banners, 2147483646 % 3
        // = 0, giving 1073741827.
        return getFirstItemPosition() + ((getCount() - 1) % bannerData.size()) + 1;
    }

    public int getRealPosition(int position) {
        if (bannerData.size() != 0) {
            // For example, page 1073741827 with 3 banners maps to banner 1; with no banners every
            // page maps to 0.
            return position % bannerData.size();
        } else {
            return 0;
        }
    }

}
