/*
 * Carries a list of RedHeartBasic entries on top of the fields it inherits from SimpleProgramme,
 * and passes that list through an Android Parcel via CREATOR.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class RedHeartBasics extends SimpleProgramme {
       
    @Expose
    public List<RedHeartBasic> songs;

    /**
     * The only constructor, private and used by CREATOR. readTypedList builds each element with
     * RedHeartBasic.CREATOR because writeTypedList stores no class names.
     */
    private RedHeartBasics(Parcel in) {
        songs = new ArrayList<>();
        in.readTypedList(songs, RedHeartBasic.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(songs);
    }

    public static Creator<RedHeartBasics> CREATOR = new Parcelable
            .Creator<RedHeartBasics>() {

        @Override
        public RedHeartBasics createFromParcel(Parcel in) {
            return new RedHeartBasics(in);
        }

        @Override
        public RedHeartBasics[] newArray(int size) {
            return new RedHeartBasics[size];
        }
    };
}
