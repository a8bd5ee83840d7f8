package com.tencent.blackkey.backend.frameworks.streaming.speedtest;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * The network a CDN list was fetched on. Two states are equal when the network type, operator
 * and free-flow settings are; the fetch time is not compared.
 */
public class CdnFetchState {
    public final int networkType;
    @Nullable
    public final String mcc;
    public final boolean isFreeFlowOpenByUser;
    @Nullable
    public final String usingFreeFlowMcc;
    public final long fetchTime = System.currentTimeMillis();

    public CdnFetchState(int networkType, @Nullable String mcc, boolean isFreeFlowOpenByUser, @Nullable String usingFreeFlowMcc) {
        this.networkType = networkType;
        this.mcc = mcc;
        this.isFreeFlowOpenByUser = isFreeFlowOpenByUser;
        this.usingFreeFlowMcc = usingFreeFlowMcc;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CdnFetchState)) {
            return false;
        }
        CdnFetchState that = (CdnFetchState) o;
        return networkType == that.networkType && isFreeFlowOpenByUser == that.isFreeFlowOpenByUser
                && Objects.equals(mcc, that.mcc) && Objects.equals(usingFreeFlowMcc, that.usingFreeFlowMcc);
    }

    @Override
    public int hashCode() {
        return Objects.hash(networkType, mcc, isFreeFlowOpenByUser, usingFreeFlowMcc);
    }
}
