/*
 * Holds one song record of five strings: liked, artist, id, subject title and title. Gson fills
 * the @Expose fields and maps subject_title to subjectTitle, and an Android Parcel carries all
 * five strings in one fixed order.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecordSong extends JData {

    @Expose
    public String liked;
    @Expose
    public String artist;
    @Expose
    public String id;
    @Expose
    @SerializedName("subject_title")
    public String subjectTitle;
    @Expose
    public String title;

    public RecordSong() {
    }

    /**
     * Private and reached only through CREATOR. It reads the five strings in the order
     * writeToParcel writes them, so both methods must change together.
     */
    private RecordSong(Parcel in) {
        liked = in.readString();
        artist = in.readString();
        id = in.readString();
        subjectTitle = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(liked);
        parcel.writeString(artist);
        parcel.writeString(id);
        parcel.writeString(subjectTitle);
        parcel.writeString(title);
    }

    public static Creator<RecordSong> CREATOR = new Parcelable
            .Creator<RecordSong>() {

        @Override
        public RecordSong createFromParcel(Parcel in) {
            return new RecordSong(in);
        }

        @Override
        public RecordSong[] newArray(int size) {
            return new RecordSong[size];
        }
    };

    @Override
    public String toString() {
        // The labels use the JSON key subject_title rather than the Java field name subjectTitle.
        return "RecordSong" + " + " + "{" + "liked:" + liked + ", " + "artist:" + artist
                + ", " + "id:" + id + ", " + "subject_title:" + subjectTitle + ", "
                + "title:" + title + "}";
    }

}
