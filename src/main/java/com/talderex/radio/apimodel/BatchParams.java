package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What a batch screen works on (passed as the extra "batch_params"): the kind of list (type), the
 * list, the songs chosen, and the list they go to.
 */
public class BatchParams implements Parcelable {
    public int type;
    public String listId;
    public String targetId;
    public ArrayList<String> songIds;
    public boolean isUserMake;

    public BatchParams() {
    }

    protected BatchParams(Parcel in) {
        type = in.readInt();
        listId = in.readString();
        targetId = in.readString();
        songIds = in.createStringArrayList();
        isUserMake = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(listId);
        dest.writeString(targetId);
        dest.writeStringList(songIds);
        dest.writeByte((byte) (isUserMake ? 1 : 0));
    }

    public static final Creator<BatchParams> CREATOR = new Creator<BatchParams>() {
        @Override
        public BatchParams createFromParcel(Parcel source) {
            return new BatchParams(source);
        }

        @Override
        public BatchParams[] newArray(int size) {
            return new BatchParams[size];
        }
    };
}
