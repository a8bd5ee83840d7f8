/*
 * Models one ad as received from the server: creative URLs, redirect and deep-link targets,
 * tracking URL lists for shows, clicks and video progress, display options, and optional nested
 * TimeSpan, DownloadInfo and ClickButton. Gson fills the exposed fields from JSON, and
 * writeToParcel with the private Parcel constructor copies the same data field by field, so both
 * must list the fields in one order. Identity is the ad id alone, and adtype decides whether the
 * ad comes from one of three third-party SDKs.
 */
package com.talderex.ad.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DoubanAd implements Parcelable {

    public static Parcelable.Creator<DoubanAd> CREATOR =
            new Parcelable.Creator<DoubanAd>() {
                @Override
                public DoubanAd createFromParcel(Parcel source) {
                    return new DoubanAd(source);
                }

                @Override
                public DoubanAd[] newArray(int size) {
                    return new DoubanAd[size];
                }
            };

    /**
     * Values of adtype that mark an ad served through a third-party SDK; isGdtAd, isMiAd and
     * isHwAd match them exactly and case-sensitively.
     */
    public static final String GDT_TYPE = "gdtSDK";
    public static final String MI_TYPE = "miSDK";
    public static final String HW_TYPE = "hwSDK";

    /**
     * Values of clickArea; only CLICK_AREA_BUTTON is checked here, so any other value, including
     * null, counts as not a button.
     */
    public static final String CLICK_AREA_BUTTON = "button";
    public static final String CLICK_AREA_SCREEN = "screen";

    @Expose
    @SerializedName("ad_id")
    public String id;

    @Expose
    @SerializedName("creative_id")
    public String creativeId;

    @Expose
    @SerializedName("ad_content_url")
    public List<String> contentUrls;

    @Expose
    @SerializedName("ad_redirect_url")
    public String redirectUrl;

    @Expose
    @SerializedName("ad_duration")
    public int duration;

    @Expose
    @SerializedName("is_jump")
    public boolean canSkip;

    @Expose
    @SerializedName("monitor_urls")
    public List<String> monitorUrls;

    @Expose
    @SerializedName("show_ad_mark")
    public boolean showAdMark;

    @Expose
    @SerializedName("ad_video_url")
    public String videoUrl;

    @Expose
    @SerializedName("video_start_monitor_urls")
    public List<String> videoStartMonitorUrls;

    @Expose
    @SerializedName("video_mid_monitor_urls")
    public List<String> videoMidMonitorUrls;

    @Expose
    @SerializedName("video_complete_monitor_urls")
    public List<String> videoCompleteMonitorUrls;

    @Expose
    @SerializedName("is_sound_on")
    public boolean isSoundOn;

    @Expose
    @SerializedName("click_track_urls")
    public List<String> clickTrackUrls;

    @Expose
    @SerializedName("third_sdk_app_id")
    public String thirdSdkAppId;

    @Expose
    @SerializedName("third_sdk_pos_id")
    public String thirdSdkPosId;

    @SerializedName("ad_type")
    @Expose
    public String adtype;

    @Expose
    @SerializedName("deeplink_url")
    public String deepLinkUrl;

    @Expose
    @SerializedName("is_exposed")
    public int isExposed;

    @Expose
    @SerializedName("deeplink_clicks")
    public List<String> deepLinkClicks;

    @Expose
    @SerializedName("deeplink_fails")
    public List<String> deepLinkFails;

    @Expose
    @SerializedName("deeplink_success")
    public List<String> deepLinkSuccess;

    @Expose
    @SerializedName("time_span")
    public TimeSpan timeSpan;

    /** The ad positions this ad may show in (AdRuleUtils.getAd). */
    @Expose
    @SerializedName("ad_types")
    public List<String> adTypes;

    /** Shows a day; zero or less is unlimited. */
    @Expose
    @SerializedName("max_per_day")
    public int maxPerDay;

    @Expose
    @SerializedName("exposed_time")
    public String exposedTime;

    @Expose
    @SerializedName("download_info")
    public DownloadInfo downloadInfo;

    @Expose
    @SerializedName("webview_evoke")
    public List<String> webviewEvoke;

    @Expose
    @SerializedName("is_fullscreen")
    public boolean isFullScreen;

    @Expose
    @SerializedName("skip_area_width")
    public int skipAreaWidth;

    @Expose
    @SerializedName("skip_area_height")
    public int skipAreaHeight;

    @Expose
    @SerializedName("redirect_confirm")
    public boolean redirectConfirm;

    @Expose
    @SerializedName("click_button")
    public ClickButton clickButton;

    @Expose
    @SerializedName("click_area")
    public String clickArea;

    @Expose
    @SerializedName("skip_btn_width")
    public int skipBtnWidth;

    @Expose
    @SerializedName("skip_btn_height")
    public int skipBtnHeight;

    /**
     * Runtime flag with no Gson annotations that is not written to the Parcel, so it is false on
     * every parcelled copy.
     */
    public boolean isFromLocal;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Public no-arg constructor for building an ad by hand; Gson also uses it when it creates ads
     * from JSON.
     */
    public DoubanAd() {

    }

    /**
     * Booleans go out as one byte each (1 or 0), and nested objects go through writeParcelable so
     * their class is recorded. A field added here must be read at the same position in the Parcel
     * constructor, or every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.creativeId);
        dest.writeStringList(this.contentUrls);
        dest.writeString(this.redirectUrl);
        dest.writeInt(this.duration);
        dest.writeByte(this.canSkip ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.monitorUrls);
        dest.writeByte(this.showAdMark ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoUrl);
        dest.writeStringList(this.videoStartMonitorUrls);
        dest.writeStringList(this.videoMidMonitorUrls);
        dest.writeStringList(this.videoCompleteMonitorUrls);
        dest.writeByte(this.isSoundOn ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.clickTrackUrls);
        dest.writeString(this.thirdSdkAppId);
        dest.writeString(this.thirdSdkPosId);
        dest.writeString(this.deepLinkUrl);
        dest.writeStringList(this.deepLinkClicks);
        dest.writeStringList(this.deepLinkFails);
        dest.writeStringList(this.deepLinkSuccess);
        dest.writeParcelable(this.timeSpan, flags);
        dest.writeString(this.exposedTime);
        dest.writeParcelable(this.downloadInfo, flags);
        dest.writeStringList(this.webviewEvoke);
        dest.writeByte(this.isFullScreen ? (byte) 1 : (byte) 0);
        dest.writeInt(this.skipAreaWidth);
        dest.writeInt(this.skipAreaHeight);
        dest.writeByte(this.redirectConfirm ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.clickButton,flags);
        dest.writeString(this.clickArea);
        dest.writeInt(this.skipBtnWidth);
        dest.writeInt(this.skipBtnHeight);
        dest.writeString(this.adtype);
        dest.writeStringList(this.adTypes);
        dest.writeInt(this.maxPerDay);
        dest.writeInt(this.isExposed);
    }

    /**
     * Each list is created first and then filled by readStringList, so a list written as null
     * comes back empty rather than null. Nested objects are read with their own class loader so
     * their CREATOR can be found.
     */
    private DoubanAd(Parcel source) {
        this.id = source.readString();
        this.creativeId = source.readString();
        this.contentUrls = new ArrayList<>();
        source.readStringList(contentUrls);
        this.redirectUrl = source.readString();
        this.duration = source.readInt();
        // A boolean is true only for the byte 1, matching the 1/0 written above.
        this.canSkip = source.readByte() == 1;
        this.monitorUrls = new ArrayList<>();
        source.readStringList(monitorUrls);
        this.showAdMark = source.readByte() == 1;
        this.videoUrl = source.readString();
        this.videoStartMonitorUrls = new ArrayList<>();
        source.readStringList(videoStartMonitorUrls);
        this.videoMidMonitorUrls = new ArrayList<>();
        source.readStringList(videoMidMonitorUrls);
        this.videoCompleteMonitorUrls = new ArrayList<>();
        source.readStringList(videoCompleteMonitorUrls);
        this.isSoundOn = source.readByte() == 1;
        this.clickTrackUrls = new ArrayList<>();
        source.readStringList(clickTrackUrls);
        this.thirdSdkAppId = source.readString();
        this.thirdSdkPosId = source.readString();
        this.deepLinkUrl = source.readString();
        this.deepLinkClicks = new ArrayList<>();
        source.readStringList(deepLinkClicks);
        this.deepLinkFails = new ArrayList<>();
        source.readStringList(deepLinkFails);
        this.deepLinkSuccess = new ArrayList<>();
        source.readStringList(deepLinkSuccess);
        this.timeSpan = source.readParcelable(TimeSpan.class.getClassLoader());
        this.exposedTime = source.readString();
        this.downloadInfo = source.readParcelable(DownloadInfo.class.getClassLoader());
        this.webviewEvoke = new ArrayList<>();
        source.readStringList(webviewEvoke);
        this.isFullScreen = source.readByte() == 1;
        this.skipAreaWidth = source.readInt();
        this.skipAreaHeight = source.readInt();
        this.redirectConfirm = source.readByte() == 1;
        this.clickButton = source.readParcelable(ClickButton.class.getClassLoader());
        this.clickArea = source.readString();
        this.skipBtnWidth = source.readInt();
        this.skipBtnHeight = source.readInt();
        this.adtype = source.readString();
        this.adTypes = new ArrayList<>();
        source.readStringList(adTypes);
        this.maxPerDay = source.readInt();
        this.isExposed = source.readInt();
    }

    /**
     * Prints only a subset of the fields, for logging.
     */
    @Override
    public String toString() {
        return "DoubanAd{" +
                "id=" + id +
                ", contentUrls=" + contentUrls +
                ", videoUrl=" + videoUrl +
                ", redirectUrl='" + redirectUrl + '\'' +
                ", duration=" + duration +
                ", monitorUrls=" + monitorUrls +
                ", canSkip=" + canSkip +
                ", showAdMark=" + showAdMark + '}';
    }

    /**
     * Two ads are equal when their ids match, even if every other field differs; two ads whose ids
     * are both null are also equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DoubanAd)) {
            return false;
        }
        return TextUtils.equals(id, ((DoubanAd) obj).id);
    }

    /**
     * Agrees with equals: the same id gives the same hash, and a null id gives 0.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public boolean isGdtAd() {
        return TextUtils.equals(adtype, GDT_TYPE);
    }

    public boolean isMiAd() {
        return TextUtils.equals(adtype, MI_TYPE);
    }

    public boolean isHwAd() {
        return TextUtils.equals(adtype, HW_TYPE);
    }

    /**
     * True when adtype is any of the three SDK constants; a null or any other adtype means the ad
     * is not from one of these SDKs.
     */
    public boolean isThirdSdkAd() {
        return isGdtAd() || isMiAd() || isHwAd();
    }

    /**
     * The constant comes first, so a null clickArea simply returns false.
     */
    public boolean isClickAreaButton() {
        return TextUtils.equals(CLICK_AREA_BUTTON, clickArea);
    }

    public boolean isRedirectConfirm() {
        return redirectConfirm;
    }

    /**
     * Needs both a click button and a non-empty Lottie URL; a button with only an image returns
     * false.
     */
    public boolean hasLottie() {
        return clickButton != null && !TextUtils.isEmpty(clickButton.lottieUrl);
    }
}
