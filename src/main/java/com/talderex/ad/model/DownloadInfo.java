/*
 * Describes an app download offered by an ad: the APK URL and size, the package and app name,
 * whether the user must confirm, and tracking URL lists for download start, download finish,
 * install start and install. Gson fills the exposed fields, while writeToParcel and the Parcel
 * constructor copy a fixed subset in one order. Two instances count as the same download when
 * their download URLs match, and hashCode follows the same URL.
 */
package com.talderex.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfo implements Parcelable {

    public static Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    @Expose
    @SerializedName("download_url")
    public String downloadUrl;

    @Expose
    @SerializedName("apk_size")
    public long apkSize;

    @Expose
    @SerializedName("start_download_track_urls")
    public List<String> startDownloadTrackUrls;

    @Expose
    @SerializedName("finish_download_track_urls")
    public List<String> finishDownloadTrackUrls;

    @Expose
    @SerializedName("install_track_urls")
    public List<String> installTrackUrls;

    @Expose
    @SerializedName("package_name")
    public String packageName;

    @Expose
    @SerializedName("app_name")
    public String appName;

    @Expose
    @SerializedName("download_status")
    public String downloadStatus;

    @Expose
    @SerializedName("start_install_track_urls")
    public List<String> startInstallTrackUrls;

    @Expose
    @SerializedName("download_confirm")
    public boolean downloadConfirm; //是否需要用户确认

    /**
     * Has no Gson annotations and is not written to the Parcel, so it is set only in memory and a
     * parcelled copy has 0.
     */
    public int state;

    /**
     * Like downloadStatus, this is read from JSON but not written to the Parcel, so a parcelled
     * copy has a null status and a size of 0.
     */
    @Expose
    @SerializedName("download_size")
    public long downloadSize;


    public DownloadInfo() {

    }

    /**
     * createStringArrayList gives null for a list written as null, while startInstallTrackUrls is
     * created first and then filled, so it comes back empty instead. The order must match
     * writeToParcel.
     */
    public DownloadInfo(Parcel source) {
        downloadUrl = source.readString();
        apkSize = source.readLong();
        startDownloadTrackUrls = source.createStringArrayList();
        finishDownloadTrackUrls = source.createStringArrayList();
        installTrackUrls = source.createStringArrayList();
        packageName = source.readString();
        appName = source.readString();
        startInstallTrackUrls = new ArrayList<>();
        source.readStringList(startInstallTrackUrls);
        downloadConfirm = source.readByte() == 1;
    }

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
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeStringList(startInstallTrackUrls);
        dest.writeByte((byte) (downloadConfirm ? 1 : 0));
    }

    /**
     * Equal when both have the same non-null downloadUrl; a null URL makes an instance unequal to
     * everything but itself. Other types fall back to Object identity, which is false here because
     * the same-instance case was already handled.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof DownloadInfo) {
            DownloadInfo downloadInfo = (DownloadInfo) obj;
            if (downloadUrl == null) {
                return false;
            } else {
                return downloadUrl.equals(downloadInfo.downloadUrl);
            }
        }
        return super.equals(obj);
    }

    /**
     * The URL's hash, or -1 when the URL is null, consistent with equals.
     */
    @Override
    public int hashCode() {
        if (downloadUrl != null) {
            return downloadUrl.hashCode();
        }
        return -1;
    }
}
