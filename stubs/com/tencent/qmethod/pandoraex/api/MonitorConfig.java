/*
 * Stand-in for the PandoraEx privacy monitor SDK (not published): its overall settings.
 */
package com.tencent.qmethod.pandoraex.api;

public final class MonitorConfig {
    public static final MonitorConfig DEFAULT_CONFIG = new MonitorConfig();

    private MonitorConfig() {
    }
}
