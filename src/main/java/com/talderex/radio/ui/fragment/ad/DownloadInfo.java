/*
 * Describes an app download offered by an ad: its URL, size, package and display data, plus
 * tracking URL lists for the impression, click, download and install stages. Each download and
 * install stage can arrive under two JSON keys, a *_track_urls name and a *_trackers name. The
 * four getters return the first list when it is non-empty and the second otherwise. Instances
 * cross components as a Parcelable, and equality and hashing depend only on downloadUrl, so hashed
 * collections treat two records with the same download URL as one.
 */
package com.talderex.radio.ui.fragment.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DownloadInfo implements Parcelable {
    /**
     * Not written to the parcel, so a copy made from a parcel gets a fresh AdClickInfo.
     */
    public AdClickInfo clickInfo = new AdClickInfo();

    @SerializedName("download_url")
    public String downloadUrl;
    @SerializedName("apk_size")
    public long apkSize;
    @SerializedName("start_download_track_urls")
    public List<String> startDownloadTrackUrls;
    @SerializedName("finish_download_track_urls")
    public List<String> finishDownloadTrackUrls;
    @SerializedName("install_track_urls")
    public List<String> installTrackUrls;
    @SerializedName("app_name")
    public String appName;
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("start_install_track_urls")
    public List<String> startInstallTrackUrls;
    public String title;
    public String source;
    @SerializedName("icon_url")
    public String iconUrl;

    @SerializedName("impression_trackers")
    public List<String> impressionTrackers;
    @SerializedName("click_trackers")
    public List<String> clickTrackers;
    @SerializedName("start_download_trackers")
    public List<String> startDownloadTrackers;
    @SerializedName("end_download_trackers")
    public List<String> endDownloadTrackers;
    @SerializedName("start_install_trackers")
    public List<String> startInstallTrackers;
    @SerializedName("end_install_trackers")
    public List<String> endInstallTrackers;

    /**
     * downloadStatus, downloadSize, impressionReported and state are not written to the parcel
     * either, so a parceled copy has null, 0 or false for them.
     */
    @SerializedName("download_status")
    public String downloadStatus;
    @SerializedName("download_size")
    public long downloadSize;
    @SerializedName("download_confirm")
    public boolean downloadConfirm;

    public boolean impressionReported;

    public int state;

    public DownloadInfo() {
    }

    /**
     * The field order here must match writeToParcel exactly. downloadConfirm travels as one byte:
     * 1 means true and 0 means false.
     */
    public DownloadInfo(Parcel in) {
        downloadUrl = in.readString();
        apkSize = in.readLong();
        startDownloadTrackUrls = in.createStringArrayList();
        finishDownloadTrackUrls = in.createStringArrayList();
        installTrackUrls = in.createStringArrayList();
        appName = in.readString();
        packageName = in.readString();
        startInstallTrackUrls = in.createStringArrayList();
        title = in.readString();
        source = in.readString();
        iconUrl = in.readString();
        impressionTrackers = in.createStringArrayList();
        clickTrackers = in.createStringArrayList();
        startDownloadTrackers = in.createStringArrayList();
        endDownloadTrackers = in.createStringArrayList();
        startInstallTrackers = in.createStringArrayList();
        endInstallTrackers = in.createStringArrayList();
        downloadConfirm = in.readByte() == 1;
    }

    public static Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(downloadUrl);
        dest.writeLong(apkSize);
        dest.writeStringList(startDownloadTrackUrls);
        dest.writeStringList(finishDownloadTrackUrls);
        dest.writeStringList(installTrackUrls);
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeStringList(startInstallTrackUrls);
        dest.writeString(title);
        dest.writeString(source);
        dest.writeString(iconUrl);
        dest.writeStringList(impressionTrackers);
        dest.writeStringList(clickTrackers);
        dest.writeStringList(startDownloadTrackers);
        dest.writeStringList(endDownloadTrackers);
        dest.writeStringList(startInstallTrackers);
        dest.writeStringList(endInstallTrackers);
        dest.writeByte((byte) (downloadConfirm ? 1 : 0));
    }

    /**
     * Example: if startDownloadTrackUrls is empty and startDownloadTrackers holds two URLs, the
     * two trackers are returned. If both lists are null the result is null, so callers must handle
     * null.
     */
    public List<String> getStartDownloadTrackUrls() {
        if (startDownloadTrackUrls != null && startDownloadTrackUrls.size() != 0) {
            return startDownloadTrackUrls;
        } else {
            return startDownloadTrackers;
        }
    }

    public List<String> getEndDownloadTrackUrls() {
        if (finishDownloadTrackUrls != null && finishDownloadTrackUrls.size() != 0) {
            return finishDownloadTrackUrls;
        } else {
            return endDownloadTrackers;
        }
    }

    public List<String> getStartInstallTrackUrls() {
        if (startInstallTrackUrls != null && startInstallTrackUrls.size() != 0) {
            return startInstallTrackUrls;
        } else {
            return startInstallTrackers;
        }
    }

    /**
     * The end-install stage pairs installTrackUrls with endInstallTrackers;
     * finishDownloadTrackUrls belongs to the end-download getter above.
     */
    public List<String> getEndInstallTrackUrls() {
        if (installTrackUrls != null && installTrackUrls.size() != 0) {
            return installTrackUrls;
        } else {
            return endInstallTrackers;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Two distinct DownloadInfo objects with a null downloadUrl are never equal, even though
        // both hash to -1.
        if (obj instanceof DownloadInfo) {
            if (downloadUrl == null) {
                return false;
            }
            return downloadUrl.equals(((DownloadInfo) obj).downloadUrl);
        }
        // For an argument that is not a DownloadInfo, this falls back to Object identity. That is
        // already false here, because the same-instance case returned above.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, only downloadUrl is hashed; every record without one hashes to
        // -1.
        if (downloadUrl != null) {
            return downloadUrl.hashCode();
        }
        return -1;
    }
}
