/*
 * Describes the app a promotion ad points to: its package, display name, force-promote flag,
 * scheme and slogan, which Gson fills from the JSON keys in the annotations. The object also
 * travels as a Parcelable, and because a Parcel is read back in the order it was written,
 * writeToParcel and the private constructor must keep the same field order.
 */
package com.talderex.model.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppInfo extends JData implements Parcelable {
	@Expose
	@SerializedName("bundle")
	public String pkgName;

	@Expose
	@SerializedName("name")
	public String name;

	@Expose
	@SerializedName("force_promote")
	public int forcePromte;

	@Expose
	@SerializedName("scheme")
	public String scheme;

	@Expose
	@SerializedName("slogan")
	public String slogan;

	public static Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
		@Override
		public AppInfo createFromParcel(Parcel source) {
			return new AppInfo(source);
		}

		@Override
		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pkgName);
		dest.writeString(name);
		dest.writeInt(forcePromte);
		dest.writeString(scheme);
		dest.writeString(slogan);
	}

	/**
	 * Reads in exactly writeToParcel's order (string, string, int, string, string); a new field
	 * must be added at the same position in both methods.
	 */
	private AppInfo(Parcel in) {
		pkgName = in.readString();
		name = in.readString();
		forcePromte = in.readInt();
		scheme = in.readString();
		slogan = in.readString();
	}

	@Override
	public String toString() {
		// Fields are separated by tabs, producing one log line per app.
		return "pkageName=" + pkgName + "\tname=" + name + "\tforPromte="
				+ forcePromte + "\tscheme=" + scheme + "\tslogan=" + slogan;
	}

}
