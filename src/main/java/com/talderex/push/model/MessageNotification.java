/*
 * Carries the display and click fields of a notification push; Gson fills them from JSON, with
 * largeIcon taken from the "large_icon" key, and the object is passed between components as a
 * Parcelable. writeToParcel and the Parcel constructor walk the same eleven strings in the same
 * order. A field added to one must be added to the other at the same position, or every later
 * field reads the wrong value.
 */
package com.talderex.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MessageNotification extends BaseModel {

    public String title;                    // 标题
    public String ticker;                   // 消息到达时，状态栏上滚动的文字
    public String text;                     // 消息正文

    public String icon;                     // 小图标
    @SerializedName("large_icon")
    public String largeIcon;                // 大图标

    public String sound;                    // 消息到达时的铃声名

    public String click;                    // 点击后的动作
    public String activity;                 // 打开Activity的类名
    public String uri;                      // 打开Uri的地址
    public String action;                   // 自定义打开Uri的动作
    public String body;                     // 额外信息

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.ticker);
        dest.writeString(this.text);
        dest.writeString(this.icon);
        dest.writeString(this.largeIcon);
        dest.writeString(this.sound);
        dest.writeString(this.click);
        dest.writeString(this.activity);
        dest.writeString(this.uri);
        dest.writeString(this.action);
        dest.writeString(this.body);
    }

    public MessageNotification() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; null strings come back
     * as null.
     */
    public MessageNotification(Parcel in) {
        this.title = in.readString();
        this.ticker = in.readString();
        this.text = in.readString();
        this.icon = in.readString();
        this.largeIcon = in.readString();
        this.sound = in.readString();
        this.click = in.readString();
        this.activity = in.readString();
        this.uri = in.readString();
        this.action = in.readString();
        this.body = in.readString();
    }

    /**
     * The Parcelable machinery looks up this public static CREATOR field to rebuild instances, for
     * example when PushMessage reads its notification.
     */
    public static final Parcelable.Creator<MessageNotification> CREATOR = new Parcelable.Creator<MessageNotification>() {
        public MessageNotification createFromParcel(Parcel source) {
            return new MessageNotification(source);
        }

        public MessageNotification[] newArray(int size) {
            return new MessageNotification[size];
        }
    };

    @Override
    public String toString() {
        // Lists action first and then the other fields in declaration order; no field is left out.
        return "MessageNotification{" +
                "action='" + action + '\'' +
                ", title='" + title + '\'' +
                ", ticker='" + ticker + '\'' +
                ", text='" + text + '\'' +
                ", icon='" + icon + '\'' +
                ", largeIcon='" + largeIcon + '\'' +
                ", sound='" + sound + '\'' +
                ", click='" + click + '\'' +
                ", activity='" + activity + '\'' +
                ", uri='" + uri + '\'' +
                ", body='" + body + '\'' +
                '}';
    }
}
