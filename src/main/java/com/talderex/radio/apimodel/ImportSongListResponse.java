/*
 * Wraps the reply to a song-list import: an int r, an error string, and a Result with a title and
 * the songs split into not found and found (the songs key). The response writes r, then error,
 * then the Result as a nested Parcelable. Result writes its two lists as typed lists that are
 * rebuilt through Songs.Song.CREATOR.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImportSongListResponse extends JData {

    @Expose
    public int r;

    @Expose
    public String error;

    @Expose
    public Result result;



    public static class Result extends JData {
        @Expose
        @SerializedName("not_found_songs")
        public List<Songs.Song> notFoundSongs;

        @Expose
        @SerializedName("songs")
        public List<Songs.Song> foundSongs;

        @Expose
        public String title;

        /**
         * writeTypedList stores each Song's fields without a class name, which is why the reader
         * must supply Songs.Song.CREATOR. A null list is written as a count of -1, and
         * createTypedArrayList returns null for it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(notFoundSongs);
            dest.writeTypedList(foundSongs);
            dest.writeString(title);
        }

        /**
         * Reads the not-found list first, then the found list, then the title, mirroring
         * writeToParcel.
         */
        public Result(Parcel in) {
            notFoundSongs = in.createTypedArrayList(Songs.Song.CREATOR);
            foundSongs = in.createTypedArrayList(Songs.Song.CREATOR);
            title = in.readString();
        }

        public static Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
            public Result createFromParcel(Parcel in_) {
                return new Result(in_);
            }

            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }

    /**
     * readParcelable uses Result's class loader to resolve the class name that writeParcelable
     * stored, then calls Result.CREATOR. A result written as null comes back null.
     */
    public ImportSongListResponse(Parcel in) {
        r = in.readInt();
        error = in.readString();
        result = in.readParcelable(Result.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(r);
        dest.writeString(error);
        dest.writeParcelable(result, flags);
    }

    public static Parcelable.Creator<ImportSongListResponse> CREATOR
            = new Parcelable.Creator<ImportSongListResponse>() {
        public ImportSongListResponse createFromParcel(Parcel in) {
            return new ImportSongListResponse(in);
        }

        public ImportSongListResponse[] newArray(int size) {
            return new ImportSongListResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
