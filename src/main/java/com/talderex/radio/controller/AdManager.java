/*
 * Picks an ad for a placement from the "fm_ads" JSON held in FileCache and decides whether a given
 * channel should show it. Each ad show is logged in FileCache under "fm_ad_show" as a comma-joined
 * run of JSON objects with no enclosing brackets. uploadAdReport wraps that run into a JSON array
 * and clears the key before sending. If sending fails, restoreAdRecords puts the records back in
 * front of any written in the meantime. The parsed FmAds is kept in mFmAds after the first parse.
 */
package com.talderex.radio.controller;

import android.content.Context;

import com.talderex.api.ApiError;
import com.talderex.fm.model.Channels.Channel;
import com.talderex.radio.apimodel.FmAds;
import com.talderex.radio.apimodel.FmAds.DisplayRule;
import com.talderex.radio.apimodel.FmAds.FmAd;
import com.talderex.radio.Consts;
import com.talderex.radio.FmApp;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.util.Utils;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Random;

import priberix.io.FileCache;
import priberix.log.NLog;

public class AdManager {
    private static final String TAG = AdManager.class.getSimpleName();
    private Context mContext;
    private FmApp mFmApp;
    private FmAds mFmAds;
    private QualityManager mQualityManager;
    private FMSharedPreferences mFmSharedPreferences;

    public AdManager(Context context) {
        mContext = context;
        mFmApp = FmApp.getInstance();
        mQualityManager = FmApp.getQualityManager(context);
        mFmSharedPreferences = FmApp.getRadioManager(context).getSharedPreferences();
    }

    public FmAd loadAd(Consts.AdCategory category) {
        FmAd fmAd = null;
        String fmAds = FileCache.getString(mContext , "fm_ads");
        if (Utils.isNotEmpty(fmAds)) {
            // The JSON is parsed only once per AdManager; later calls reuse mFmAds even if the
            // cached string changes. An empty cache gives null.
            if (mFmAds == null) {
                JsonReader jsonReader = new JsonReader(new StringReader(fmAds));
                jsonReader.setLenient( true );
                mFmAds = mFmApp.getDoubanApi().getGson().fromJson(jsonReader, FmAds.class);
            }
            ArrayList<FmAd> adList = new ArrayList<FmAd>();
            for (FmAd item : mFmAds.fmAds) {
                // An ad matches when its place equals the category's toString() text exactly.
                if(item.place.equals(category.toString())){
                    adList.add(item);
                }
            }
            // No match gives null and one match gives that ad. With more matches, one is picked
            // uniformly at random: for 3 matches, nextInt(3) yields index 0, 1 or 2.
            if(adList.size() == 0){
                fmAd = null;
            }else if(adList.size() == 1){
                fmAd = adList.get(0);
            }else{
                Random ran = new Random();
                int x = ran.nextInt(adList.size());
                fmAd = adList.get(x);
            }
        }

        return fmAd;
    }

    public void recordAdAccess(int adId){
        String ad_access_records_old = FileCache.getString(mContext , "fm_ad_show");
        String ad_access_records_new = "";
        if(ad_access_records_old != null && !ad_access_records_old.trim().equals("")){
            // The new record follows a comma, so the stored text stays a list that can be wrapped
            // in brackets, for example {"id":"5","t":"…"},{"id":"7","t":"…"}.
            ad_access_records_new = ad_access_records_old + String.format(",{\"id\":\"%1$s\",\"t\":\"%2$s\"}", adId, System.currentTimeMillis());
            FileCache.set(mContext, "fm_ad_show", ad_access_records_new);
        }else{
            // The first record gets no leading comma, so the list does not start with an empty
            // element.
            ad_access_records_new = String.format("{\"id\":\"%1$s\",\"t\":\"%2$s\"}", adId, System.currentTimeMillis());
        }

        NLog.d(TAG, "recordAdAccess:" + ad_access_records_new);

        FileCache.set(mContext, "fm_ad_show", ad_access_records_new);
    }

    public void uploadAdReport(){
        String ad_access_records = FileCache.getString(mContext , "fm_ad_show");
        if(ad_access_records != null && !ad_access_records.trim().equals("")){
            // The cache is emptied before the request, and a failed upload puts these records
            // back.
            FileCache.set(mContext, "fm_ad_show", "");
            String queued_records = ad_access_records;
            // For example, {"id":"5","t":"…"},{"id":"7","t":"…"} becomes
            // [{"id":"5","t":"…"},{"id":"7","t":"…"}], a JSON array.
            ad_access_records = String.format("[%1$s]", ad_access_records);
            NLog.d(TAG, "format_records:" + ad_access_records);
            String upload_result = "";
            try {
                upload_result = mFmApp.getFmApi().uploadFmAdShow(ad_access_records);
                NLog.d(TAG, "upload_result:" + upload_result);
            } catch (IOException e) {
                e.printStackTrace();
                restoreAdRecords(queued_records);
            } catch (ApiError apiError) {
                NLog.d(TAG, "upload fm fm fail");
                apiError.printStackTrace();
                restoreAdRecords(queued_records);
            }
        }
    }

    private void restoreAdRecords(String records) {
        // Records logged by recordAdAccess during the failed upload are kept after the restored
        // batch, joined with a comma.
        String current = FileCache.getString(mContext , "fm_ad_show");
        if (current != null && !current.trim().equals("")) {
            records = records + "," + current;
        }
        FileCache.set(mContext, "fm_ad_show", records);
    }

    public boolean needDisplayAd(FmAd fmAd, Channel channel){
        // An ad that is null or has no display rule is never shown.
        if (fmAd == null || fmAd.displayRule == null){
            return false;
        }

        DisplayRule displayRule = fmAd.displayRule;
        // negated is read with Utils.parseInt, with 0 passed as the fallback. With 0, the ad shows
        // only on the listed channels; with 1, only on channels not listed; any other value gives
        // false. For example, with channels ["3","9"], channel 9 and negated "1", the result is
        // false.
        if(Utils.parseInt(displayRule.negated, 0) == 0){
            return displayRule.channels.contains(String.valueOf(channel.id));
        }else if(Utils.parseInt(displayRule.negated, 0) == 1){
            if(!displayRule.channels.contains(String.valueOf(channel.id))){
                return true;
            }
        }
        return false;
    }
}
