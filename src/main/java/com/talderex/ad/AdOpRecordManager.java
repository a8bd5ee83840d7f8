/*
 * Keeps a show-count record for each ad in a map keyed by ad id, built on first use and stored as
 * a JSON list in the file cache under one key. getRecordMap loads the map from storage the first
 * time it is needed, and buildAdOpRecord counts shows in memory. updateRecord writes a snapshot
 * through the task executor. rebuildOpRecord replaces the stored set with one record per ad in a
 * new list, carrying over the counts for ids it already knows. All callers share one singleton
 * instance and therefore one map.
 */
package com.talderex.ad;

import android.content.Context;

import com.talderex.ad.api.JsonUtils;
import com.talderex.ad.model.AdOpRecord;
import com.talderex.ad.model.DoubanAd;
import com.talderex.ad.utils.FileCache;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class AdOpRecordManager {
    public static final String AD_OP_ACTION_SHOW = "ad_op_action_show";
    private static final String KEY_AD_OP_RECORD = "key_ad_op_record";
    private static AdOpRecordManager mInstance;
    /**
     * Null until first built; whichever of buildAdOpRecord, getRecordMap or rebuildOpRecord runs
     * first decides whether the map starts from storage, empty, or from a new ad list.
     */
    private HashMap<String, AdOpRecord> mAdOpRecordMap;

    private AdOpRecordManager() {

    }

    public static synchronized AdOpRecordManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdOpRecordManager();
        }
        return mInstance;
    }

    /**
     * Only the show action changes a count, though any action creates a record for an unknown id.
     * For example, two show calls for a new id apply showTimePlus twice to one record.
     */
    public void buildAdOpRecord(String adId, String action) {
        AdOpRecord adOpRecord;
        if (mAdOpRecordMap == null) {
            mAdOpRecordMap = new HashMap<>();
            adOpRecord = null;
        } else {
            adOpRecord = mAdOpRecordMap.get(adId);
        }
        if (adOpRecord == null) {
            adOpRecord = new AdOpRecord(adId);
            mAdOpRecordMap.put(adId, adOpRecord);
        }
        if (AD_OP_ACTION_SHOW.equals(action)) {
            adOpRecord.showTimePlus();
        }
    }

    /** The ad's record, started at zero shows when the ad has none yet. */
    public AdOpRecord getAdOpRecord(Context context, String adId) {
        // The map is loaded from storage if not yet built, and a new record is put into the shared
        // map, so later calls return the same object.
        HashMap<String, AdOpRecord> map = getRecordMap(context);
        AdOpRecord adOpRecord = map.get(adId);
        if (adOpRecord == null) {
            adOpRecord = new AdOpRecord(adId);
            map.put(adId, adOpRecord);
        }
        return adOpRecord;
    }

    public HashMap<String, AdOpRecord> getRecordMap(Context context) {
        if (mAdOpRecordMap == null) {
            loadRecord(context);
        }
        return mAdOpRecordMap;
    }

    /**
     * Does nothing when no map exists; the values are copied into a list on the calling thread
     * before being written as JSON on the worker.
     */
    public void updateRecord(final Context context) {
        if (mAdOpRecordMap != null) {
            final List<AdOpRecord> adOpRecordList = new ArrayList<>();
            // The list snapshot keeps the background write unaffected by ids added to the map
            // afterwards.
            adOpRecordList.addAll(mAdOpRecordMap.values());
            TaskExecutor.getInstance().execute(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Type adRecordArrayType = new TypeToken<List<AdOpRecord>>() {
                    }.getType();
                    FileCache.set(context, KEY_AD_OP_RECORD,
                            JsonUtils.getGson().toJson(adOpRecordList, adRecordArrayType));
                    return null;
                }
            }, null, this);
        }
    }

    /**
     * A null list leaves both storage and the map untouched; an empty list writes an empty JSON
     * list and leaves an empty map. Records whose ids are not in adList are dropped.
     */
    public void rebuildOpRecord(final Context context, List<DoubanAd> adList) {
        if (adList == null) {
            return;
        }
        List<AdOpRecord> newAdOpRecordList = new ArrayList<>();

        AdOpRecord oldRecord;
        for (DoubanAd ad : adList) {
            AdOpRecord adOpRecord = new AdOpRecord(ad.id);
            if (mAdOpRecordMap != null) {
                oldRecord = mAdOpRecordMap.get(ad.id);
                if (oldRecord != null) {
                    // Only these two counts carry over; for example, an old record with 3 total
                    // shows gives the new record 3.
                    adOpRecord.setOneDayShowTimes(oldRecord.getOneDayShowTimes());
                    adOpRecord.setShowTimes(oldRecord.getShowTimes());
                }
            }
            newAdOpRecordList.add(adOpRecord);
        }
        Type adRecordArrayType = new TypeToken<List<AdOpRecord>>() {
        }.getType();
        // Unlike updateRecord, this write happens on the calling thread before the map is
        // replaced.
        FileCache.set(context, KEY_AD_OP_RECORD,
                JsonUtils.getGson().toJson(newAdOpRecordList, adRecordArrayType));
        // The map is rebuilt from the list just written, so memory and storage hold the same
        // records.
        mAdOpRecordMap = buildRecordMap(newAdOpRecordList);
    }

    private void loadRecord(Context context) {
        String recordsJson = FileCache.getString(context, KEY_AD_OP_RECORD);
        Type adType = new TypeToken<List<AdOpRecord>>() {
        }.getType();
        // If Gson returns a null list, buildRecordMap turns it into an empty map.
        mAdOpRecordMap = buildRecordMap(JsonUtils.getGson().<List<AdOpRecord>>fromJson(recordsJson, adType));
    }

    /**
     * If an ad id appears twice, the later record in list order wins.
     */
    private HashMap<String, AdOpRecord> buildRecordMap(List<AdOpRecord> adList) {
        HashMap<String, AdOpRecord> adOpRecordHashMap = new HashMap<>();
        if (adList != null) {
            for (AdOpRecord adOpRecord : adList) {
                adOpRecordHashMap.put(adOpRecord.getAdId(), adOpRecord);
            }
        }
        return adOpRecordHashMap;
    }
}
