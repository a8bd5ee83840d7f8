package com.talderex.push.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The body of a plain push message: its id (PushMessage takes it when the envelope has none) and the payload
 * handed to the app.
 */
public class MessageBody extends BaseModel {

    public String id;
    public String payload;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.payload);
    }

    public MessageBody() {
    }

    public MessageBody(Parcel in) {
        this.id = in.readString();
        this.payload = in.readString();
    }

    public static final Parcelable.Creator<MessageBody> CREATOR = new Parcelable.Creator<MessageBody>() {
        public MessageBody createFromParcel(Parcel source) {
            return new MessageBody(source);
        }

        public MessageBody[] newArray(int size) {
            return new MessageBody[size];
        }
    };

    @Override
    public String toString() {
        return "MessageBody{" +
                "id='" + id + '\'' +
                ", payload='" + payload + '\'' +
                '}';
    }
}
