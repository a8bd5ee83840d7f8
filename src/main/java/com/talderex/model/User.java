/*
 * User profile record filled by Gson from @Expose fields, with snake_case keys mapped by
 * @SerializedName, and passed between Android components as a Parcelable. Its parcel form first
 * delegates to JData's parcel constructor and writeToParcel, then carries all twelve string fields
 * in one string array whose index order both sides must share.
 */
package com.talderex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User extends JData implements Parcelable {

    @Expose
    public String id;

    @Expose
    public String uid;

    @Expose
    public String alt;

    @Expose
    public String name;

    @Expose
    public String avatar;

    @Expose
    @SerializedName("large_avatar")
    public String largeAvatar;

    @Expose
    @SerializedName("loc_name")
    public String locName;

    @Expose
    @SerializedName("loc_id")
    public String locId;

    @Expose
    public String status;

    @Expose
    public String created;

    @Expose
    public String desc;

    @Expose
    public String signature;

    public User() {

    }

    /**
     * super(source) must run first because writeToParcel writes the superclass data before the
     * array; reading the array first would misalign the stream. The size 12 must equal the length
     * of the written array, since readStringArray fills a pre-sized array.
     */
    public User(Parcel source) {
        super(source);
        String[] extra = new String[12];
        source.readStringArray(extra);
        id = extra[0];
        uid = extra[1];
        name = extra[2];
        alt = extra[3];
        avatar = extra[4];
        locName = extra[5];
        status = extra[6];
        created = extra[7];
        desc = extra[8];
        signature = extra[9];
        locId = extra[10];
        largeAvatar = extra[11];
    }

    public String jsonString() {
        return super.jsonString();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Index order: id 0, uid 1, name 2, alt 3, avatar 4, locName 5, status 6, created 7, desc
        // 8, signature 9, locId 10, largeAvatar 11. A new field must be appended in both places,
        // and the array size in the constructor raised to match.
        dest.writeStringArray(new String[]{
                id, uid, name, alt, avatar, locName, status, created, desc, signature, locId, largeAvatar});
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("User{");
        sb.append("id='").append(id).append('\'');
        sb.append(", uid='").append(uid).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", alt='").append(alt).append('\'');
        sb.append(", avatar='").append(avatar).append('\'');
        sb.append(", largeAvatar='").append(largeAvatar).append('\'');
        sb.append(", locName='").append(locName).append('\'');
        sb.append(", locId='").append(locId).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", created='").append(created).append('\'');
        sb.append(", desc='").append(desc).append('\'');
        sb.append(", signature='").append(signature).append('\'');
        // Embeds the superclass's own toString output inside the braces, after the twelve fields.
        sb.append(super.toString());
        sb.append("} ");
        return sb.toString();
    }
}
