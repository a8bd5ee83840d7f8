/*
 * A Parcelable record of an audio output device: a gear type code and an optional brand, model and
 * address. Two records are equal when all four fields match. Instances can be updated in place
 * with copyFrom.
 */
package com.tencent.blackkey.backend.frameworks.media.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AudioGearInfo implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<AudioGearInfo> CREATOR = new Creator<AudioGearInfo>() {
        @Override
        public AudioGearInfo createFromParcel(Parcel in) {
            return new AudioGearInfo(in);
        }

        @Override
        public AudioGearInfo[] newArray(int size) {
            return new AudioGearInfo[size];
        }
    };

    public int gearType;

    @Nullable
    public String brand;

    @Nullable
    public String model;

    @Nullable
    public String address;

    public AudioGearInfo() {

    }

    /**
     * Copies all four fields into this instance, so existing references to it see the new values.
     */
    void copyFrom(@NonNull AudioGearInfo info) {
        gearType = info.gearType;
        brand = info.brand;
        model = info.model;
        address = info.address;
    }

    /**
     * Compares the type and the three strings, with two nulls counting as equal; the class must
     * match exactly, so a subclass instance is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AudioGearInfo.class != o.getClass()) return false;

        AudioGearInfo that = (AudioGearInfo) o;

        if (gearType != that.gearType) return false;
        if (brand != null ? !brand.equals(that.brand) : that.brand != null) return false;
        if (model != null ? !model.equals(that.model) : that.model != null) return false;
        return address != null ? address.equals(that.address) : that.address == null;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal records hash alike.
        int result = gearType;
        result = 31 * result + (brand != null ? brand.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor.
        dest.writeInt(this.gearType);
        dest.writeString(this.brand);
        dest.writeString(this.model);
        dest.writeString(this.address);
    }

    protected AudioGearInfo(Parcel in) {
        this.gearType = in.readInt();
        this.brand = in.readString();
        this.model = in.readString();
        this.address = in.readString();
    }
}
