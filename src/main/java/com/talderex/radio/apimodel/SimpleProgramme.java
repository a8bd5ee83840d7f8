/*
 * Holds one programme as the API returns it and carries it between Android components in a Parcel.
 * Gson fills the @Expose fields and maps the snake_case keys through @SerializedName. Two
 * constructors build an instance from a Programme or a ProgrammeCreations.ProgrammeCreation
 * instead. CREATOR and the private Parcel constructor rebuild an instance that writeToParcel
 * flattened, so those two must read and write the same fields in the same order, because a Parcel
 * stores no field names.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.model.JData;
import com.talderex.radio.newview.model.SongListTagEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimpleProgramme extends JData {
    @Expose
    public String title = "";
    @Expose
    public String cover = "";
    @Expose
    public int id;
    @Expose
    public int type;
    @Expose
    public int count;
    @Expose
    @SerializedName("songs_count")
    public int songsCount;
    @Expose
    @SerializedName("collected_count")
    public int collectedCount;
    @Expose
    @SerializedName("is_collected")
    public boolean isCollected;
    @Expose
    public Covers covers;
    @Expose
    public String description = "";
    public String intro = "";
    @Expose
    public int duration;
    @Expose
    @SerializedName("updated_time")
    public String updatedTime = "";
    @Expose
    @SerializedName("brand_logo")
    public String brandLogo = "";
    @Expose
    @SerializedName("brand_bg_left")
    public String brandBgLeft = "";
    @Expose
    @SerializedName("brand_bg_right")
    public String brandBgRight = "";
    /**
     * brandBg and coverColor have no initialiser and stay null until set, unlike brandBgLeft and
     * brandBgRight.
     */
    @Expose
    @SerializedName("brand_bg")
    public String brandBg;
    @Expose
    @SerializedName("created_time")
    public String createdTime = "";
    @Expose
    @SerializedName("rec_reason")
    public String recReason = "";
    @Expose
    @SerializedName("can_collect")
    public boolean canCollect;
    @Expose
    @SerializedName("can_play")
    public boolean canPlay;
    @Expose
    @SerializedName("show_hidden")
    public boolean showHidden;
    @Expose
    @SerializedName("publish_time")
    public String publishTime = "";
    @Expose
    public com.talderex.radio.apimodel.Creator creator;
    @Expose
    @SerializedName("is_public")
    public boolean isPublic;
    @Expose
    @SerializedName("publish_time_name")
    public String publishTimeName = "";
    @Expose
    @SerializedName("cover_type")
    public int coverType;
    @Expose
    @SerializedName("cover_color")
    public String coverColor;
    @Expose
    @SerializedName("dark_cover")
    public String darkCover = "";
    @Expose
    public List<SongListTagEntity> tags;
    @Expose
    @SerializedName("detailed_intro")
    public String detailedIntro;
    @Expose
    @SerializedName("title_color")
    public String titleColor;

    /**
     * Gson uses a no-argument constructor when one exists, so the defaults and this empty Creator
     * are already in place before JSON values overwrite them, and a response without a creator key
     * still leaves creator non-null.
     */
    public SimpleProgramme() {
        this.creator = new com.talderex.radio.apimodel.Creator();
    }

    /**
     * Shallow copy: creator and tags point to the same objects as in the source, so a change made
     * through either instance shows in both. covers, intro, brandBg, publishTime, publishTimeName,
     * detailedIntro and titleColor are not copied and keep their defaults. creator is not
     * allocated here, so it is whatever the Programme holds.
     */
    public SimpleProgramme(Programme programme) {
        this.id = programme.id;
        this.type = programme.type;
        this.description = programme.description;
        this.duration = programme.duration;
        this.updatedTime = programme.updatedTime;
        this.title = programme.title;
        this.cover = programme.cover;
        this.count = programme.count;
        this.songsCount = programme.songsCount;
        this.collectedCount = programme.collectedCount;
        this.isCollected = programme.isCollected;
        this.brandLogo = programme.brandLogo;
        this.brandBgLeft = programme.brandBgLeft;
        this.brandBgRight = programme.brandBgRight;
        this.createdTime = programme.createdTime;
        this.recReason = programme.recReason;
        this.canCollect = programme.canCollect;
        this.canPlay = programme.canPlay;
        this.showHidden = programme.showHidden;
        this.creator = programme.creator;
        this.isPublic = programme.isPublic;
        this.coverColor = programme.coverColor;
        this.coverType = programme.coverType;
        this.tags = programme.tags;
        this.darkCover = programme.darkCover;
    }

    /**
     * Copies only ten fields; count, isCollected, the brand fields, tags and the rest stay at 0,
     * false, "" or null.
     */
    public SimpleProgramme(ProgrammeCreations.ProgrammeCreation programmeCreation) {
        this.id = programmeCreation.id;
        this.type = programmeCreation.type;
        this.description = programmeCreation.description;
        this.duration = programmeCreation.duration;
        this.title = programmeCreation.title;
        this.cover = programmeCreation.cover;
        this.songsCount = programmeCreation.songsCount;
        this.collectedCount = programmeCreation.collectedCount;
        this.creator = programmeCreation.creator;
        this.isPublic = programmeCreation.isPublic;
    }

    /**
     * Android finds this static field by the name CREATOR when it unparcels the class. The raw
     * type still lets createFromParcel return SimpleProgramme.
     */
    public static Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public SimpleProgramme createFromParcel(Parcel source) {
            return new SimpleProgramme(source);
        }

        public SimpleProgramme[] newArray(int size) {
            return new SimpleProgramme[size];
        }
    };

    /**
     * Each read must match the write at the same position in writeToParcel. A swap, such as
     * reading brandBg before showHidden, would shift every later value into the wrong field.
     */
    private SimpleProgramme(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.description = in.readString();
        this.duration = in.readInt();
        this.updatedTime = in.readString();
        this.title = in.readString();
        this.cover = in.readString();
        this.count = in.readInt();
        this.songsCount = in.readInt();
        this.collectedCount = in.readInt();
        // Booleans travel as ints: only 1 gives true. For example, isCollected true is written as
        // 1 and read back as 1 == 1, which is true.
        this.isCollected = (in.readInt() == 1);
        this.brandLogo = in.readString();
        this.brandBgLeft = in.readString();
        this.brandBgRight = in.readString();
        this.createdTime = in.readString();
        this.recReason = in.readString();
        this.canCollect = (in.readInt() == 1);
        this.canPlay = (in.readInt() == 1);
        this.showHidden = (in.readInt() == 1);
        // brandBg sits here, after showHidden, because writeToParcel writes it at this spot, not
        // at its place in the field list.
        this.brandBg = in.readString();
        // The Creator class loader lets readParcelable find the Creator class when it rebuilds the
        // object that writeParcelable wrote.
        this.creator = ((com.talderex.radio.apimodel.Creator) in.readParcelable(com.talderex.radio.apimodel.Creator.class.getClassLoader()));
        this.isPublic = (in.readInt() == 1);
        this.coverType = in.readInt();
        this.coverColor = in.readString();
        this.darkCover = in.readString();

    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public String toString() {
        // The label says Programme, and each value is wrapped as name='value' with no separator,
        // for example id='7'title='Mix'cover=.... darkCover, tags, covers and several other fields
        // are not printed.
        return "Programme{" +
                "id='" + this.id +
                "'title='" + this.title +
                "'cover='" + this.cover +
                "'type='" + this.type +
                "'count='" + this.count +
                "'songsCount='" + this.songsCount +
                "'collectedCount='" + this.collectedCount +
                "'isCollected='" + this.isCollected +
                "'description='" + this.description +
                "'duration='" + this.duration +
                "'updated_time='" + this.updatedTime +
                "'brandLogo='" + this.brandLogo +
                "'brandBgLeft='" + this.brandBgLeft +
                "'brandBgRight='" + this.brandBgRight +
                "'createdTime='" + this.createdTime +
                "'recReason='" + this.recReason +
                "'canCollect='" + this.canCollect +
                "'canPlay='" + this.canPlay +
                "'showHidden='" + this.showHidden +
                "'creator='" + this.creator +
                "'brandBg='" + this.brandBg +
                "'isPublic='" + this.isPublic +
                "'coverColor='" + this.coverColor +
                "'coverType='" + this.coverType +
                "'}";
    }

    /**
     * The field order here defines the parcel layout that the Parcel constructor reads back. flags
     * is passed on unchanged to the nested creator.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.description);
        dest.writeInt(this.duration);
        dest.writeString(this.updatedTime);
        dest.writeString(this.title);
        dest.writeString(this.cover);
        dest.writeInt(this.count);
        dest.writeInt(this.songsCount);
        dest.writeInt(this.collectedCount);
        dest.writeInt(this.isCollected ? 1 : 0);
        dest.writeString(this.brandLogo);
        dest.writeString(this.brandBgLeft);
        dest.writeString(this.brandBgRight);
        dest.writeString(this.createdTime);
        dest.writeString(this.recReason);
        dest.writeInt(this.canCollect ? 1 : 0);
        dest.writeInt(this.canPlay ? 1 : 0);
        dest.writeInt(this.showHidden ? 1 : 0);
        dest.writeString(this.brandBg);
        dest.writeParcelable(this.creator, flags);
        dest.writeInt(this.isPublic ? 1 : 0);
        dest.writeInt(this.coverType);
        dest.writeString(this.coverColor);
        dest.writeString(this.darkCover);
    }
}
