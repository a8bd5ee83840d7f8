/*
 * Names the app a push is addressed to by mapping the app_class_name, app_class_type and
 * app_package_name JSON keys, and passes the three strings through a Parcel in a fixed order.
 */
package com.talderex.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MessageTarget extends BaseModel {

    @SerializedName("app_class_name")
    public String className;

    @SerializedName("app_class_type")
    public String classType;

    /**
     * PushMessage.from rejects a target whose packageName is empty with
     * HANDLER_ERROR_INVALID_TARGET.
     */
    @SerializedName("app_package_name")
    public String packageName;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.className);
        dest.writeString(this.classType);
        dest.writeString(this.packageName);
    }

    public MessageTarget() {
    }

    /**
     * Must read in the same order writeToParcel writes: className, classType, packageName.
     */
    public MessageTarget(Parcel in) {
        this.className = in.readString();
        this.classType = in.readString();
        this.packageName = in.readString();
    }

    public static final Parcelable.Creator<MessageTarget> CREATOR = new Parcelable.Creator<MessageTarget>() {
        public MessageTarget createFromParcel(Parcel source) {
            return new MessageTarget(source);
        }

        public MessageTarget[] newArray(int size) {
            return new MessageTarget[size];
        }
    };

    @Override
    public String toString() {
        return "MessageTarget{" +
                "className='" + className + '\'' +
                ", classType='" + classType + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
