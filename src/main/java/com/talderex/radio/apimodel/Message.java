/*
 * Holds a single message id that defaults to "", which Gson fills and which crosses an Android
 * Parcel as one string. A copy constructor duplicates the id.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;

public class Message extends JData {
    @Expose
    public String id = "";

    /**
     * A raw Parcelable.Creator that forwards through create to the private Parcel constructor,
     * which only code inside this class can call.
     */
    public static Parcelable.Creator CREATOR = new Parcelable.Creator() {
        private Message create(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public Message() {
    }

    private Message(Parcel in) {
        this.id = in.readString();
    }

    /**
     * Copies only the id reference from the given message.
     */
    public Message(Message message) {
        this.id = message.id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
    }

    @Override
    public String toString() {
        return "Creator{" +
                "id='" + id + '\'' +
                '}';
    }
}
