package com.tencent.blackkey.backend.frameworks.streaming.speedtest;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.blackkey.common.frameworks.config.IConfigManager;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.component.logger.L;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Measures how fast each CDN host serves the test file and picks the fastest one still working.
 * Host i is measured with test URL i; result i is the time it took in milliseconds, or -1 when
 * the host failed. With results given (stored from an earlier run) nothing is measured.
 */
public class SpeedTest {
    private static final String TAG = "SpeedTest";

    /** Hears the results once a measurement has finished. */
    public interface SpeedTestListener {
        void onResultUpdated(SpeedTest speedTest, Bundle extra, long[] result);
    }

    private final String[] hosts;
    private final String[] testUrls;
    private final boolean[] failed;
    @Nullable
    private volatile long[] result;
    private volatile long resultTime;
    private volatile boolean cancelled;
    @NonNull
    private final Bundle extra;
    @NonNull
    private final CdnSpeedTestConfig config;

    public SpeedTest(List<String> hosts, List<String> testUrls, long[] result, Bundle extra, SpeedTestListener listener, RuntimeContext context) {
        this(hosts, testUrls, extra, context);
        this.result = result.clone();
        this.resultTime = System.currentTimeMillis();
    }

    public SpeedTest(List<String> hosts, List<String> testUrls, Bundle extra, SpeedTestListener listener, RuntimeContext context) {
        this(hosts, testUrls, extra, context);
        Thread thread = new Thread(() -> measure(listener), TAG);
        thread.setDaemon(true);
        thread.start();
    }

    private SpeedTest(List<String> hosts, List<String> testUrls, Bundle extra, RuntimeContext context) {
        this.hosts = hosts.toArray(new String[0]);
        this.testUrls = testUrls.toArray(new String[0]);
        this.failed = new boolean[this.hosts.length];
        this.extra = extra;
        IConfigManager configManager = context.getManager(IConfigManager.class);
        CdnSpeedTestConfig config = configManager == null ? null : configManager.getConfig(CdnSpeedTestConfig.class, "");
        this.config = config == null ? new CdnSpeedTestConfig() : config;
    }

    private void measure(SpeedTestListener listener) {
        long[] measured = new long[testUrls.length];
        for (int i = 0; i < testUrls.length && !cancelled; i++) {
            measured[i] = measureOne(testUrls[i]);
            L.i(TAG, "[measure] " + testUrls[i] + ": " + measured[i]);
        }
        if (cancelled) {
            return;
        }
        result = measured;
        resultTime = System.currentTimeMillis();
        listener.onResultUpdated(this, extra, measured.clone());
    }

    private long measureOne(String testUrl) {
        long start = System.nanoTime();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(testUrl).openConnection();
            connection.setConnectTimeout(config.speedTestTimeout);
            connection.setReadTimeout(config.speedTestTimeout);
            if (connection.getResponseCode() / 100 != 2) {
                return -1;
            }
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                while (in.read(buffer) != -1) {
                    if (cancelled) {
                        return -1;
                    }
                }
            }
            return Math.max(1, (System.nanoTime() - start) / 1000000);
        } catch (Exception e) {
            L.w(TAG, "[measureOne] " + testUrl + " failed: " + e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The fastest measured host that has not failed since. Until the measurement has finished,
     * the first host that has not failed. Null when none is left.
     */
    @Nullable
    public synchronized String getAvailableHost() {
        long[] measured = result;
        int best = -1;
        for (int i = 0; i < hosts.length; i++) {
            if (failed[i]) {
                continue;
            }
            if (measured == null) {
                return hosts[i];
            }
            if (measured[i] > 0 && (best < 0 || measured[i] < measured[best])) {
                best = i;
            }
        }
        return best < 0 ? null : hosts[best];
    }

    /**
     * Marks the host that served the url as failed: 2 when no host is left, 1 when the url is
     * none of these hosts', 0 otherwise.
     */
    public synchronized int onUrlFailed(String url) {
        String lower = url.toLowerCase();
        int found = -1;
        for (int i = 0; i < hosts.length; i++) {
            if (lower.startsWith(hosts[i].toLowerCase())) {
                failed[i] = true;
                found = i;
            }
        }
        for (boolean f : failed) {
            if (!f) {
                return found < 0 ? 1 : 0;
            }
        }
        return 2;
    }

    /** Moves the hosts from http to https; false when none was on http. */
    public synchronized boolean changeToHttps() {
        boolean changed = false;
        for (int i = 0; i < hosts.length; i++) {
            if (hosts[i].regionMatches(true, 0, "http://", 0, 7)) {
                hosts[i] = "https://" + hosts[i].substring(7);
                changed = true;
            }
        }
        return changed;
    }

    /** Results older than the configured expiration no longer tell which host is fastest. */
    public boolean isStale() {
        return result != null && System.currentTimeMillis() - resultTime > config.speedTestExpiration;
    }

    @NonNull
    public Bundle getExtra() {
        return extra;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public String toString() {
        return "SpeedTest{hosts=" + Arrays.toString(hosts) + ", result=" + Arrays.toString(result) + "}";
    }
}
