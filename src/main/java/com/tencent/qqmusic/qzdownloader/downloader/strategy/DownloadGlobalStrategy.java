/*
 * Chooses, per host and network, which connection strategy a download should try first, and
 * remembers the strategy that last worked. A singleton built from a Context fills three ordered
 * strategy lists and loads a map of best strategies from SharedPreferences, stored as a
 * Base64-encoded Parcel. getStrategy joins the cached best strategy (or a fresh one built from the
 * current proxy settings) with the ordered list to try, a host from the URL config and, for
 * IP-based strategies, the cached IP. updateBestStrategy stores a strategy that succeeded or drops
 * one that failed, and saveBestStrategies writes the map back, batching writes while downloads are
 * active.
 */
package com.tencent.qqmusic.qzdownloader.downloader.strategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.qqmusic.base.MvUrlConfigManager;
import com.tencent.qqmusic.base.NetworkUtils;
import com.tencent.qqmusic.base.codec.Base64Coder;
import com.tencent.qqmusic.base.util.log.Logger;
import com.tencent.qqmusic.base.util.net.ProxyManager;
import com.tencent.qqmusic.qzdownloader.downloader.common.IPInfo;
import com.tencent.qqmusic.qzdownloader.downloader.common.ParcelUtils;
import com.tencent.qqmusic.qzdownloader.downloader.config.DownloaderConfig;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is a strategy group manager, managing multiple download strategies globally.
 * It remembers the best strategy per host and network so it can be reused for later downloads.
 */
public class DownloadGlobalStrategy {

  /**
   * Set by the constructor and also read by the Parcel constructor of StrategyInfo for its class
   * loader, so unparcelling a StrategyInfo needs getInstance to have run first with a non-null
   * context.
   */
  private static Context appContext = null;

  /**
   * The fixed strategies carry ids 1 to 6; initID gives any newly built StrategyInfo the id of the
   * first fixed one whose flags and IP info match.
   */
  public static final StrategyInfo strategyDirect =
      new StrategyInfo(1, false, false, false);

  public static final StrategyInfo strategyProxy =
      new StrategyInfo(2, true, false, false);

  public static final StrategyInfo strategyProxyConfigApn =
      new StrategyInfo(3, true, true, false);

  public static final StrategyInfo strategyBackupIp =
      new StrategyInfo(4, false, false, true);

  public static final StrategyInfo strategyForceIp =
      new StrategyInfo(5, false, false, false, true);

  /**
   * Its flags equal those of strategyForceIp, and initID tests strategyForceIp first, so during
   * construction this constant's id is set to 5.
   */
  public static final StrategyInfo strategyForceDomainAlt =
      new StrategyInfo(6, false, false, false, true);

  /**
   * Ordered lists handed out as StrategyResult.strategyList; an entry added twice appears twice in
   * that order. They are static but filled by the constructor.
   */
  private static ArrayList<StrategyInfo> primaryStrategies = new ArrayList<StrategyInfo>();

  private static ArrayList<StrategyInfo> defaultStrategies = new ArrayList<StrategyInfo>();

  private static ArrayList<StrategyInfo> fallbackStrategies = new ArrayList<StrategyInfo>();

  /**
   * Monitor for the double-checked creation in getInstance; instance is volatile so other threads
   * see a fully built object.
   */
  private static final byte[] lock = new byte[0];
  private static volatile DownloadGlobalStrategy instance = null;
  // cache key (host, network type, wifi id) -> StrategyInfo
  private ConcurrentHashMap<String, StrategyInfo> bestStrategies =
      new ConcurrentHashMap<String, StrategyInfo>();

  /**
   * Number of map changes not yet written; only a call to saveBestStrategies that actually writes
   * resets it to 0.
   */
  private volatile int pendingChanges = 0;

  private MvUrlConfig strategyCache;

  private SharedPreferences prefs;

  private DownloadGlobalStrategy(Context context) {
    strategyCache = MvUrlConfigManager.getInstance(context).getConfig();

    primaryStrategies.add(strategyProxyConfigApn);
    primaryStrategies.add(strategyDirect);
    primaryStrategies.add(strategyDirect);
    primaryStrategies.add(strategyForceIp);
    primaryStrategies.add(strategyForceIp);
    primaryStrategies.add(strategyBackupIp);
    primaryStrategies.add(strategyBackupIp);
    primaryStrategies.add(strategyProxy);

    // Default policy.
    defaultStrategies.add(strategyProxy);
    defaultStrategies.add(strategyDirect);
    defaultStrategies.add(strategyDirect);
    defaultStrategies.add(strategyForceIp);
    defaultStrategies.add(strategyForceIp);
    defaultStrategies.add(strategyBackupIp);
    defaultStrategies.add(strategyBackupIp);
    defaultStrategies.add(strategyProxyConfigApn);

    fallbackStrategies.add(strategyDirect);
    fallbackStrategies.add(strategyDirect);
    fallbackStrategies.add(strategyForceIp);
    fallbackStrategies.add(strategyForceIp);
    fallbackStrategies.add(strategyBackupIp);
    fallbackStrategies.add(strategyBackupIp);
    fallbackStrategies.add(strategyProxyConfigApn);
    fallbackStrategies.add(strategyProxy);

    // With a null context prefs stays null, and loading and saving then return at once.
    appContext = context;
    if (appContext != null) {
      prefs =
          appContext.getSharedPreferences(
              "downloa_stragegy", Context.MODE_PRIVATE);
    }
    // Runs last because it needs both prefs and appContext set.
    loadBestStrategies();
  }

  /**
   * The context is used only by the first call; later calls return the existing instance and
   * ignore it.
   */
  public static DownloadGlobalStrategy getInstance(Context context) {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new DownloadGlobalStrategy(context);
        }
      }
    }
    return instance;
  }

  // ===== Data initialization =====
  private void loadBestStrategies() {
    if (prefs == null) {
      return;
    }
    // Cleared first so the map holds only what is read back from storage.
    bestStrategies.clear();
    Parcel parcel = null;
    // Reverses saveBestStrategies: Base64 string to bytes to Parcel to map. Corrupt data is logged
    // and leaves whatever entries were read before the failure.
    String data = prefs.getString("download_best_strategy", null);
    if (data != null) {
      try {
        byte[] input =
            Base64Coder.decode(
                data,
                0);
        parcel = ParcelUtils.unmarshall(input);
        parcel.readMap(bestStrategies, appContext.getClassLoader());
      } catch (Throwable t) {
          Logger.warn("download", "download", t);
      } finally {
        // Recycled in finally so the Parcel returns to the pool even when reading throws.
        if (parcel != null) {
          parcel.recycle();
          parcel = null;
        }
      }
    }
  }

  /**
   * Returns null only for an empty argument; otherwise returns the cached entry if its IP is still
   * in its valid window, or else a new strategy built from the current proxy settings.
   */
  private StrategyInfo getBestStrategy(String server_name, String foreground_strategy_name) {
    if (TextUtils.isEmpty(server_name) || TextUtils.isEmpty(foreground_strategy_name)) {
      return null;
    }

    String cacheKey = buildCacheKey(server_name, NetworkUtils.getNetworkTypeName());
    StrategyInfo strategy = bestStrategies.get(cacheKey);
    // An expired entry is ignored here but left in the map.
    if (strategy != null && !strategy.isIPValid()) {
        Logger.warn(
          "DownloadGlobalStrategy",
          "best strategy invalid! domain:" + foreground_strategy_name + " threadId:" + Thread.currentThread().getId());
      strategy = null;
    }

    // Whether to use a proxy.
    boolean useProxy = ProxyManager.getInstance().shouldUseProxy();

    // Whether to use the config APN.
    boolean useConfigApn = ProxyManager.getInstance().shouldUseConfigApn();

    boolean usable = isStrategyUsable(strategy, useProxy, useConfigApn);
    if (!usable) {
      // filter and initID give this an id: useProxy false clears useConfigApn and matches
      // strategyDirect (id 1); useProxy true with useConfigApn false gives 2, both true gives 3.
      strategy = new StrategyInfo(useProxy, useConfigApn, false);
    }
    return strategy;
  }

  /**
   * The result depends only on whether strategy is non-null.
   */
  private boolean isStrategyUsable(StrategyInfo strategy, boolean allowProxy, boolean enableConfigAPN) {
    boolean usable = false;
    if (strategy != null) {
      usable = true;
    }
    return usable;
  }

  /**
   * Server "s1" on network "wifi" with BSSID "b1" gives "s1_wifi_b1"; on another network "x" it
   * gives "s1_x". The BSSID keeps separate entries per Wi-Fi access point; an empty one gives
   * "s1_wifi".
   */
  private String buildCacheKey(String server_name, String networkName) {
    String bssid = "";
    if ("wifi".equals(networkName)) {
      String macAddr = NetworkUtils.getWifiBssid();
      if (!TextUtils.isEmpty(macAddr)) {
        bssid = "_" + macAddr;
      }
    }
    return server_name + "_" + networkName + bssid;
  }

  // ===== Download strategy =====

  public StrategyResult getStrategy(
      String server_name, String foreground_strategy_name) {
    StrategyResult result = new StrategyResult();
    // Never null for non-empty arguments, so callers get a usable strategy even with an empty
    // cache.
    result.strategy = getBestStrategy(server_name, foreground_strategy_name);

    result.strategyList = primaryStrategies;
    if (!NetworkUtils.isNetworkAvailable()) {
      result.strategyList = fallbackStrategies;
    }

    // The host is looked up by foreground_strategy_name, not server_name.
    if (strategyCache != null) {
      result.setHost(strategyCache.getHost(foreground_strategy_name));
    }

    result.setTimeout(80);

    // The IP is passed on only when the strategy has IP info, it is still in its valid window and
    // the address is non-empty; the id decides which setter gets it.
    if (result.strategy != null
        && result.strategy.getIPInfo() != null
        && result.strategy.isIPValid()
        && !TextUtils.isEmpty(result.strategy.getIPInfo().ip)) {
      if (result.strategy.id == strategyBackupIp.id) {
        result.setBackupIp(result.strategy.getIPInfo().ip);
      } else if (result.strategy.id == strategyForceIp.id) {
        result.setForceIp(result.strategy.getIPInfo().ip);
      } else if (result.strategy.id == strategyDirect.id) {
        result.setDirectIp(result.strategy.getIPInfo().ip);
      }
    }
    return result;
  }

  // ===== Configuration Update / Save / Recovery =====
  public void updateBestStrategy(
      Context context,
      String foreground_strategy_name,
      String host,
      StrategyInfo download_strategy,
      boolean success) {
    // An empty name or a null strategy returns early, so proxy settings are not applied either.
    if (TextUtils.isEmpty(foreground_strategy_name) || download_strategy == null) {
      return;
    }

    String netType = NetworkUtils.getNetworkTypeName();

    // A null host skips the cache update but still lets a successful proxy strategy apply its
    // settings below.
    if (host != null) {
      String cacheKey = buildCacheKey(host, netType);
      StrategyInfo last_best_result = bestStrategies.get(cacheKey);

      if (success) {
        // equals compares id, proxy, APN, backup flags and IP info. A success with the stored
        // strategy changes nothing.
        if (!download_strategy.equals(last_best_result)) {// if changed, save it
          bestStrategies.put(cacheKey, download_strategy);
          pendingChanges++;
          saveBestStrategies();
        }
      } else if (download_strategy.equals(last_best_result)) { // if same, remove it
          bestStrategies.remove(cacheKey);
          pendingChanges++;
          saveBestStrategies();
      }

      // saveBestStrategies may defer while tasks run, so the pending count is offered for saving
      // again here.
      if (pendingChanges > 0) {
        saveBestStrategies();
      }
    }

    // Apply the proxy settings of a successful proxy strategy.
    if (success) {
      // Only strategies with id 2 or 3 carry proxy settings worth applying.
      if (download_strategy.id == strategyProxyConfigApn.id
          || download_strategy.id == strategyProxy.id) {
        ProxyManager.getInstance()
            .applyProxySettings(
                context,
                download_strategy.allowProxy,
                download_strategy.useConfigApn);
      }
    }
  }

  /**
   * Inner (non-static) class, so it is created through the singleton and reads the shared lists.
   */
  public class StrategyResult {
    private String host;
    private StrategyInfo strategy;
    private ArrayList<StrategyInfo> strategyList;

    public StrategyResult() {
      initStrategyList();
    }

    /**
     * Picks the fallback order when no network is reachable at construction time.
     */
    private void initStrategyList() {
      if (strategyList != null) {
        return;
      }

      strategyList = primaryStrategies;
      if (!NetworkUtils.isNetworkAvailable()) {
        strategyList = fallbackStrategies;
      }
    }

    @Nullable
    public String getHost() {
      return host;
    }

    public void setHost(String host) {
      this.host = host;
    }

    public StrategyInfo getStrategy() {
      return strategy;
    }

    public void setTimeout(int timeout) {}

    public void setBackupIp(String value) {}

    public void setDirectIp(String value) {}

    public void setForceIp(String value) {}
  }

  /**
   * Synchronized so two saves cannot interleave. While any download task is active, writing waits
   * until 5 changes pile up: with 3 pending and one active task it returns and keeps the count at
   * 3.
   */
  public synchronized void saveBestStrategies() {
    if (prefs == null) {
      return;
    }
    if (pendingChanges == 0) {
      return;
    }
    // Batch writes while downloads are active.
    if (DownloaderConfig.getActiveTaskCount() > 0
        && pendingChanges < 5) {
      return;
    }

    // Reset before writing, so a write that throws does not leave the same changes pending.
    pendingChanges = 0;
    Logger.info("DownloadGlobalStrategy", "save best strategys");
    Parcel p = null;
    try {
      p = Parcel.obtain();
      p.writeMap(bestStrategies);
      byte[] buffer = p.marshall();
      byte[] obfuBa = Base64Coder.encode(buffer, 0);
      String base = new String(obfuBa);
      // commit writes synchronously on the calling thread.
      prefs.edit().putString("download_best_strategy", base).commit();
    } catch (Exception ex) {
        Logger.warn("download", "download", ex);
    } finally {
      if (p != null) {
        p.recycle();
        p = null;
      }
    }
  }

  /**
   * One way to connect: through a proxy, with the config APN, via a backup IP, or forcing an IP or
   * domain, plus the IP found for it and when it was recorded.
   */
  public static class StrategyInfo implements Parcelable {

    public int id;
    public boolean allowProxy;
    public boolean enableBackupIP;
    public boolean useConfigApn;

    public boolean forceDomain = false;

    private IPInfo mIpInfo;
    /**
     * Set at construction and restored from a Parcel; isIPValid measures the IP age from it, so
     * validity holds across restarts.
     */
    private long mIpTimestamp;

    public StrategyInfo(
        boolean allowProxyComm, boolean useConfigApn, boolean enableBackupIP) {
      this(0, allowProxyComm, useConfigApn, enableBackupIP, false);
    }

    /**
     * Backup IP rules out a proxy, and no proxy rules out the config APN: (proxy true, APN true,
     * backup true) becomes (false, false, true), which initID maps to id 4.
     */
    private void filter() {
      if (enableBackupIP) {
        allowProxy = false;
      }
      if (!allowProxy) {
        useConfigApn = false;
      }
    }

    /**
     * The first match wins; if nothing matches, the id passed to the constructor stays.
     */
    private void initID() {
      if (equalValue(strategyDirect)) {
        id = strategyDirect.id;
      } else if (equalValue(strategyProxyConfigApn)) {
        id = strategyProxyConfigApn.id;
      } else if (equalValue(strategyProxy)) {
        id = strategyProxy.id;
      } else if (equalValue(strategyBackupIp)) {
        id = strategyBackupIp.id;
      } else if (equalValue(strategyForceIp)) {
        id = strategyForceIp.id;
      } else if (equalValue(strategyForceDomainAlt)) {
        id = strategyForceDomainAlt.id;
      }
    }

    /**
     * Unlike equals, it ignores id and compares forceDomain, so it can match by content a strategy
     * whose id is not yet known.
     */
    public boolean equalValue(Object object) {
      if (this == object) {
        return true;
      } else {
        return object instanceof StrategyInfo
            && ((StrategyInfo) object).forceDomain == forceDomain
            && ((StrategyInfo) object).allowProxy == allowProxy
            && ((StrategyInfo) object).enableBackupIP == enableBackupIP
            && ((StrategyInfo) object).useConfigApn == useConfigApn
            && equalWith(((StrategyInfo) object).mIpInfo, mIpInfo);
      }
    }

    /**
     * Null-safe: two null IPInfo values count as equal.
     */
    public boolean equalWith(IPInfo info0, IPInfo info1) {
      if (info0 != null) {
        return info0.equals(info1);
      }
      return info1 == null;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      } else {
        return object instanceof StrategyInfo
            && ((StrategyInfo) object).id == id
            && ((StrategyInfo) object).allowProxy == allowProxy
            && ((StrategyInfo) object).enableBackupIP == enableBackupIP
            && ((StrategyInfo) object).useConfigApn == useConfigApn
            && equalWith(((StrategyInfo) object).mIpInfo, mIpInfo);
      }
    }

    public IPInfo getIPInfo() {
      return mIpInfo;
    }

    /**
     * 2 h is 7,200,000 ms and 7 days is 604,800,000 ms; both fit in an int before widening to
     * long.
     */
    public long getIPValidTime() {
      if (id == strategyForceIp.id) {
        return 2 * 60 * 60 * 1000; // 2h
      }
      return 7 * 24 * 60 * 60 * 1000; // 7day
    }

    /**
     * A negative age, as after the clock moves backwards, counts as invalid, as does any age past
     * the window.
     */
    public boolean isIPValid() {
      final long validTime = getIPValidTime();
      long ipaage = System.currentTimeMillis() - mIpTimestamp;
      return ipaage >= 0 && ipaage <= validTime;
    }

    public void setIPInfo(IPInfo ip) {
      mIpInfo = ip;
    }

    @Override
    public String toString() {
      return new String(
          "(id:"
              + id
              + ","
              + allowProxy
              + ","
              + useConfigApn
              + ","
              + enableBackupIP
              + ","
              + (mIpInfo != null ? mIpInfo.toString() : "N/A")
              + ")");
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * The field order must match the Parcel constructor, which reads the values back in the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
      if (parcel == null) {
        return;
      }
      parcel.writeInt(id);
      parcel.writeInt(allowProxy ? 1 : 0);
      parcel.writeInt(useConfigApn ? 1 : 0);
      parcel.writeInt(enableBackupIP ? 1 : 0);
      parcel.writeInt(forceDomain ? 1 : 0);
      parcel.writeParcelable(mIpInfo, 0);
      parcel.writeLong(mIpTimestamp);
    }

    public StrategyInfo(int id, boolean allowProxy, boolean useConfigApn, boolean enableBackupIP) {
      this(id, allowProxy, useConfigApn, enableBackupIP, false);
    }

    /**
     * Built through the constructor, so filter and initID run again; the copy has no IP info and a
     * fresh timestamp.
     */
    @Override
    public StrategyInfo clone() {
      StrategyInfo strategy =
          new StrategyInfo(id, allowProxy, useConfigApn, enableBackupIP);
      if (id > 0) {
        strategy.id = id;
      }

      return strategy;
    }

    public static final Parcelable.Creator<StrategyInfo> CREATOR =
        new Parcelable.Creator<StrategyInfo>() {
          @Override
          public StrategyInfo createFromParcel(Parcel parcel) {
            return new StrategyInfo(parcel);
          }

          @Override
          public StrategyInfo[] newArray(int size) {
            return new StrategyInfo[size];
          }
        };

    /**
     * Sets the timestamp to now, then normalizes flags with filter before initID so the match uses
     * the final flags.
     */
    public StrategyInfo(
        int id, boolean allowProxyComm, boolean useConfigApn, boolean enableBackupIP, boolean forceDomain) {
      this.id = id;
      this.allowProxy = allowProxyComm;
      this.useConfigApn = useConfigApn;
      this.enableBackupIP = enableBackupIP;
      this.forceDomain = forceDomain;
      this.mIpTimestamp = System.currentTimeMillis();
      filter();
      initID();
    }

    /**
     * Restores the stored id and timestamp as written, without running filter or initID; it needs
     * appContext set for its class loader.
     */
    public StrategyInfo(Parcel parcel) {
      if (parcel == null) {
        return;
      }
      id = parcel.readInt();
      allowProxy = parcel.readInt() == 1;
      useConfigApn = parcel.readInt() == 1;
      enableBackupIP = parcel.readInt() == 1;
      forceDomain = parcel.readInt() == 1 ? true : false;
      mIpInfo =
              parcel.readParcelable(
                      appContext.getClassLoader());
      mIpTimestamp = parcel.readLong();
    }
  }
}
