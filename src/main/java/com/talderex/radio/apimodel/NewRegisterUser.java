/*
 * Carries the result of registering a user: an access token, a user id and name, an expiry value,
 * a refresh token and an error string. Gson fills all six strings from the keys named in the
 * @SerializedName annotations. The same six fields travel across Android Parcels: writeToParcel
 * and the private Parcel constructor share one fixed order, and CREATOR ties them together.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewRegisterUser extends JData {

    @Expose
    @SerializedName ("access_token")
    public String accessToken;

    @Expose
    @SerializedName ("douban_user_id")
    public String userId;

    @Expose
    @SerializedName ("douban_user_name")
    public String userName;

    @Expose
    @SerializedName ("expires_in")
    public String expiresIn;

    @Expose
    @SerializedName ("refresh_token")
    public String refreshToken;

    @Expose
    public String error;

    public NewRegisterUser() {
    }

    /**
     * Writes the six strings in a fixed order that the Parcel constructor reads back. Adding a
     * field means changing both methods at the same position, or every later read is shifted.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accessToken);
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.expiresIn);
        dest.writeString(this.refreshToken);
        dest.writeString(this.error);
    }

    private NewRegisterUser(Parcel in) {
        this.accessToken = in.readString();
        this.userId = in.readString();
        this.userName = in.readString();
        this.expiresIn = in.readString();
        this.refreshToken = in.readString();
        this.error = in.readString();
    }

    /**
     * Android reads this static field to rebuild instances; createFromParcel hands the parcel to
     * the private constructor.
     */
    public static Parcelable.Creator<NewRegisterUser> CREATOR = new Parcelable.Creator
            <NewRegisterUser>() {
        @Override
        public NewRegisterUser createFromParcel(Parcel source) {
            return new NewRegisterUser(source);
        }

        @Override
        public NewRegisterUser[] newArray(int size) {
            return new NewRegisterUser[size];
        }
    };

    @Override
    public String toString() {
        return "NewRegisterUser: {" +
                "access_token_name:" + accessToken +
                ", douban_user_id:" + userId +
                ", douban_user_name:" + userName +
                ", expires_in:" + expiresIn +
                ", refresh_token:" + refreshToken +
                "}";
    }
}
