/*
 * Holds one group of search results: a list of SimpleProgramme entries, the group's id and name,
 * and a total. Gson maps group_id and group_name to the camel-case fields, and an Android Parcel
 * carries the data in the order list, int, string, int.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchProgrammes extends JData {

    @Expose
    public List<SimpleProgramme> programmes;
    @Expose
    @SerializedName("group_id")
    public int groupId;
    @Expose
    @SerializedName("group_name")
    public String groupName;
    @Expose
    public int total;

    public SearchProgrammes() {
    }

    /**
     * Mirrors the order in writeToParcel. The list comes first, and its elements are rebuilt from
     * the class names writeList stored, resolved with SimpleProgramme's class loader. A null list
     * returns as an empty one.
     */
    private SearchProgrammes(Parcel in) {
        programmes = new ArrayList<>();
        in.readList(programmes, SimpleProgramme.class.getClassLoader());
        groupId = in.readInt();
        groupName = in.readString();
        total = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(programmes);
        parcel.writeInt(groupId);
        parcel.writeString(groupName);
        parcel.writeInt(total);
    }

    public static Creator<SearchProgrammes> CREATOR = new Parcelable
            .Creator<SearchProgrammes>() {

        @Override
        public SearchProgrammes createFromParcel(Parcel in) {
            return new SearchProgrammes(in);
        }

        @Override
        public SearchProgrammes[] newArray(int size) {
            return new SearchProgrammes[size];
        }
    };

    @Override
    public String toString() {
        // The labels differ from the field names, for example "simple programmes" for programmes
        // and "group id" for groupId.
        return "Programmes" + " " + "{" + "simple programmes:" + programmes + ", "
                + "group id:" + groupId + ", " + "group name:" + groupName + ", "
                + "total:" + total + "}";
    }

}
