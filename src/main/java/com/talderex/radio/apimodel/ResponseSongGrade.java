/*
 * Holds one int result and moves it through an Android Parcel via CREATOR.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;

public class ResponseSongGrade extends JData {

    public int result;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
    }

    public ResponseSongGrade() {
    }

    /**
     * super(in) runs before result is read, so whatever the parent constructor consumes from the
     * Parcel comes before the int read here.
     */
    protected ResponseSongGrade(Parcel in) {
        super(in);
        this.result = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ResponseSongGrade> CREATOR =
            new Parcelable.Creator<ResponseSongGrade>() {
                @Override
                public ResponseSongGrade createFromParcel(Parcel source) {
                    return new ResponseSongGrade(source);
                }

                @Override
                public ResponseSongGrade[] newArray(int size) {
                    return new ResponseSongGrade[size];
                }
            };
}
