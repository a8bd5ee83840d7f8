/*
 * Stand-in for the carriers' free-flow (zero-rated data plan) service, which is bought from a
 * carrier and checked by the carrier's order service (not part of this build): it answers as for
 * a user who has no such plan. Nothing is open, no carrier (MCC) is in use, the server allows no
 * proxy (FreeFlowProxySwitch.noProxy), and free flow is neither enabled nor active.
 */
package com.tencent.blackkey.backend.frameworks.network.freeflow.core;

import com.tencent.blackkey.backend.frameworks.network.freeflow.FreeFlowProxySwitch;
import com.tencent.qqmusic.module.common.http.HttpRequest;

public final class FreeFlowManager {
    private static final FreeFlowManager INSTANCE = new FreeFlowManager();

    private FreeFlowManager() {
    }

    public static FreeFlowManager getInstance() {
        return INSTANCE;
    }

    public boolean isFreeFlowOpenByUser() {
        return false;
    }

    public String getUsingFreeFlowMcc() {
        return "";
    }

    public int getServerSwitch() {
        return FreeFlowProxySwitch.noProxy;
    }

    public boolean isVFreeFlow() {
        return false;
    }

    public boolean isFreeFlowEnabled() {
        return getServerSwitch() != FreeFlowProxySwitch.noProxy;
    }

    public boolean isFreeFlowActive() {
        return isFreeFlowOpenByUser() && isVFreeFlow();
    }

    /**
     * The carrier's proxy would take the request here; with no plan it goes out unchanged.
     */
    public void handleRequest(HttpRequest request) {
    }
}
