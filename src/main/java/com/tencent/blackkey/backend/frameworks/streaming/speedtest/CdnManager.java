/*
 * Chooses which CDN host streaming requests should use by speed-testing a list of hosts, and keeps
 * that list fresh. On lifecycle create, init loads a cached record from CdnLocalStore if it is
 * valid and under two hours old; otherwise it fetches the config remotely with delayed retries and
 * saves it. startSpeedTest then turns each host into a test URL and hands them to a SpeedTest,
 * whose results come back through onResultUpdated and are saved to the store. Callers read the
 * chosen host through getCdn and changeCdn. Network callbacks post a debounced refetch on the main
 * looper. The synchronized methods share currentSpeedTest, currentCdnConfig and the free-flow
 * failure flag under the instance lock.
 */
package com.tencent.blackkey.backend.frameworks.streaming.speedtest;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.blackkey.apn.ApnManager;
import com.tencent.blackkey.backend.frameworks.fingerprint.DeviceInfoManager;
import com.tencent.blackkey.backend.frameworks.network.freeflow.core.FreeFlowManager;
import com.tencent.blackkey.backend.frameworks.streaming.common.ICdnManager;
import com.tencent.blackkey.common.frameworks.config.ConfigHolder;
import com.tencent.blackkey.common.frameworks.config.IConfigManager;
import com.tencent.blackkey.common.frameworks.moduler.Export;
import com.tencent.blackkey.common.frameworks.moduler.Implementation;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.component.logger.L;
import com.tencent.qqmusic.module.common.freeflow.FreeFlowProxyReqType;
import com.tencent.qqmusic.module.network.apn.NetworkStateListener;
import com.tencent.qqmusicplayerprocess.network.RequestException;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent;
import com.tencent.tme.platform.lifecycle.contracts.ManagerLifecycleEvent;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.reactivestreams.Publisher;

/**
 * Registered as an exported module configured by CdnConfig. The same instance listens to its own
 * SpeedTest results and to connectivity changes, so both kinds of event act on one shared state.
 */
@Export(config = CdnConfig.class)
@Implementation
@LifecycleAware(event = ManagerLifecycleEvent.class, dependencies = {})
public class CdnManager implements SpeedTest.SpeedTestListener, ICdnManager, NetworkStateListener {
    // getCdn returns this host when no speed-tested host is available. changeCdn also checks
    // failed URLs against it to tell whether the fallback has already been in use.
    public static final String DEFAULT_CDN_ISURE = "http://cdn.streaming.example/default/";

    private static final String TAG = "CdnManager";

    // Both limits are two hours in milliseconds (2 × 60 × 60 × 1000 = 7,200,000). This one ages
    // the cached local record; the next one ages cdnFetchState.
    private static final int CDN_EXPIRATION = 7200000;
    private static final long CDN_FETCH_STATE_EXPIRATION = 7200000L;

    // These keys go into the Bundle given to each SpeedTest and come back through getExtra and
    // onResultUpdated. That lets a result be tied to the kind of server list it tested and to the
    // store record it belongs to.
    private static final String SPEED_TEST_ARG_USE_FREE_FLOW_SERVER = "use_free_flow_server";
    private static final String SPEED_TEST_ARG_STORE_NAME = "store_name";

    // Every message, whatever its contents, triggers a refetch. Network callbacks post what=0 with
    // a 2000 ms delay after removing any pending one, so several quick network switches collapse
    // into a single refetch.
    private final Handler refetchHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            refetchCdnAndSpeedTestThem();
            return true;
        }
    });

    private CdnConfig config;

    private CdnLocalStore cdnLocalStoreProvider;

    // Makes init and destroy return early when called out of turn.
    private boolean initiated = false;

    // Single thread for remote config requests. scheduler wraps it, so requests run one at a time
    // off the main thread. destroy shuts it down.
    @NonNull
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "CdnManager");
        }
    });

    @NonNull
    private final Scheduler scheduler = Schedulers.from(executor);

    // Replaced by startSpeedTest after the previous test is cancelled, and set to null when no
    // test file can be chosen. Always read under the instance lock.
    @Nullable
    private SpeedTest currentSpeedTest;
    // Holds the latest remote fetch so cancelAllOperations can dispose it.
    @Nullable
    private Disposable remoteFetchingSubscription;

    // needRefetchCdnList treats null as "refetch needed" and otherwise compares this value against
    // a fresh snapshot.
    @Nullable
    private CdnFetchState cdnFetchState;

    // The last config passed to startSpeedTest. getCdn and onAllFreeFlowCdnDown reuse it to
    // restart a test without going back to the network.
    @Nullable
    private CdnEntity currentCdnConfig;

    // Set once every free-flow server has failed. While it is set, startSpeedTest and
    // useUnicomServers test only the ordinary hosts. A successful refetch clears it.
    private boolean unicomAllCdnFailed;

    private RuntimeContext context;

    public CdnManager() {
        L.i(TAG, "[CdnManager] got default config: " + currentCdnConfig);
    }

    // Snapshot of network type, operator code, the user's free-flow switch and the free-flow
    // operator code. needRefetchCdnList compares it with cdnFetchState through equals.
    private CdnFetchState createCurrentCdnFetchState() {
        int networkType = ApnManager.getNetWorkType();
        String mcc = context.getManager(DeviceInfoManager.class).getMobileOperatorCode();
        boolean isFreeFlowOpenByUser = FreeFlowManager.getInstance().isFreeFlowOpenByUser();
        String usingFreeFlowMcc = FreeFlowManager.getInstance().getUsingFreeFlowMcc();
        return new CdnFetchState(networkType, mcc, isFreeFlowOpenByUser, usingFreeFlowMcc);

    }

    // Unregisters from network callbacks first, so no new refetch can be posted. It then drops any
    // pending refetch, cancels the running fetch and test, and finally shuts down the request
    // executor.
    private void destroy() {
        L.i(TAG, "[destroy] enter.");

        if (!initiated) {
            L.w(TAG, "[destroy] not initiated!");
            return;
        }

        ApnManager.unRegister(this);
        refetchHandler.removeMessages(0);
        cancelAllOperations();
        executor.shutdown();

        initiated = false;
        L.i(TAG, "[destroy] exit.");
    }

    @Nullable
    private CdnEntity fetchCdnConfigLocal(@NonNull CdnLocalRecord localRecord) {
        L.i(TAG, "[fetchCdnConfigLocal] enter.");
        long birthTime = localRecord.birthTime.get();
        if (birthTime <= 0) {
            L.w(TAG, "[fetchCdnConfigLocal] invalid birthTime: %d! local cdn config is ignored!", birthTime);
            return null;
        }

        long now = System.currentTimeMillis();
        long age = now - birthTime;
        if (age <= 0 || age >= CDN_EXPIRATION) {
            L.w(TAG, "[fetchCdnConfigLocal] local config expired!");
            return null;
        }

        final CdnEntity result = new CdnEntity();
        String[] hosts = localRecord.hosts.get();
        String[] freeFlowServers = localRecord.freeFlowHosts.get();

        String testFileWifi = localRecord.testFileWifi.get();
        String testFile2G = localRecord.testFile2g.get();

        if (hosts == null || hosts.length == 0) {
            L.e(TAG, "[fetchCdnConfigLocal] hosts is invalid!");
            return null;
        }

        if (freeFlowServers == null || freeFlowServers.length == 0) {
            L.e(TAG, "[fetchCdnConfigLocal] freeflow hosts is invalid!");
            return null;
        }

        if (TextUtils.isEmpty(testFileWifi) && TextUtils.isEmpty(testFile2G)) {
            L.e(TAG, "[fetchCdnConfigLocal] test files are invalid!");
            return null;
        }

        result.hosts = Arrays.asList(hosts);
        result.freeFlowServers = Arrays.asList(freeFlowServers);
        result.testFile2g = testFile2G;
        result.testFileWifi = testFileWifi;

        L.i(TAG, "[fetchCdnConfigLocal] exit.");
        return result;
    }

    @Nullable
    private String getAvailableHostLocked() {
        SpeedTest speedTest = currentSpeedTest;
        if (speedTest == null || speedTest.isStale()) {
            onCdnTypeChanged(false);
            return null;
        }
        String availableHost = speedTest.getAvailableHost();
        if (!TextUtils.isEmpty(availableHost)) {
            Bundle speedTestExtra = speedTest.getExtra();
            boolean isFreeFlowServer = speedTestExtra.getBoolean(SPEED_TEST_ARG_USE_FREE_FLOW_SERVER);
            onCdnTypeChanged(isFreeFlowServer);
            return availableHost;
        }

        onCdnTypeChanged(false);
        return null;
    }

    // If the local record is usable, its saved timings are passed to startSpeedTest. Otherwise a
    // remote fetch starts. That first remote test gets a null store name, so its Bundle has no
    // store key and onResultUpdated does not save its results.
    private void init(@NonNull RuntimeContext context) {
        L.i(TAG, "[init] enter.");
        if (initiated) {
            L.w(TAG, "[init] initiated before. skip.");
            return;
        }

        initiated = true;
        this.context = context;
        config = context.getConfig(CdnConfig.class, null);

        // 配置调参
        context.getManager(IConfigManager.class).registerHolder(com.tencent.blackkey.backend.frameworks.streaming.speedtest.CdnSpeedTestConfig.class, "", new ConfigHolder<>(""));

        cdnLocalStoreProvider = new CdnLocalStore(context.getRootContext());

        String storeName = cdnLocalStoreProvider.getStoreName();
        CdnLocalRecord localRecord = cdnLocalStoreProvider.getRecord(storeName);
        L.i(TAG, "[init] fetching local cdn config from %s...", storeName);
        CdnEntity localConfig = fetchCdnConfigLocal(localRecord);
        if (localConfig != null) {
            L.i(TAG, "[init] got local cdn config: " + localConfig);
            Long[] speedTestResult = localRecord.speedTestResult.get();
            Long[] freeFlowSpeedTestResult = localRecord.freeFlowSpeedTestResult.get();
            String currentStoreName = cdnLocalStoreProvider.getStoreName();
            startSpeedTest(localConfig, speedTestResult, freeFlowSpeedTestResult, currentStoreName);
        } else {
            //请求CDN等待中
            L.i(TAG, "[init] fetching remote cdn config...");
            Disposable d = fetchCdnConfigRemote().subscribe(new Consumer<CdnEntity>() {
                @Override
                public void accept(CdnEntity cdnConfigEntity) {
                    L.i(TAG, "[init] got remote cdn config: " + cdnConfigEntity);
                    startSpeedTest(cdnConfigEntity, null, null, null);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    L.e(TAG, "[init] failed to get remote cdn config!", throwable);
                }
            });
            remoteFetchingSubscription = d;
        }

        // Registered only after the initial load has begun, so connectivity callbacks cannot post
        // a refetch before a config request exists.
        ApnManager.register(this);
    }

    // Sets the flag before restarting, so startSpeedTest chooses the ordinary hosts. With no
    // config in memory it refetches instead; a successful refetch clears the flag again.
    private void onAllFreeFlowCdnDown() {
        L.w(TAG, "[onAllFreeFlowCdnDown] all freeflow server down!");

        unicomAllCdnFailed = true;

        CdnEntity local = currentCdnConfig;
        if (local == null) {
            L.i(TAG, "[onAllFreeFlowCdnDown] config is empty.fetch now.");
            refetchCdnAndSpeedTestThem();
        } else {
            // recreate SpeedTest
            startSpeedTest(local, null, null, cdnLocalStoreProvider.getStoreName());
        }
    }

    private void onCdnTypeChanged(boolean isFreeFlowServer) {
    }

    // The record fields hold Long[], so the primitive results are boxed first. Free-flow results
    // and ordinary results go to separate slots of the named record.
    private static void saveSpeedTestResult(@NonNull long[] speedTestResult, boolean isFreeFlow, @NonNull String storeName, @NonNull CdnLocalStore cdnLocalStore) {
        Long[] resultLong = new Long[speedTestResult.length];
        for (int i = 0; i < speedTestResult.length; ++i) {
            resultLong[i] = speedTestResult[i];
        }
        L.i(TAG, "saveSpeedTestResult() called with: speedTestResult = [" + TextUtils.join(",", resultLong) + "], useFreeFlowServer = [" + isFreeFlow + "], storeName = [" + storeName + "].");
        CdnLocalRecord localRecord = cdnLocalStore.getRecord(storeName);
        if (isFreeFlow) {
            localRecord.freeFlowSpeedTestResult.set(resultLong);
        } else {
            localRecord.speedTestResult.set(resultLong);
        }
    }

    // Cancels the running test, then picks the free-flow servers or the ordinary hosts and pairs
    // them with the cached timings saved for that same list. Cached timings are used only if their
    // count equals the number of URLs. Example: three hosts with two saved timings start a fresh
    // test with no prior results.
    private synchronized void startSpeedTest(@NonNull CdnEntity currentCdnConfig, @Nullable Long[] speedTestResult, @Nullable Long[] freeflowSpeedTestResult, @Nullable String storeName) {
        if (currentSpeedTest != null) {
            currentSpeedTest.cancel();
        }

        this.currentCdnConfig = currentCdnConfig;

        boolean useUnicomServers = !unicomAllCdnFailed && useUnicomServers(currentCdnConfig);
        Bundle extra = new Bundle();
        extra.putBoolean(SPEED_TEST_ARG_USE_FREE_FLOW_SERVER, useUnicomServers);
        if (storeName != null) {
            extra.putString(SPEED_TEST_ARG_STORE_NAME, storeName);
        }

        // Despite its name, this ends up holding the cached timings for whichever list was chosen.
        // Null is replaced by an empty array, so the length check further down fails and a fresh
        // test starts.
        Long[] speedTestResultForFreeflowServers = freeflowSpeedTestResult;
        if (!useUnicomServers) {
            speedTestResultForFreeflowServers = speedTestResult;
        }

        if (speedTestResultForFreeflowServers == null) {
            speedTestResultForFreeflowServers = new Long[0];
        }

        L.i(TAG, "[startSpeedTest] enter. cdnEntity = [" + currentCdnConfig + "], extra = [" + extra + "], speedTestResult = [" + TextUtils.join(",", speedTestResultForFreeflowServers) + "] useFreeFlowServers = [" + useUnicomServers + "].");

        Vector<String> baseUrl = new Vector<>(useUnicomServers ? currentCdnConfig.freeFlowServers : currentCdnConfig.hosts);

        // When both files are set, the Wi-Fi file is used on Wi-Fi and the 2G file otherwise. When
        // only one is set, that one is used. Example: Wi-Fi file "a" with an empty 2G file skips
        // the first branch and takes "a". With neither set, testFile stays null and no test
        // starts.
        String testFile = null;
        boolean testFileEmpty2G = TextUtils.isEmpty(currentCdnConfig.testFile2g);
        if (!TextUtils.isEmpty(currentCdnConfig.testFileWifi) && !testFileEmpty2G) {

            if (ApnManager.isWifiNetWork()) {
                testFile = currentCdnConfig.testFileWifi;
            } else {
                testFile = currentCdnConfig.testFile2g;
            }
        } else {
            if (testFileEmpty2G) {
                L.w(TAG, "[startSpeedTest] testfile2g is empty. using testfilewifi.");
                testFile = currentCdnConfig.testFileWifi;
            }

            if (TextUtils.isEmpty(currentCdnConfig.testFileWifi)) {
                L.w(TAG, "[startSpeedTest] testfilewifi is empty. using testfile2g.");
                testFile = currentCdnConfig.testFile2g;
            }
        }

        if (TextUtils.isEmpty(testFile)) {
            L.e(TAG, "[startSpeedTest] no test file found in config. can't start speed test!.");
            currentSpeedTest = null;
            onCdnTypeChanged(false);
            return;
        }

        L.i(TAG, "[startSpeedTest] using test file: " + testFile);

        // One test URL per host, in the same order, so index i of normales matches index i of
        // baseUrl. Example: host path "/cdn/" plus file "t.mp3" gives path "/cdn/t.mp3".
        Vector<String> normales = new Vector<>();
        Iterator<String> iterator = baseUrl.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            Uri uri = Uri.parse(next);
            normales.add(uri.buildUpon().appendEncodedPath(testFile).build().toString());
        }

        // A failure while constructing the SpeedTest is logged and not rethrown to the caller.
        try {
            SpeedTest speedTest;

            if (speedTestResultForFreeflowServers.length == normales.size()) {
                long[] speedTestResultLong = new long[speedTestResultForFreeflowServers.length];
                for (int i = 0; i < speedTestResultForFreeflowServers.length; i++) {
                    speedTestResultLong[i] = speedTestResultForFreeflowServers[i];
                }
                speedTest = new SpeedTest(baseUrl, normales, speedTestResultLong, extra, this, context);
            } else {
                speedTest = new SpeedTest(baseUrl, normales, extra, this, context);
            }

            currentSpeedTest = speedTest;
            L.i(TAG, "[startSpeedTest] done");
        } catch (Exception e) {
            L.e(TAG, e, "[startSpeedTest] failed!");
        }
    }

    // Case-insensitive prefix match; a null or empty list gives false. Example: "ABC/x" matches
    // server "abc".
    private static boolean urlContainsServer(@NonNull String url, @Nullable List<String> servers) {
        if (servers == null || servers.isEmpty()) {
            return false;
        }

        url = url.toLowerCase();
        for (String server : servers) {
            server = server.toLowerCase();
            if (url.startsWith(server)) {
                return true;
            }
        }

        return false;
    }

    // Every check must pass: not on Wi-Fi, the operator check in config returns true, bit 0 of the
    // server switch is set, the failure flag is clear, and the free-flow list is non-empty.
    // Example: a server switch of 0b110 has bit 0 clear, so the result is false.
    private boolean useUnicomServers(@NonNull CdnEntity currentCdnConfig) {
        if (ApnManager.isWifiNetWork()) {
            L.i(TAG, "[useUnicomServers] wifi network. not use freeflow cdn.");
            return false;
        }

        if (!config.isChinaUnicom()) {
            L.i(TAG, "[useUnicomServers] not china unicom. not use freeflow cdn.");
            return false;
        }

        boolean isOpen = (FreeFlowManager.getInstance().getServerSwitch() & 0b1) == 0b1;
        if (!isOpen) {
            L.i(TAG, "[useUnicomServers] freeflow cdn closed by server.");
            return false;
        }

        if (unicomAllCdnFailed) {
            L.i(TAG, "[useUnicomServers] all freeflow cdn down.");
            return false;
        }

        List<String> freeFlows = currentCdnConfig.freeFlowServers;
        if (freeFlows == null || freeFlows.isEmpty()) {
            L.i(TAG, "[useUnicomServers] empty freeflow servers.");
            return false;
        }

        return true;
    }

    // Disposes the pending fetch and cancels the current test. The references stay in place, so a
    // later call may dispose or cancel the same objects again.
    protected synchronized void cancelAllOperations() {
        if (remoteFetchingSubscription != null) {
            L.i(TAG, "[cancelAllOperations] cancel last fetching work.");
            remoteFetchingSubscription.dispose();
        }

        if (currentSpeedTest != null) {
            L.i(TAG, "[cancelAllOperations] cancel last speed test.");
            currentSpeedTest.cancel();
        }
    }

    @Override
    public synchronized int changeCdn(int httpStatus, String cdn) {
        L.i(TAG, "[changeCdn] enter. httpStatus: %d, failedUrl: %s", httpStatus, cdn);

        SpeedTest speedTest = currentSpeedTest;
        if (speedTest == null) {
            return CHANGE_SPEED_URL_FAILED_BY_VKEY_NOT_INIT_OR_ERROR;
        }

        int result = speedTest.onUrlFailed(cdn);
        if (result == 2) {
            L.e(TAG, "[changeCdn] no available cdn!");

            boolean isFreeFlowServer = speedTest.getExtra().getBoolean(SPEED_TEST_ARG_USE_FREE_FLOW_SERVER);
            if (isFreeFlowServer) {
                onAllFreeFlowCdnDown();
            }
        }
        String availableHosts = getAvailableHostLocked();
        if (availableHosts == null) {
            // "Already changed" is returned only when no host is available and the failed URL
            // contains the fallback host; every other case reports success.
            if (cdn.contains(DEFAULT_CDN_ISURE)) {
                return CHANGE_SPEED_URL_FAILED_BY_ALREADY_CHANGED;
            } else {
                return CHANGE_SPEED_URL_SUC;
            }
        } else {
            return CHANGE_SPEED_URL_SUC;
        }

    }

    @Override
    public synchronized boolean changeToHttps() {
        SpeedTest speedTest = currentSpeedTest;
        if (speedTest == null) {
            L.e(TAG, "[changeToHttps] currentSpeedTest is null");
            return false;
        } else {
            return speedTest.changeToHttps();
        }
    }

    /**
     * 获取CDN配置
     */
    @NonNull
    public Single<CdnEntity> fetchCdnConfigRemote() {
        L.i(TAG, "[fetchCdnConfigRemote] enter");
        L.i(TAG, "[fetchCdnConfigRemote] record fetch state: " + cdnFetchState);

        final String localStorePosition = cdnLocalStoreProvider.getStoreName();

        return config.requestCdnConfig()
                .subscribeOn(scheduler)
                .retryWhen(new RetryWithDelay(5, 5000, config))
                .doOnSuccess(new Consumer<CdnEntity>() {
                    @Override
                    public void accept(CdnEntity cdnConfigEntity) throws Exception {
                        L.i(TAG, "[fetchCdnConfigRemote] got valid cdn entity from server: " + cdnConfigEntity);
                        L.i(TAG, "[fetchCdnConfigRemote] store into : " + localStorePosition);
                        if (cdnConfigEntity.vkey != null) {
                            cdnLocalStoreProvider.saveVkey(cdnConfigEntity.vkey);
                        }
                        CdnLocalRecord record = cdnLocalStoreProvider.getRecord(localStorePosition);
                        List<String> hosts = cdnConfigEntity.hosts;
                        record.hosts.set(hosts.toArray(new String[hosts.size()]));

                        List<String> freeFlowServers = cdnConfigEntity.freeFlowServers;
                        record.freeFlowHosts.set(freeFlowServers.toArray(new String[freeFlowServers.size()]));

                        record.testFile2g.set(cdnConfigEntity.testFile2g);
                        record.testFileWifi.set(cdnConfigEntity.testFileWifi);

                        record.birthTime.set(System.currentTimeMillis());
                    }
                })
                .subscribeOn(scheduler);

    }

    @Override
    public synchronized String getCdn() {

        String cdn = getAvailableHostLocked();
        if (cdn == null) {
            cdn = DEFAULT_CDN_ISURE;
            if (currentCdnConfig != null) {
                startSpeedTest(currentCdnConfig, null, null, cdnLocalStoreProvider.getStoreName());
            }
        }

        return cdn;
    }

    // Returns 0 when the user has turned free flow off. It also returns 0 when isVFreeFlow is
    // true, the server switch lacks any bit of proxyType, and either proxyType is not 1 or the URL
    // sits on a live free-flow server. Otherwise it returns 4 for VFreeFlow or 8 if not, OR'd with
    // 2 for proxyType 4 or 1 otherwise. Example: free flow on, not VFreeFlow, proxyType 4 gives 8
    // | 2 = 10.
    public synchronized int getFreeFlowProxySwitch(@NonNull String url, @FreeFlowProxyReqType int proxyType) {
        boolean useUnicomServers = true;
        int swtich = 0;

        if (!FreeFlowManager.getInstance().isFreeFlowOpenByUser()) {
            useUnicomServers = false;
        } else if (FreeFlowManager.getInstance().isVFreeFlow()
                && (FreeFlowManager.getInstance().getServerSwitch() & proxyType) != proxyType
                && (proxyType != 1
                || !unicomAllCdnFailed
                && currentCdnConfig != null
                && currentCdnConfig.freeFlowServers != null
                && !currentCdnConfig.freeFlowServers.isEmpty()
                && urlContainsServer(url, currentCdnConfig.freeFlowServers))) {
            useUnicomServers = false;
        }

        if (!useUnicomServers) {
            return 0;
        }

        swtich |= FreeFlowManager.getInstance().isVFreeFlow() ? 4 : 8;
        swtich |= (proxyType == 4) ? 2 : 1;

        return swtich;
    }

    @Nullable
    public String getVkey() {
        return cdnLocalStoreProvider.getVkey();
    }

    // True when no fetch state is recorded, when the current snapshot differs from it, or when it
    // is strictly older than two hours.
    protected boolean needRefetchCdnList() {
        if (cdnFetchState == null) {
            return true;
        }

        CdnFetchState currentFetchState = createCurrentCdnFetchState();
        boolean changed = !currentFetchState.equals(cdnFetchState);
        if (changed) {
            return true;
        }

        boolean expired = System.currentTimeMillis() - cdnFetchState.fetchTime > CDN_FETCH_STATE_EXPIRATION;
        if (expired) {
            return true;
        }

        return false;
    }

    @Override
    public void onConnectMobile() {
        refetchHandler.removeMessages(0);
        refetchHandler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void onConnectWiFi() {
        refetchHandler.removeMessages(0);
        refetchHandler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void onResultUpdated(SpeedTest speedTest, Bundle bundle, long[] result) {
        boolean useFreeFlowServer = bundle.getBoolean(SPEED_TEST_ARG_USE_FREE_FLOW_SERVER, false);
        if (useFreeFlowServer) {
            boolean allServerDown = true;
            for (long res : result) {
                if (res > 0) {
                    allServerDown = false;
                    break;
                }
            }

            if (allServerDown) {
                L.w(TAG, "[onResultUpdated] all freeflow server down!");
                onAllFreeFlowCdnDown();
            }
        }

        String storeName = bundle.getString(SPEED_TEST_ARG_STORE_NAME);
        if (TextUtils.isEmpty(storeName)) {
            L.w(TAG, "[onResultUpdated] store name is empty. can't save result!");
            return;
        }

        // The free-flow flag from the Bundle picks the slot, so timings land beside the list that
        // was actually tested.
        saveSpeedTestResult(result, useFreeFlowServer, storeName, cdnLocalStoreProvider);
    }

    @Override
    public void onCreate(@NotNull RuntimeContext runtimeContext) {
        init(runtimeContext);
    }

    @Override
    public void onDestroy(@NotNull RuntimeContext runtimeContext) {
        destroy();
    }

    @Override
    public void onLifeCycle(@NotNull LifecycleEvent lifecycleEvent) {

    }

    @Override
    public void onDisconnect() {
        cancelAllOperations();
    }

    // Drops any pending refetch message, since this can also be called directly from
    // onAllFreeFlowCdnDown, then cancels the running work. The success callback runs on the
    // request thread. It clears the failure flag before startSpeedTest, so free-flow servers are
    // considered again. Errors are only logged, with no retry beyond RetryWithDelay.
    protected synchronized void refetchCdnAndSpeedTestThem() {
        refetchHandler.removeMessages(0);
        cancelAllOperations();
        remoteFetchingSubscription = fetchCdnConfigRemote().subscribe(new Consumer<CdnEntity>() {
            @Override
            public void accept(CdnEntity cdnConfigEntity) {
                // data callback
                L.i(TAG, "[refetchCdnAndSpeedTestThem] got remote cdn config: " + cdnConfigEntity);
                unicomAllCdnFailed = false;
                startSpeedTest(cdnConfigEntity, null, null, cdnLocalStoreProvider.getStoreName());

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                L.e(TAG, "[refetchCdnAndSpeedTestThem] failed to get remote cdn config!", throwable);
            }
        });
    }

    // Handler for retryWhen: each error becomes either a timer, which resubscribes after the
    // delay, or an error, which ends the fetch. retryCount is shared by all errors seen by one
    // instance.
    private static class RetryWithDelay implements Function<Flowable<? extends Throwable>, Publisher<?>> {

        private final int maxRetries;
        private final int retryDelayMillis;
        private int retryCount;
        private final CdnConfig config;

        private RetryWithDelay(final int maxRetries, final int retryDelayMillis, CdnConfig config) {
            this.maxRetries = maxRetries;
            this.retryDelayMillis = retryDelayMillis;
            this.config = config;
        }

        @Override
        public Publisher<?> apply(final Flowable<? extends Throwable> attempts) {
            return attempts.flatMap(new Function<Throwable, Publisher<?>>() {
                @Override
                public Publisher<?> apply(final Throwable throwable) {
                    // A RequestException with no response fails at once. A network-broken code
                    // retries while the count allows. After that, a null result code or result
                    // code 1200002 fails at once. Any other error uses the general retry. With
                    // maxRetries 5, errors one to five retry; the sixth makes the count 6 and
                    // fails.
                    if (throwable instanceof RequestException) {
                        RequestException cdnServerException = (RequestException) throwable;
                        if (cdnServerException.response == null) {
                            return Flowable.error(throwable);
                        }
                        if (config.isNetworkBroken(cdnServerException.response.code)) {
                            if (++retryCount <= maxRetries) {
                                return retryAfterDelay("network broken");
                            }
                        }

                        Integer resultCode = cdnServerException.resultCode;
                        if (resultCode == null) {
                            return Flowable.error(throwable);
                        }
                        int requestResultCode = resultCode;
                        if (requestResultCode == 1200002) {
                            return Flowable.error(throwable);
                        }
                    }
                    if (++retryCount <= maxRetries) {
                        return retryAfterDelay(throwable.getMessage());
                    }
                    return Flowable.error(throwable);
                }

                // Emits once after retryDelayMillis, and that emission makes retryWhen resubscribe
                // to the request.
                private Flowable<?> retryAfterDelay(String errorMessage) {
                    L.w(TAG, "[RetryWithDelay] get error(" + errorMessage + "), it will try after " + retryDelayMillis + " millisecond, retry count " + retryCount);
                    return Flowable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                }
            });
        }
    }
}
