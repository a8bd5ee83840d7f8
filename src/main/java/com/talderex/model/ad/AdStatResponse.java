/*
 * Holds the server's reply to an ad stat report: the one integer under the JSON key "r", which
 * Gson fills through the @Expose field. The Parcelable methods write and read only that int.
 */
package com.talderex.model.ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdStatResponse extends JData implements Parcelable {

	@Expose
	@SerializedName("r")
	public int response;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(response);
	}

	/**
	 * Rebuilds the object from a parcel written by writeToParcel, reading back the single int in
	 * the same position.
	 */
	private AdStatResponse(Parcel parcel) {
		response = parcel.readInt();
	}

	public static final Parcelable.Creator<AdStatResponse> CREATOR = new Parcelable.Creator<AdStatResponse>() {
		@Override
		public AdStatResponse createFromParcel(Parcel parcel) {
			return new AdStatResponse(parcel);
		}

		@Override
		public AdStatResponse[] newArray(int size) {
			return new AdStatResponse[size];
		}
	};
	
	@Override
	public String toString() {
		return "adstatresponse:{r:" + response + "}";
	}
}
