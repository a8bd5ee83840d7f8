/*
 * Turns an incoming MQTT payload or JSON string into a push message and classifies it in one pass.
 * from decodes the input, fills the fields through ArteryUtils.toObject, then sets typeId from the
 * type string and handlerId from the checks the content passes. A negative handlerId marks the
 * message invalid; a positive one names how it should be handled, such as which notification click
 * behavior applies. The object then travels between components as a Parcelable, carrying the
 * nested body, notification and target along with the transient fields that JSON leaves out.
 */
package com.talderex.push.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talderex.push.utils.ArteryUtils;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.Charset;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class PushMessage extends BaseModel {

    /**
     * typeId keeps TYPE_ID_DEFAULT when from stops at an envelope error, since the int field
     * starts at zero.
     */
    public static final int TYPE_ID_UNKNOWN = -1;
    public static final int TYPE_ID_DEFAULT = 0;
    public static final int TYPE_ID_MESSAGE = 1;
    public static final int TYPE_ID_NOTIFICATION = 2;
    public static final int TYPE_ID_CONTROL = 3;
    public static final int TYPE_ID_DEBUG = 4;

    public static final int HANDLER_PUSH_BOUNDARY = 0;

    /**
     * Success codes are based at 100: 101 to 104 select the notification click behavior, 200 marks
     * control and 300 marks debug.
     */
    public static final int HANDLER_MESSAGE_PUSH_OK = 100;
    public static final int HANDLER_NOTIFICATION_OPEN_URI_DEFAULT_ACTION = HANDLER_MESSAGE_PUSH_OK + 1;
    public static final int HANDLER_NOTIFICATION_OPEN_URI_CUSTOM_ACTION = HANDLER_MESSAGE_PUSH_OK + 2;
    public static final int HANDLER_NOTIFICATION_OPEN_LAUNCHER_ACTIVITY = HANDLER_MESSAGE_PUSH_OK + 3;
    public static final int HANDLER_NOTIFICATION_OPEN_CUSTOM_ACTIVITY = HANDLER_MESSAGE_PUSH_OK + 4;
    public static final int HANDLER_CONTROL_PUSH_OK = HANDLER_MESSAGE_PUSH_OK + 100;
    public static final int HANDLER_DEBUG_PUSH_OK = HANDLER_MESSAGE_PUSH_OK + 200;

    /**
     * Error codes are grouped by hundreds according to the stage that failed: -1xx envelope, -2xx
     * message body, -3xx notification, -400 type.
     */
    public static final int HANDLER_ERROR_NO_ID = -100;
    public static final int HANDLER_ERROR_NO_TARGET = -101;
    public static final int HANDLER_ERROR_INVALID_TARGET = -102;

    public static final int HANDLER_ERROR_NO_MESSAGE = -200;
    public static final int HANDLER_ERROR_MESSAGE_NO_PAYLOAD = -201;

    public static final int HANDLER_ERROR_NO_NOTIFICATION = -300;
    public static final int HANDLER_ERROR_NOTIFICATION_NO_TITLE = -301;
    public static final int HANDLER_ERROR_NOTIFICATION_NO_TEXT = -302;
    public static final int HANDLER_ERROR_NOTIFICATION_NO_CLICK = -311;
    public static final int HANDLER_ERROR_NOTIFICATION_INVALID_CLICK = -312;
    public static final int HANDLER_ERROR_NOTIFICATION_NO_URI = -321;

    public static final int HANDLER_ERROR_UNKNOWN_TYPE = -400;

    public static final String CLICK_OPEN_URI = "open_uri";
    public static final String CLICK_OPEN_APP = "open_app";

    public static final String TYPE_MESSAGE = "message";                    // 普通消息类型
    public static final String TYPE_NOTIFICATION = "notification";          // 通知消息类型
    public static final String TYPE_CONTROL = "control";                    // 控制类型
    public static final String TYPE_DEBUG = "debug";                        // 调试类型

    public static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");

    public String id;
    public String type;

    @SerializedName("created_at")
    public String createdAt;

    public String extras;
    public String topic;

    public MessageBody message;
    public MessageNotification notification;
    public MessageTarget target;

    /**
     * transient keeps these fields out of Gson parsing and output, but writeToParcel still carries
     * them, so they survive passing through a Parcel.
     */
    public transient int typeId;
    public transient int handlerId;

    public transient String receivedAt;     // 数据接收时间
    public transient String rawJson;

    /**
     * A null message or a null payload gives null; otherwise the bytes are decoded as UTF-8 and
     * parsed like a JSON string.
     */
    public static PushMessage from(MqttMessage mqttMessage, String topic) {
        if (mqttMessage == null || mqttMessage.getPayload() == null) {
            return null;
        }
        return from(new String(mqttMessage.getPayload(), CHARSET_UTF8), topic);
    }

    /**
     * 解析JSON，并根据内容设置typeId和handlerId，handlerId小于0表示无效消息
     */
    public static PushMessage from(String json, String topic) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // A null parse result is returned as null, so callers get no message rather than one
        // carrying an error code.
        PushMessage message = ArteryUtils.toObject(json, PushMessage.class);
        if (message == null) {
            return null;
        }
        // Only a null top-level id falls back to the nested message id; an empty string is kept,
        // so "id": "" stays empty and leads to HANDLER_ERROR_NO_ID.
        if (message.id == null && message.message != null) {
            message.id = message.message.id;
        }

        // The envelope is checked first, in the order id, target, target package; the first
        // failure sets handlerId and skips type classification.
        if (TextUtils.isEmpty(message.id)) {
            message.handlerId = HANDLER_ERROR_NO_ID;
        } else if (message.target == null) {
            message.handlerId = HANDLER_ERROR_NO_TARGET;
        } else if (TextUtils.isEmpty(message.target.packageName)) {
            message.handlerId = HANDLER_ERROR_INVALID_TARGET;
        } else {
            // A missing or empty type is handled as a plain message.
            if ((TextUtils.isEmpty(message.type)) || (TYPE_MESSAGE.equals(message.type))) {

                // meta info
                message.typeId = TYPE_ID_MESSAGE;

                // error check
                if (message.message == null) {
                    message.handlerId = HANDLER_ERROR_NO_MESSAGE;
                } else if (TextUtils.isEmpty(message.message.payload)) {
                    message.handlerId = HANDLER_ERROR_MESSAGE_NO_PAYLOAD;
                } else {
                    message.handlerId = HANDLER_MESSAGE_PUSH_OK;
                }

            } else if (TYPE_NOTIFICATION.equals(message.type)) {

                // meta info
                message.typeId = TYPE_ID_NOTIFICATION;

                // error check
                if (message.notification == null) {
                    message.handlerId = HANDLER_ERROR_NO_NOTIFICATION;
                } else if (TextUtils.isEmpty(message.notification.title)) {
                    message.handlerId = HANDLER_ERROR_NOTIFICATION_NO_TITLE;
                } else if (TextUtils.isEmpty(message.notification.text)) {
                    message.handlerId = HANDLER_ERROR_NOTIFICATION_NO_TEXT;
                } else if (TextUtils.isEmpty(message.notification.click)) {
                    message.handlerId = HANDLER_ERROR_NOTIFICATION_NO_CLICK;
                } else if (CLICK_OPEN_APP.equals(message.notification.click)) {
                    if (TextUtils.isEmpty(message.notification.activity)) {
                        message.handlerId = HANDLER_NOTIFICATION_OPEN_LAUNCHER_ACTIVITY;
                    } else {
                        message.handlerId = HANDLER_NOTIFICATION_OPEN_CUSTOM_ACTIVITY;
                    }
                } else if (CLICK_OPEN_URI.equals(message.notification.click)) {
                    // open_uri requires a uri; for example, a uri with an empty action gives 101,
                    // and a uri with an action gives 102.
                    if (TextUtils.isEmpty(message.notification.uri)) {
                        message.handlerId = HANDLER_ERROR_NOTIFICATION_NO_URI;
                    } else if (TextUtils.isEmpty(message.notification.action)) {
                        message.handlerId = HANDLER_NOTIFICATION_OPEN_URI_DEFAULT_ACTION;
                    } else {
                        message.handlerId = HANDLER_NOTIFICATION_OPEN_URI_CUSTOM_ACTION;
                    }
                } else {
                    // Any other click value lands here, including one that differs only in letter
                    // case, since equals is case-sensitive.
                    message.handlerId = HANDLER_ERROR_NOTIFICATION_INVALID_CLICK;
                }
            } else if (TYPE_CONTROL.equals(message.type)) {
                // meta info
                message.typeId = TYPE_ID_CONTROL;
                // Control and debug messages pass without content checks.
                message.handlerId = HANDLER_CONTROL_PUSH_OK;
            } else if (TYPE_DEBUG.equals(message.type)) {
                // meta info
                message.typeId = TYPE_ID_DEBUG;
                message.handlerId = HANDLER_DEBUG_PUSH_OK;
            } else {
                // meta info
                message.typeId = TYPE_ID_UNKNOWN;
                message.handlerId = HANDLER_ERROR_UNKNOWN_TYPE;
            }
        }

        // These three fields are set on every non-null result, invalid ones included, and topic
        // replaces any topic value parsed from the JSON.
        message.receivedAt = ArteryUtils.dateNow();
        message.topic = topic;
        message.rawJson = json;

        return message;
    }

    /**
     * A handlerId of zero counts as valid, and zero is also the value of an object built by the
     * no-argument constructor.
     */
    public boolean isInvalid() {
        return handlerId < 0;
    }

    public boolean isValid() {
        return !isInvalid();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; writeParcelable records
        // each nested object's class so that readParcelable can rebuild it, or give null.
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.createdAt);
        dest.writeString(this.extras);
        dest.writeString(this.topic);
        dest.writeParcelable(this.message, flags);
        dest.writeParcelable(this.notification, flags);
        dest.writeParcelable(this.target, flags);
        dest.writeInt(this.typeId);
        dest.writeInt(this.handlerId);
        dest.writeString(this.receivedAt);
        dest.writeString(this.rawJson);
    }

    public PushMessage() {
    }

    public PushMessage(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.createdAt = in.readString();
        this.extras = in.readString();
        this.topic = in.readString();
        // Each nested read uses its own class's loader so that its CREATOR can be found.
        this.message = in.readParcelable(MessageBody.class.getClassLoader());
        this.notification = in.readParcelable(MessageNotification.class.getClassLoader());
        this.target = in.readParcelable(MessageTarget.class.getClassLoader());
        this.typeId = in.readInt();
        this.handlerId = in.readInt();
        this.receivedAt = in.readString();
        this.rawJson = in.readString();
    }

    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    @Override
    public String toString() {
        // receivedAt and rawJson are left out of this text.
        return "PushMessage{" +
                "createdAt='" + createdAt + '\'' +
                ", id='" + id + '\'' +
                ", typeId='" + typeId + '\'' +
                ", handlerId='" + handlerId + '\'' +
                ", type=" + type +
                ", extras='" + extras + '\'' +
                ", topic='" + topic + '\'' +
                ", message=" + message +
                ", notification=" + notification +
                ", target=" + target +
                '}';
    }
}
