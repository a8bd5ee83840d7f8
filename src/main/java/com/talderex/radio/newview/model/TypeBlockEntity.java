/*
 * Titled block of song lists that Gson fills from "title", "id" and "songlists", and that can
 * travel in a Parcel through the JData base class and the CREATOR factory.
 */
package com.talderex.radio.newview.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TypeBlockEntity extends JData {
    @SerializedName("title")
    public String groupName;
    @SerializedName("id")
    public int groupId;

    public List<SimpleProgramme> songlists;

    /**
     * Empty constructor for plain creation, for example by Gson.
     */
    public TypeBlockEntity() {
    }

    protected TypeBlockEntity(Parcel in) {
        super(in);

        // Reads groupName, groupId and songlists in the same order writeToParcel writes them;
        // changing the order on one side only would misread the parcel.
        groupName = in.readString();
        groupId = in.readInt();
        // createTypedArrayList rebuilds each SimpleProgramme through its CREATOR, matching
        // writeTypedList below.
        songlists = in.createTypedArrayList(SimpleProgramme.CREATOR);
    }

    @Override
    public int describeContents() {
        // Returns 0 to report that no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeInt(groupId);
        dest.writeTypedList(songlists);
    }

    /**
     * Static CREATOR that Android's Parcel uses to rebuild instances; newArray supplies typed
     * arrays of the requested size.
     */
    public static final Parcelable.Creator<TypeBlockEntity> CREATOR = new Parcelable.Creator<TypeBlockEntity>() {
        @Override
        public TypeBlockEntity createFromParcel(Parcel in) {
            return new TypeBlockEntity(in);
        }

        @Override
        public TypeBlockEntity[] newArray(int size) {
            return new TypeBlockEntity[size];
        }
    };
}
