/*
 * Holds extra data for a song as Gson parses it: a similar-song channel number, the artist
 * channels and the related SimpleProgramme entries. It carries these across components through a
 * Parcel, where writeToParcel and the private constructor walk the int and then the two lists in
 * the same order.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SongDetail extends JData {

    @Expose
    @SerializedName("similar_song_channel")
    public int similarSongChannel;

    @Expose
    @SerializedName("artist_channels")
    public List<ArtistChannel> artistChannels;

    @Expose
    @SerializedName("related_programmes")
    public List<SimpleProgramme> relatedProgrammes;

    public static final Parcelable.Creator<SongDetail> CREATOR = new Parcelable.Creator<SongDetail>() {
        public SongDetail createFromParcel(Parcel source) {
            return new SongDetail(source);
        }

        public SongDetail[] newArray(int size) {
            return new SongDetail[size];
        }
    };

    public SongDetail() {
    }

    /**
     * Each list is allocated before readList fills it, so both are non-null after a rebuild. Each
     * class loader lets the elements resolve back to ArtistChannel and SimpleProgramme.
     */
    private SongDetail(Parcel in) {
        this.similarSongChannel = in.readInt();
        this.artistChannels = new ArrayList();
        in.readList(this.artistChannels, ArtistChannel.class.getClassLoader());
        this.relatedProgrammes = new ArrayList();
        in.readList(this.relatedProgrammes, SimpleProgramme.class.getClassLoader());
    }

    /**
     * The order int, artistChannels, relatedProgrammes must stay in step with the reads in the
     * private constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.similarSongChannel);
        dest.writeList(this.artistChannels);
        dest.writeList(this.relatedProgrammes);
    }
}
