package com.tencent.blackkey.backend.frameworks.streaming.speedtest;

/**
 * Tuning of the CDN speed test, read from the app's config JSON (CdnManager registers it). A
 * value the JSON lacks keeps its default.
 */
public class CdnSpeedTestConfig {
    /** how long one host may take to serve the test file */
    public int speedTestTimeout = 10000;
    /** how long a finished test's results are trusted */
    public long speedTestExpiration = 7200000L;
}
