/*
 * Carries a reply across processes as a Parcelable: an id, an optional byte payload, an optional
 * extra bundle and an error text. writeToParcel and readFromParcel use the same order: id, data
 * length then bytes, extra marker then bundle, then error text. Two replies are equal when their
 * ids match, and hashCode is derived from the id so the two methods agree.
 */
package com.tencent.qqmusic.module.common.connect;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ResponseMsg implements Parcelable {
    public byte[] data;
    private Bundle extra;
    private int id;
    private String errorText;

    public ResponseMsg() {
        errorText = "";
    }

    public ResponseMsg(Parcel in) {
        errorText = "";
        readFromParcel(in);
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object _obj) {
        boolean _isEquals = false;
        if ((null != _obj) && (_obj instanceof ResponseMsg)) {
            _isEquals = (id == ((ResponseMsg) _obj).getId());
        }
        return _isEquals;
    }

    @Override
    public int hashCode() {
        return 291 + id;
    }

    @Override
    public String toString() {
        // Decodes data with the platform default charset, so a non-text payload prints as
        // arbitrary characters.
        return "ResponseMsg{data=" + (data != null ? new String(data) : "") + ", mExtra=" + extra + ", mId=" + id + ", mErrorText='" + errorText + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // A null or empty payload is written as length 0 with no bytes, and the reader then leaves
        // data null, so an empty array comes back as null.
        if (data != null && data.length > 0) {
            dest.writeInt(data.length);
            dest.writeByteArray(data);
        } else {
            dest.writeInt(0);
        }
        if (extra != null) {
            dest.writeInt(1);
            dest.writeBundle(extra);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(errorText);
    }

    public void readFromParcel(Parcel in) {
        id = in.readInt();
        try {
            int data_size = in.readInt();
            if (data_size > 0) {
                data = new byte[data_size];
                in.readByteArray(data);
            }
        } catch (Exception e) {
        }
        try {
            int extra_count = in.readInt();
            // Marker 1 means a bundle follows; writeToParcel writes 0 when extra is null.
            if (extra_count == 1) {
                extra = in.readBundle();
            }
        } catch (Exception e) {

        }
        // setErrorText maps a null string to "", so errorText is never null after reading.
        setErrorText(in.readString());
    }

    public void setErrorText(String err) {
        errorText = err == null ? "" : err;
    }

    public static final Parcelable.Creator<ResponseMsg> CREATOR = new Parcelable.Creator<ResponseMsg>() {

        @Override
        public ResponseMsg createFromParcel(Parcel in) {
            return new ResponseMsg(in);
        }

        @Override
        public ResponseMsg[] newArray(int size) {
            return new ResponseMsg[size];
        }
    };
}
