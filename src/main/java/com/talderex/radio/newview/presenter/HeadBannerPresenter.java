/*
 * Shows the home page banner strip, hidden until banners arrive. When FMBus posts the banner
 * event, the banners held by BannerManager are filtered to those whose type is "home_page_banner"
 * and that are HomePageBannerModel instances. The result goes to setData, which shows the view
 * only for a non-empty list.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.newview.model.BannerModel;
import com.talderex.radio.newview.model.HomePageBannerModel;
import com.talderex.radio.newview.utils.BannerManager;
import com.talderex.radio.newview.view.HeadBannerView;
import com.talderex.radio.utils.FMBus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HeadBannerPresenter extends BasePresenter<List<HomePageBannerModel>> {

    public HeadBannerPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        mView = new HeadBannerView(mContext);
        FMBus.getInstance().register(this);
        // Hidden at start, so no empty strip takes space before the banner event.
        mView.getView().setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FMBus.BusEvent event) {
        if (event.eventId == FMBus.BUS_KEY_GET_BANNER) {
            List<BannerModel> bannerEntity = BannerManager.getInstance().getBannerEntity();
            List<HomePageBannerModel> homePageBannerModels = new ArrayList<>();
            for (BannerModel bannerModel : bannerEntity) {
                if ("home_page_banner".equals(bannerModel.type)) {
                    // A banner must match both the type string and the class to be kept; other
                    // banners are dropped without notice.
                    if (bannerModel instanceof HomePageBannerModel) {
                        homePageBannerModels.add((HomePageBannerModel) bannerModel);
                    }
                }
            }
            setData(homePageBannerModels);
        }
    }

    @Override
    public void showNoData() {
        mView.showNoData();
    }

    @Override
    public void setData(List<HomePageBannerModel> dataEntity) {
        // An empty list returns before any change, so the strip keeps its current visibility and
        // content.
        if (dataEntity.size() < 1) {
            return;
        }
        mView.getView().setVisibility(View.VISIBLE);
        mView.setData(dataEntity);
    }

    @Override
    public void updatePlayState(int state) {

    }

    public void onDestroy() {
        FMBus.getInstance().unregister(this);
    }
}
