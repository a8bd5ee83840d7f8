/*
 * Lazily created singleton that fetches banner data, turns each raw result item into a home page
 * or user daily banner model, and caches the list. It then posts `BUS_KEY_GET_BANNER` so listeners
 * can read the list through `getBannerEntity`. `canShowHomePageBanner` combines login state, the
 * cached list, a per-user closed marker in shared preferences and each home page banner's time
 * window. The cache is null until a fetch succeeds.
 */
package com.talderex.radio.newview.utils;

import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.newview.model.BannerModel;
import com.talderex.radio.newview.model.HomePageBannerModel;
import com.talderex.radio.newview.model.RecommendBannerEntity;
import com.talderex.radio.newview.model.UserDailyBannerModel;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class BannerManager {

    private static BannerManager bannerManager;

    private ApiTaskUtils apiTaskUtils;

    public static final String BANNER_TYPE_HOME_PAGE = "home_page_banner";
    public static final String BANNER_TYPE_USER_DAILY = "user_daily_songlist_banner";

    private RecommendBannerEntity bannerEntity;

    public static BannerManager getInstance(){
        if(bannerManager == null){
            bannerManager = new BannerManager();
        }
        return bannerManager;
    }

    private ArrayList<BannerModel> bannerModels;
    public void fetchBannerData(Context context){
        // A new helper for each fetch with no fail listener, so errors go to `ErrorHandler`, which
        // needs the context to be an `Activity`.
        apiTaskUtils = new ApiTaskUtils(context);
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<RecommendBannerEntity>() {
            @Override
            public RecommendBannerEntity call() throws Exception {
                return FMApp.getFMApp().getFmApi().getBanner();
            }
        }, new ApiTaskUtils.SuccessListener<RecommendBannerEntity>() {
            @Override
            public void onSuccess(RecommendBannerEntity recommendBannerEntity) throws Exception {
                // A null or result-less response stores null, replacing any earlier list. The
                // event is posted either way, so listeners must handle a null list.
                BannerManager.this.bannerModels = getBannerList(recommendBannerEntity);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_KEY_GET_BANNER));
            }
        });
    }

    private ArrayList<BannerModel> getBannerList(RecommendBannerEntity recommendBannerEntity) {
        if(recommendBannerEntity == null || recommendBannerEntity.result == null){
            return null;
        }
        Gson gson = new Gson();
        ArrayList<BannerModel> models = new ArrayList<>(recommendBannerEntity.result.size());
        for (Object object : recommendBannerEntity.result){
            // Each item is reserialized to JSON and classified by whether that text contains a
            // type string anywhere, home page checked first. Items matching neither are dropped,
            // so the list can be shorter than `result`.
            String json = gson.toJson(object);
            if(json.contains(BANNER_TYPE_HOME_PAGE)){
                HomePageBannerModel banner = gson.fromJson(json, HomePageBannerModel.class);
                models.add(banner);
            }else if(json.contains(BANNER_TYPE_USER_DAILY)){
                UserDailyBannerModel banner = gson.fromJson(json, UserDailyBannerModel.class);
                models.add(banner);
            }
        }
        return models;
    }

    public void reloadBannerData(Context context){
        fetchBannerData(context);
    }

    public ArrayList<BannerModel> getBannerEntity(){
        return bannerModels;
    }

    public void closeBanner(){
        // Only one user id is remembered: closing for user B after user A makes the banner
        // showable again for A.
        String userID = FMApp.getFMApp().getAccountManager().getUserId();
        SharedPreferenceUtils.putString(FMApp.getFMApp(),"key_is_close_banner",userID);
    }

    public boolean canShowHomePageBanner(){
        if(FMApp.getFMApp().getAccountManager().isLogin() == false){
            return false;
        }
        if(getBannerEntity() == null){
            return false;
        }
        for(BannerModel bannerModel : bannerModels){
            if(bannerModel instanceof HomePageBannerModel){
                // The banner is allowed only when the stored marker differs from the current
                // user's id.
                String bannerId = SharedPreferenceUtils.getString(FMApp.getFMApp(),"key_is_close_banner","");
                if(!FMApp.getFMApp().getAccountManager().getUserId().equals(bannerId)){
                    HomePageBannerModel homePageBannerModel = (HomePageBannerModel) bannerModel;
                    // Both bounds are exclusive, compared against `currentTimeMillis`. With start
                    // 1000 and end 2000 it shows at 1500 but not at 1000 or 2000. The first home
                    // page banner in range returns true.
                    if(homePageBannerModel.startTime < System.currentTimeMillis()
                            && System.currentTimeMillis() < homePageBannerModel.endTime){
                        return true;
                    }

                }
            }

        }
        return false;
    }
}
