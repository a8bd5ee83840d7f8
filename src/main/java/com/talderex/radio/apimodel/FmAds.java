/*
 * Models a list of ads read from the ads JSON key. Each FmAd holds string fields for placement,
 * id, content and redirect URLs, type, background and duration, plus a DisplayRule read from
 * target_channel. All three types pass through Android Parcels. FmAds writes its list, each FmAd
 * writes its strings and then its rule as a nested Parcelable, and DisplayRule writes its flag
 * before its list. Each Parcel constructor reads in exactly its writer's order.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FmAds extends JData implements Parcelable {
    @Expose
    @SerializedName("ads")
    public List<FmAd> fmAds;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(fmAds);
    }

    /**
     * The list is created here because readList appends into a given list. FmAd's class loader
     * lets each element be rebuilt from the class name written with it.
     */
    public FmAds(Parcel in) {
        fmAds = new ArrayList<FmAd>();
        in.readList(fmAds, FmAd.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "FmAds{" +
                "fmAds=" + fmAds +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<FmAds> CREATOR = new Parcelable.Creator<FmAds>() {
        public FmAds createFromParcel(Parcel in_) {
            return new FmAds(in_);
        }

        public FmAds[] newArray(int size) {
            return new FmAds[size];
        }
    };

    public static class FmAd extends JData implements Parcelable {
        @Expose
        @SerializedName("ad_place")
        public String place;
        @Expose
        @SerializedName("ad_id")
        public String id;
        @Expose
        @SerializedName("ad_content_url")
        public String contentUrl;
        @Expose
        @SerializedName("ad_type")
        public String type;
        @Expose
        @SerializedName("ad_redirect_url")
        public String redirectUrl;
        @Expose
        @SerializedName("ad_background")
        public String background;
        @Expose
        @SerializedName("ad_duration")
        public String duration;
        /**
         * Bound from the target_channel key, even though the field is named displayRule.
         */
        @Expose
        @SerializedName("target_channel")
        public DisplayRule displayRule;

        /**
         * The rule goes last and is written as a Parcelable with its class name first. A null rule
         * is written as a null marker and reads back as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(place);
            dest.writeString(id);
            dest.writeString(contentUrl);
            dest.writeString(type);
            dest.writeString(redirectUrl);
            dest.writeString(background);
            dest.writeString(duration);
            dest.writeParcelable(displayRule, flags);
        }

        /**
         * This constructor is private, so an FmAd is rebuilt only through CREATOR. It reads the
         * seven strings and then the rule in writeToParcel's order, and duration stays text with
         * no parsing here.
         */
        private FmAd(Parcel in) {
            place = in.readString();
            id = in.readString();
            contentUrl = in.readString();
            type = in.readString();
            redirectUrl = in.readString();
            background = in.readString();
            duration = in.readString();
            displayRule = in.readParcelable(DisplayRule.class.getClassLoader());
        }
        @Override
        public String toString() {
            return "FmAd{" +
                    "place='" + place + '\'' +
                    ", id='" + id + '\'' +
                    ", contentUrl='" + contentUrl + '\'' +
                    ", type='" + type + '\'' +
                    ", redirectUrl='" + redirectUrl + '\'' +
                    ", background='" + background + '\'' +
                    ", duration='" + duration + '\'' +
                    ", displayRule='" + displayRule + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static Parcelable.Creator<FmAd> CREATOR = new Parcelable.Creator<FmAd>() {
            public FmAd createFromParcel(Parcel in_) {
                return new FmAd(in_);
            }

            public FmAd[] newArray(int size) {
                return new FmAd[size];
            }
        };
    }

    /**
     * Holds a list of channel strings and an is_negated value that is kept as a String and not
     * interpreted here.
     */
    public static class DisplayRule extends JData implements Parcelable {

        @Expose
        public List<String> channels;
        @Expose
        @SerializedName("is_negated")
        public String negated;

        /**
         * Writes negated before channels, the reverse of the field declaration order, and the
         * Parcel constructor reads them in this same order. A rule with two channels is written as
         * the flag string followed by a two-element list.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(negated);
            dest.writeList(channels);
        }

        /**
         * String.class's loader is enough because the list holds only strings, which readList
         * handles without custom classes. The fresh list is required because readList appends into
         * it.
         */
        private DisplayRule(Parcel in) {
            negated = in.readString();
            channels = new ArrayList<String>();
            in.readList(channels, String.class.getClassLoader());
        }

        @Override
        public String toString() {
            return "DisplayRule{" +
                    "negated='" + negated + '\'' +
                    ", channels=" + channels +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static Parcelable.Creator<DisplayRule> CREATOR = new Parcelable.Creator<DisplayRule>() {
            public DisplayRule createFromParcel(Parcel in_) {
                return new DisplayRule(in_);
            }

            public DisplayRule[] newArray(int size) {
                return new DisplayRule[size];
            }
        };
    }
}
