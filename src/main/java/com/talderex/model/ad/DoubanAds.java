/*
 * Models the ad-list response. The top level carries a sleep time, a show flag and a list of
 * DoubanAd entries. Each ad holds its place, content URL, type, redirect and monitor URLs, display
 * settings, a TimeSpan and, for promotion ads, an AppInfo. Gson fills every class from the JSON
 * keys in the annotations. The same tree also travels through a Parcel: nested objects are written
 * as parcelables, so one writeToParcel call carries everything, and each Parcel constructor reads
 * back in its own write order.
 */
package com.talderex.model.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DoubanAds extends JData implements Parcelable {

	@Expose
	@SerializedName("sleep_time")
	public int sleepTime;

	@Expose
	@SerializedName("ads")
	public List<DoubanAd> doubanAdList;

	@Expose
	@SerializedName("show")
	public int show;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sleepTime);
		// writeList stores each DoubanAd as a parcelable value tagged with its class name, so
		// reading it back needs a class loader that can find DoubanAd.
		dest.writeList(doubanAdList);
		dest.writeInt(show);
	}

	public static Parcelable.Creator<DoubanAds> CREATOR = new Parcelable.Creator<DoubanAds>() {
		@Override
		public DoubanAds createFromParcel(Parcel source) {
			return new DoubanAds(source);
		}

		@Override
		public DoubanAds[] newArray(int size) {
			return new DoubanAds[size];
		}
	};

	public DoubanAds() {

	}

	public DoubanAds(Parcel in) {
		sleepTime = in.readInt();
		// The list is created before readList because readList adds into an existing list;
		// DoubanAd's class loader lets the parcel resolve each stored ad.
		doubanAdList = new ArrayList<DoubanAd>();
		in.readList(doubanAdList, DoubanAd.class.getClassLoader());
		show = in.readInt();
	}

	@Override
	public String toString() {
		return "Ads{" + "sleepTime=" + sleepTime + "DoubanAds=" + doubanAdList + "show=" + show
				+ "}";
	}

	/**
	 * One ad entry; its int flags come straight from JSON, and CommercailFragment makes the image
	 * tappable only when clickable equals 1.
	 */
	public static class DoubanAd extends JData implements Parcelable {
		@Expose
		@SerializedName("ad_place")
		public String place;

		@Expose
		@SerializedName("ad_id")
		public int id;

		@Expose
		@SerializedName("ad_content_url")
		public String contentUrl;

		@Expose
		@SerializedName("ad_type")
		public String type;

		@Expose
		@SerializedName("ad_redirect_url")
		public String redirectUrl;

		@Expose
		@SerializedName("ad_background")
		public String background;

		@Expose
		@SerializedName("ad_duration")
		public int duration;

		@Expose
		@SerializedName("is_clickable")
		public int clickable;

		@Expose
		@SerializedName("conn_type")
		public String connType;

		@Expose
		@SerializedName("time_span")
		public TimeSpan timeSpan;

		@Expose
		@SerializedName("max_per_day")
		public int maxPerDay;

		// only存在推广广告时才有
		@Expose
		@SerializedName("promote_app_info")
		public AppInfo appInfo;

		@Expose
		@SerializedName("ad_monitor_url")
		public String adMonitorUrl;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order here is the read order in the private constructor: thirteen fields
			// mixing strings, ints and two nested parcelables, so any change on one side needs the
			// same change in the same place on the other.
			dest.writeString(place);
			dest.writeInt(id);
			dest.writeString(contentUrl);
			dest.writeString(type);
			dest.writeString(redirectUrl);
			dest.writeString(background);
			dest.writeInt(duration);
			dest.writeInt(clickable);
			dest.writeString(connType);
			// writeParcelable records the nested object's class name before its data, and
			// readParcelable uses that name with the given class loader to rebuild it.
			dest.writeParcelable(timeSpan, flags);
			dest.writeInt(maxPerDay);
			dest.writeParcelable(appInfo, flags);
			dest.writeString(adMonitorUrl);
		}

		public static Parcelable.Creator<DoubanAd> CREATOR = new Parcelable.Creator<DoubanAd>() {
			@Override
			public DoubanAd createFromParcel(Parcel source) {
				return new DoubanAd(source);
			}

			@Override
			public DoubanAd[] newArray(int size) {
				return new DoubanAd[size];
			}
		};

		private DoubanAd(Parcel in) {
			place = in.readString();
			id = in.readInt();
			contentUrl = in.readString();
			type = in.readString();
			redirectUrl = in.readString();
			background = in.readString();
			duration = in.readInt();
			clickable = in.readInt();
			connType = in.readString();
			// The TimeSpan and AppInfo class loaders let readParcelable find each nested class's
			// CREATOR.
			timeSpan = in.readParcelable(TimeSpan.class.getClassLoader());
			maxPerDay = in.readInt();
			appInfo = in.readParcelable(AppInfo.class.getClassLoader());
			adMonitorUrl = in.readString();
		}

		@Override
		public String toString() {
			return "Ad{" + "place='" + place + "'" + ", id='" + id + "'"
					+ ", contentUrl='" + contentUrl + "'" + ", type='" + type
					+ "'" + ", redirectUrl='" + redirectUrl + "'"
					+ ", background='" + background + "'" + ", duration='"
					+ duration + "'" + ", clickable='" + clickable + "'"
					+ ", connTypeList='" + connType + "'" + ", timeSpan='"
					+ timeSpan + "'" + ", maxPerDay='" + maxPerDay + "'"
					+ ", appInfo='" + appInfo + "'" + ", adMonitorUrl="
					+ adMonitorUrl + "'" + '}';
		}
	}

	/**
	 * A time window held as start and end strings, kept exactly as received; this class does no
	 * parsing or range checking.
	 */
	public static class TimeSpan extends JData implements Parcelable {
		@Expose
		@SerializedName("start")
		public String startTime;
		@Expose
		@SerializedName("end")
		public String endTime;

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(startTime);
			dest.writeString(endTime);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static Parcelable.Creator<TimeSpan> CREATOR = new Parcelable.Creator<TimeSpan>() {
			@Override
			public TimeSpan createFromParcel(Parcel source) {
				return new TimeSpan(source);
			}

			@Override
			public TimeSpan[] newArray(int size) {
				return new TimeSpan[size];
			}
		};

		/**
		 * Reads start and then end, matching the two writeString calls in writeToParcel.
		 */
		private TimeSpan(Parcel in) {
			startTime = in.readString();
			endTime = in.readString();
		}

		@Override
		public String toString() {
			return "startTime=" + startTime + "end=" + endTime;
		}

	}
}
