package com.talderex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.JsonUtils;

/**
 * Base of the JSON models. It holds no state of its own: its parcel part is empty, so a subclass
 * may call super(Parcel) and super.writeToParcel in any order against its own fields.
 */
public abstract class JData implements Parcelable {

    public JData() {
    }

    public JData(Parcel in) {
    }

    /**
     * The fields marked with {@code @Expose}, as JSON.
     */
    public String jsonString() {
        return JsonUtils.getExposeGson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public String toString() {
        return jsonString();
    }
}
