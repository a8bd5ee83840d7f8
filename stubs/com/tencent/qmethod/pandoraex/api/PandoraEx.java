/*
 * Stand-in for the PandoraEx privacy monitor SDK (not published): it keeps the configuration and
 * the rules that the app hands it, so the app's setup runs; it watches no system API calls.
 */
package com.tencent.qmethod.pandoraex.api;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PandoraEx {
    private static volatile Builder settings;
    private static volatile Condition condition;
    private static final Map<String, Config> configs = new ConcurrentHashMap<>();

    private PandoraEx() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static void init(Builder builder) {
        settings = builder;
    }

    /** The rules for one system API (config.systemApi), replacing earlier ones. */
    public static void updateConfig(Config config) {
        configs.put(config.systemApi, config.copy());
    }

    /** When the monitored calls may go through. */
    public static void setCondition(Condition c) {
        condition = c;
    }

    public static boolean isInitialized() {
        return settings != null;
    }

    public static Config configFor(String systemApi) {
        return configs.get(systemApi);
    }

    public static Condition condition() {
        return condition;
    }

    public static final class Builder {
        public final Context context;
        Condition condition;
        boolean logEnabled;
        boolean enabled;
        MonitorConfig monitorConfig;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setCondition(Condition condition) {
            this.condition = condition;
            return this;
        }

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setMonitorConfig(MonitorConfig monitorConfig) {
            this.monitorConfig = monitorConfig;
            return this;
        }
    }
}
