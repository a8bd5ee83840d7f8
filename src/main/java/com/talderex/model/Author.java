/*
 * Author profile record filled by Gson from @Expose fields and passed between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel share one fixed field order. equals
 * and hashCode look only at id, uid, name and type, so two Authors that differ only in alt,
 * avatar, largeAvatar or isSuicide count as equal, for example in a HashSet.
 */
package com.talderex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Author extends JData implements Parcelable {

    @Expose
    public String id;

    @Expose
    public String uid;

    @Expose
    public String alt;
    @Expose
    public String name;

    @Expose
    public String type;

    @Expose
    public String avatar;

    @Expose
    @SerializedName("large_avatar")
    public String largeAvatar;

    @Expose
    @SerializedName("is_suicide")
    public boolean isSuicide;

    public Author() {

    }

    @Override
    public String toString() {
        return "Author{"
                + "id='" + id + '\''
                + ", uid='" + uid + '\''
                + ", name='" + name + '\''
                + ", alt='" + alt + '\''
                + ", avatar='" + avatar + '\''
                + ", largeAvatar='" + largeAvatar + '\''
                + ", type='" + type + '\''
                + ", isSuicide='" + isSuicide + '\'' + super.toString()
                + "} ";
    }

    /**
     * The parcel order is id, uid, name, alt, avatar, largeAvatar, type, then the flag, not the
     * declaration order; it must stay identical to writeToParcel.
     */
    public Author(Parcel source) {
        id = source.readString();
        uid = source.readString();
        name = source.readString();
        alt = source.readString();
        avatar = source.readString();
        largeAvatar = source.readString();
        type = source.readString();
        // The flag travels as an int: 1 reads back as true, and any other value reads back as
        // false.
        isSuicide = source.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(alt);
        dest.writeString(avatar);
        dest.writeString(largeAvatar);
        dest.writeString(type);
        dest.writeInt(isSuicide ? 1 : 0);
    }

    public static final Creator<Author> CREATOR = new Creator<Author>() {

        @Override
        public Author createFromParcel(Parcel source) {
            return new Author(source);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    /**
     * Compares the four identity fields null-safely: two null ids match, but a null id never
     * matches a non-null one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Author author = (Author) o;

        if (id != null ? !id.equals(author.id) : author.id != null) {
            return false;
        }
        if (name != null ? !name.equals(author.name) : author.name != null) {
            return false;
        }
        if (type != null ? !type.equals(author.type) : author.type
                != null) {
            return false;
        }
        if (uid != null ? !uid.equals(author.uid) : author.uid != null) {
            return false;
        }

        return true;
    }

    /**
     * Hashes the same four fields that equals compares, so equal Authors always get equal hashes;
     * a null field contributes 0, and the factor 31 makes field order matter, so swapping the id
     * and uid values changes the result.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (uid != null ? uid.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
