/*
 * Holds a promotion attached to a song: an id, text, a url and an in_app_open int flag, filled by
 * Gson from matching JSON keys. It is flattened into a Parcel and rebuilt through CREATOR in the
 * order string, string, int, string.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

public class SongPromo extends JData {

    @Expose
    public String id;
    @Expose
    public String text;
    @Expose
    public int in_app_open;
    @Expose
    public String url;

    public static Parcelable.Creator<SongPromo> CREATOR = new Parcelable.Creator<SongPromo>() {
        public SongPromo createFromParcel(Parcel source) {
            return new SongPromo(source);
        }

        public SongPromo[] newArray(int size) {
            return new SongPromo[size];
        }
    };

    @Override
    public String toString() {
        // Prints as id:… text:… in_app_open:… url:…, with "null" where a string is unset.
        StringBuffer sb = new StringBuffer();
        sb.append("id:").append(id)
                .append(" text:").append(text)
                .append(" in_app_open:").append(in_app_open)
                .append(" url:").append(url);
        return sb.toString();
    }

    /**
     * Reads must follow writeToParcel's order: id, text, in_app_open, url.
     */
    private SongPromo(Parcel in) {
        this.id = in.readString();
        this.text = in.readString();
        this.in_app_open = in.readInt();
        this.url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.text);
        dest.writeInt(this.in_app_open);
        dest.writeString(this.url);
    }

}
