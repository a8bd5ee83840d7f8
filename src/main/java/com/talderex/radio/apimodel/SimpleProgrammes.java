/*
 * Groups SimpleProgramme entries, parsed by Gson from a "songlists" array, under a group id, a
 * group name and a total. writeToParcel flattens it, and CREATOR with the private constructor
 * rebuilds it in the same order.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SimpleProgrammes extends JData {
    @Expose
    @SerializedName("songlists")
    public List<SimpleProgramme> programmes;
    @Expose
    @SerializedName("group_id")
    public int groupId;
    @Expose
    @SerializedName("group_name")
    public String groupName;
    @Expose
    public int total;

    public static Parcelable.Creator<SimpleProgrammes> CREATOR = new Parcelable.Creator<SimpleProgrammes>() {
        public SimpleProgrammes createFromParcel(Parcel source) {
            return new SimpleProgrammes(source);
        }

        public SimpleProgrammes[] newArray(int size) {
            return new SimpleProgrammes[size];
        }
    };

    public SimpleProgrammes() {
    }

    /**
     * programmes is allocated before readList so the list has somewhere to go, which means it is
     * non-null after every rebuild. The SimpleProgramme class loader lets the stored elements
     * resolve back to that class.
     */
    private SimpleProgrammes(Parcel in) {
        this.programmes = new ArrayList();
        in.readList(this.programmes, SimpleProgramme.class.getClassLoader());
        // groupId, groupName and total follow the list in the order writeToParcel wrote them.
        this.groupId = in.readInt();
        this.groupName = in.readString();
        this.total = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element as a generic value, so each SimpleProgramme is flattened
        // through its own writeToParcel.
        dest.writeList(this.programmes);
        dest.writeInt(this.groupId);
        dest.writeString(this.groupName);
        dest.writeInt(this.total);
    }

    public String toString() {
        // Elements print through SimpleProgramme.toString.
        return "Programmes {simple programmes:" + this.programmes + ", group id:" + this.groupId + ", group name:" + this.groupName + ", total:" + this.total + "}";
    }
}
