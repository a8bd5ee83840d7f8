/*
 * Carries a header's type, total size, offline size and downloading flag, all set together by its
 * only constructor, with no checks between the values.
 */
package com.talderex.radio.model;

public class OfflineHeadEntity {

    public int type;
    public int allSize;
    public int offlineSize;
    public boolean isDownloading;

    public OfflineHeadEntity(int type, int allSize, int offlineSize, boolean isDownloading) {
        this.type = type;
        this.allSize = allSize;
        this.offlineSize = offlineSize;
        this.isDownloading = isDownloading;
    }

}
