/*
 * Download lifecycle states; value() reports each constant's declaration position.
 */
package com.talderex.radio.offline.download;

/**
 * 下载状态
 * 
 */
public enum DownloadState {

    IDLE, RUNNING, PAUSED, CANCELLED, FAILED, SUCCESS;

    public int value() {
        return ordinal();
    }
}
