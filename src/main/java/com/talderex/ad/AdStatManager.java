/*
 * Collects ad events in memory and delivers them in two separate ways, both handed to
 * TaskExecutor. reportStat merges the in-memory events with any JSON saved by an earlier failed
 * upload and sends the combined list through the ad API. On success it deletes the saved file;
 * otherwise it overwrites the file with the combined list, and in both cases the sent entries
 * leave memory. reportToMonitor instead issues one plain HTTP GET per monitor URL and keeps
 * nothing afterwards. The single instance from getInstance shares mStatsList, which is guarded by
 * its own lock, and mReportedCount, which ties updateStat to removeReported.
 */
package com.talderex.ad;

import android.content.Context;
import android.text.TextUtils;

import com.talderex.ad.api.JsonUtils;
import com.talderex.ad.model.AdStat;
import com.talderex.ad.model.AdStatResponse;
import com.talderex.ad.utils.ApiUtils;
import com.talderex.ad.utils.FileCache;
import com.talderex.ad.utils.L;
import com.talderex.ad.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/* package */class AdStatManager {
    private static final String TAG = "AdStatManager";

    /**
     * FileCache key for the JSON array of unsent events: saveStat overwrites it, getStat reads it
     * and cleanStat deletes it.
     */
    private static final String ADSTAT_FILE_KEY = "ad_stat_file_key";
    /**
     * Pending events live here until the next report. After any report attempt the reported
     * events are removed from this list, so each event is held either here or in the stat file, not both.
     */
    private final List<AdStat> mStatsList = new ArrayList<AdStat>();
    // Number of leading entries of mStatsList included in the last serialized report.
    private int mReportedCount;
    /**
     * Set only by init and read when doReportMonitorUrl builds the user agent; it stays false
     * until init is called.
     */
    private boolean mDebug;

    private static AdStatManager mInstance;
    private AdStatManager() {
    }

    /**
     * Because the method is synchronized, threads racing on the first call still share one
     * instance, and the private constructor keeps other code from making more.
     */
    public static synchronized AdStatManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdStatManager();
        }
        return mInstance;
    }

    /**
     * 初始化.
     * @param isDebug 是否调试模式.
     */
    public void init(boolean isDebug) {
        mDebug = isDebug;
    }


    /**
     * 上报监控url.
     * @param monitorUrls 监控url.
     */
    public void reportToMonitor(final Context context, final List<String> monitorUrls) {
        // When the list is null or empty, or no network is reported, nothing is scheduled and the
        // URLs are not kept for a later try.
        if (monitorUrls != null && monitorUrls.size() > 0 && Utils.isNetworkAvailable(context)) {
            TaskExecutor.getInstance().execute(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    doReportMonitorUrl(context, monitorUrls);
                    return null;
                }

            }, null, this);
        }
    }

    /**
     * 上报自身的记录的统计信息.
     * @param context 上下文.
     *
     */
    public void reportStat(final Context context) {
        // This is scheduled even when nothing is pending; doReportStat then finds no data and
        // returns without a network call.
        TaskExecutor.getInstance().execute(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                doReportStat(context);
                return null;
            }

        }, null, this);
    }

     /**
      * Returns true only after an upload that the server answered with response 0. It returns
      * false when there was nothing to send or the upload failed, and the callable in reportStat
      * ignores the value.
      */
     private boolean doReportStat(Context context) {
         String statStr = updateStat(context);
         if (!TextUtils.isEmpty(statStr)) {
             try {
                 L.d(TAG, "upload stat data, statStr=" + statStr);
                 AdStatResponse statResponse = DoubanAdManager.getInstance().getAdApi().reportAdStat(statStr);
                 // A null response, a non-zero code or any exception falls through to saveStat,
                 // which overwrites the file with statStr. Since statStr already holds the file's
                 // earlier events, none are lost, and removeReported then drops the same entries
                 // from memory.
                 if (statResponse != null && statResponse.response == 0) {
                     L.d(TAG, "upload stat data successful, delete stat data");
                     cleanStat(context);
                     return true;
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             }

             //save stat data
             saveStat(context, statStr);
             // 已保存到文件中, 避免下次上报时重复
             removeReported();
         }

         return false;
     }



    /**
     * 统计广告活动展示事件.
     * @param adId 活动Id.
     */
    public void statImpress(int adId, String impId) {
        L.d(TAG, "add stat status= impress, adId=" + adId);
        // Each event records the id and the current time in milliseconds as strings, plus a label
        // and the impression id. The lock is the list itself, the same one that updateStat and
        // removeReported take.
        synchronized (mStatsList) { mStatsList.add(new AdStat(String.valueOf(adId), String.valueOf(System.currentTimeMillis()), "impression", impId)); }
    }

    /**
     * 统计广告活动被击事件.
     * @param adId 活动Id.
     */
    public void statClicked(int adId, String impId) {
        L.d(TAG, "add stat status= clicked, adId=" + adId);
        synchronized (mStatsList) { mStatsList.add(new AdStat(String.valueOf(adId), String.valueOf(System.currentTimeMillis()), "clicked", impId)); }
    }


    /**
     * 统计广告活动被关闭事件(点击关闭).
     * @param adId 活动Id.
     */
    public void statClosed(int adId, String impId) {
        L.d(TAG, "add stat status= closed, adId=" + adId);
        synchronized (mStatsList) { mStatsList.add(new AdStat(String.valueOf(adId), String.valueOf(System.currentTimeMillis()), "closed", impId)); }
    }

    /**
     * 统计广告活动被关闭事件(自动关闭).
     * @param adId 活动Id.
     */
    public void statAutoClose(int adId, String impId) {
        L.d(TAG, "add stat status= autoClose, adId=" + adId);
        synchronized (mStatsList) { mStatsList.add(new AdStat(String.valueOf(adId), String.valueOf(System.currentTimeMillis()), "auto_closed", impId)); }
    }

    /**
     * 统计播放视频失败事件.
     * @param adId 活动Id.
     */
    public void statAudioPlayFailed (String adId, String impId) {
        // Unlike the other recorders, this one takes the id as a String, records the label
        // "video_play_failed" and writes no log line.
        synchronized (mStatsList) { mStatsList.add(new AdStat(String.valueOf(adId), String.valueOf(System.currentTimeMillis()), "video_play_failed", impId)); }
    }

    /**
     * 合并之前保存的统计数据, 生成待上报的数据.
     * @param context 上下文.
     * @return 待上报的统计数据, 没有则为null.
     */
    private String updateStat(Context context) {
        // The file is read before the lock is taken, so the file read does not block the stat
        // recorders.
        String statStr = getStat(context);
        // The anonymous TypeToken subclass keeps the generic List<AdStat> type for Gson, which
        // erasure would otherwise lose.
        Type type = new TypeToken<List<AdStat>>() {}.getType();

        synchronized (mStatsList) {
            //非第一次保存数据
            if(!TextUtils.isEmpty(statStr)){
                // Saved events are appended after the in-memory ones.
                List<AdStat> list = JsonUtils.getGson().fromJson(statStr, type);
                // The list now also holds the file's events; they must be removed after either outcome
                // or they would be merged again next time.
                mStatsList.addAll(list);
            }

            // The count covers the merged entries, so removeReported clears exactly the prefix
            // that was serialized. Example: 2 events in memory plus 3 from the file give a count
            // of 5; if one impression is recorded during the upload, the list holds 6 entries and
            // only that newest one survives removeReported.
            mReportedCount = mStatsList.size();
            if (mStatsList.size() > 0) {
                return JsonUtils.getGson().toJson(mStatsList, type);
            }
        }

        // This is reached only when neither memory nor the file held an event.
        return null;
    }

    private void removeReported() {
        synchronized (mStatsList) {
            // Math.min keeps the range valid if the list is shorter than the count, and clearing
            // the subList view removes those entries from mStatsList itself.
            mStatsList.subList(0, Math.min(mReportedCount, mStatsList.size())).clear();
            // Reset so that a repeated call removes nothing further.
            mReportedCount = 0;
        }
    }

    /**
     * 清除统计数据.
     * @param context 上下文.
     */
    private void cleanStat(Context context) {
        // Memory is trimmed before the file is deleted.
        removeReported();
        FileCache.delete(context, ADSTAT_FILE_KEY);
    }

    /**
     * 获取之前保存的统计数据.
     * @param context 上下文.
     * @return 统计数据.
     */
    private String getStat(Context context) {
        return FileCache.getString(context, ADSTAT_FILE_KEY);
    }

    /**
     * 保存统计数据.
     * @param context 上下文.
     */
    private void saveStat(Context context, String statStr) {
        FileCache.set(context, ADSTAT_FILE_KEY, statStr);
    }

    /**
     * 上报监控url.
     * @param context 上下文.
     * @param monitorUrls 监控url.
     */
    private void doReportMonitorUrl(Context context, List<String> monitorUrls) {
        // Built once for the whole batch, with the fixed version string "3.0" and the debug flag
        // from init.
        final String userAgent = ApiUtils.generateUserAgent(context, "3.0", mDebug);
        for (String monitorUrl : monitorUrls) {
            // String.replace substitutes every "[timestamp]" with the current milliseconds, which
            // are read separately for each URL.
            final String url = monitorUrl.replace("[timestamp]", String.valueOf(System.currentTimeMillis()));
            L.d(TAG, "report monitor url=" + url);
            if (!TextUtils.isEmpty(url)) {
                // URLs are requested one after another on this thread, so a slow one delays the
                // rest.
                getData(url, userAgent);
            }
        }
    }

    /**
     * 上报监控数据.
     * @param url 监控url.
     * @param userAgent userAgent.
     */
    private void getData(String url, String userAgent) {
        // A fresh client is made for each request, and the finally block shuts its connection
        // manager down whether execute succeeds or throws.
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        httpGet.setHeader("User-Agent", userAgent);
        HttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(httpGet);
            // Only the status code is logged: no code is treated as a failure, nothing is retried,
            // and I/O errors are printed and dropped.
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            L.d(TAG, "response status code " + responseCode);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }



}
