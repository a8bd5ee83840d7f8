/*
 * Holds a song list from the radio API and moves it between Android components. Gson fills the
 * @Expose fields of Songs and of its nested Song, RatingBean and OwnRatingBean from JSON. Each
 * type's writeToParcel and Parcel constructor carry the data through an Android Parcel, so in each
 * pair the writes and the reads must keep the same order. Song also keeps JSON text copies of its
 * singer and source lists: the *ToJson methods produce them and the *FromJson methods turn them
 * back into lists, both through the application's shared Gson. Songs sort by title but are equal
 * by sid.
 */
package com.talderex.radio.apimodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talderex.model.JData;
import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.song.AllPlaySource;
import com.talderex.radio.apimodel.song.PartnerSource;
import com.talderex.radio.apimodel.song.Release;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one API song list together with its versionMax, kind and updateTime values.
 */
public class Songs extends JData {

    @Expose
    @SerializedName("version_max")
    public String versionMax;
    @Expose
    public String kind;
    /**
     * Gson leaves this null when the JSON has no song key, so callers should check it before
     * iterating.
     */
    @Expose
    public List<Song> song;

    /**后台传过来的时间*/
    @Expose
    public long updateTime;

    public Songs() {
    }

    @Override
    public String toString() {
        return "Songs{" +
                "versionMax='" + versionMax + '\'' +
                ", song=" + song +
                '}';
    }

    /**
     * Android uses this to rebuild Songs objects and Songs arrays from a Parcel, handing the work
     * to the protected Parcel constructor.
     */
    public static final Creator<Songs> CREATOR = new Creator<Songs>() {
        @Override
        public Songs createFromParcel(Parcel source) {
            return new Songs(source);
        }

        @Override
        public Songs[] newArray(int size) {
            return new Songs[size];
        }
    };

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes versionMax, kind, the song list (each Song through its own writeToParcel) and
     * updateTime, in the exact order the Parcel constructor reads them back.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.versionMax);
        dest.writeString(this.kind);
        dest.writeTypedList(this.song);
        dest.writeLong(updateTime);
    }

    /**
     * Reads the four fields in writeToParcel's order; a field added on one side must be added at
     * the same position on the other, or every later read gets the wrong value.
     */
    protected Songs(Parcel in) {
        super(in);
        this.versionMax = in.readString();
        this.kind = in.readString();
        this.song = in.createTypedArrayList(Song.CREATOR);
        updateTime = in.readLong();
    }

    public static class Song extends JData implements Comparable {
        /**
         * 专辑专辑名称 String
         */
        @Expose
        public String album = "";
        /**
         * 专辑图片url长度不定，取决于图片大小，jpg格式 String
         */
        @Expose
        public String picture = "";
        /**
         * ssid 用来进行点击跳转到专辑详情 String
         */
        @Expose
        public String ssid = "";
        /**
         * 艺人 String
         */
        @Expose
        public String artist = "";
        /**
         * 音频文件的url长度不定< 256 bytes String
         */
        @Expose
        public String url = "";
        /**
         * 唱片公司名称 String
         */
        @Expose
        public String company = "";
        /**
         * 歌名 String
         */
        @Expose
        public String title = "";
        /**
         * 0: 单曲 1:红心兆赫过来的歌曲 String
         */
        @Expose
        public String subtype = "";
        /**
         * 发行日期 String (like 2010-11)
         */
        @Expose
        @SerializedName("public_time")
        public String publicTime = "";
        /**
         * 音乐标识 String
         */
        @Expose
        public String sid = "";
        @Expose
        public String aid = "";
        /**
         * 音频bit数 String
         */
        @Expose
        public String kbps = "";
        /**
         * 专辑名称 String
         */
        @Expose
        public String albumtitle = "";
        /**
         * 一般当这个不等于空时候显示，显示在播放时 String
         * 加心的图标下边意思就是对不起，这首歌收听如果加心的动作将不会被记录， 请到专辑页面加心( 会在加心图标出现一个小锁头 )
         */
        @Expose
        @SerializedName("alert_msg")
        public String alertMessage = "";
        /**
         * 音频格式, like mp3, aac... String
         */
        @Expose
        public String file_ext = "";

        /**
         * 音频sha256
         */
        @Expose
        public String sha256 = "";

        /*******
         * * 表示用户个人的喜爱度 *******
         */
        @Expose
        @SerializedName("interest")
        public OwnRatingBean ownRating;
        /**
         * 评分，显示在正在播放时，加心左边的那个数字.也用在 歌曲列表 float / "none"
         */
        @Expose
        @SerializedName("rating_avg")
        public float ratingAvg;
        /**
         * 音频总时长（s）
         */
        @Expose
        public int length;
        /**
         * 对此歌的喜爱状态 0表示没有like，1表示like
         */
        @Expose
        public int like;
        /**
         * 下载状态
         */
        public int offline;
        /**
         * 歌曲状态
         */
        @Expose
        @SerializedName("status")
        public int status;
        /**
         * 后台传过来的更新时间，预留，不一定会用到
         */
        @Expose
        @SerializedName("update_time")
        public long updateTime;
        /**
         * Aggregate rating object from the JSON key rating; writeToParcel writes it first.
         */
        @Expose
        @SerializedName("rating")
        public RatingBean rating;
        /**
         * Nested item details, parcelled through ItemInfo's own Parcelable implementation.
         */
        @Expose
        @SerializedName("item_info")
        public ItemInfo itemInfo;
        /**
         * 用来表示歌曲是否支持切换品质
         * 0:表示支持
         */
        @Expose
        public int ver;

        /**
         * Structured singer list from JSON; singersToJson and getSingersFromJson convert between
         * it and singerJson.
         */
        @Expose
        public List<Singer> singers;

        /**
         * Text form of singers; getSingersFromJson returns null when this is null or empty.
         */
        @Expose
        public String singerJson;

        @Expose
        public Release release;

        @Expose
        @SerializedName("partner_sources")
        public List<PartnerSource> partnerSources;

        @Expose
        @SerializedName("all_play_sources")
        public List<AllPlaySource> allPlaySources;

        /**
         * Text form of partnerSources, read back by getPartnerSourcesFromJson.
         */
        public String partnerSourcesJson;

        public String allPlaySourcesJson;

        /**
         * Free-form origin tag, copied by the copy constructor and parcelled last.
         */
        public String from;

        /**
         * Values for offline; isOffline tests against OFFLINE.
         */
        public static final int ONLINE = 0;
        public static final int OFFLINE = 1;

        /**
         * Selectors for pictureUrl(int): MPIC returns picture unchanged, while SPIC and LPIC swap
         * its mpic text for spic or lpic.
         */
        public static final int SPIC = 0;
        public static final int MPIC = 1;
        public static final int LPIC = 2;


        public Song() {
        }

        /**
         * Copies field by field; lists and nested objects such as singers, release and itemInfo
         * are shared by reference, not cloned. rating, ownRating, singerJson, partnerSourcesJson
         * and allPlaySourcesJson are not assigned here, so the copy holds null for them.
         */
        public Song(Song cpySong) {
            this.album = cpySong.album;
            this.picture = cpySong.picture;
            this.ssid = cpySong.ssid;
            this.artist = cpySong.artist;
            this.url = cpySong.url;
            this.company = cpySong.company;
            this.title = cpySong.title;
            this.subtype = cpySong.subtype;
            this.publicTime = cpySong.publicTime;
            this.sid = cpySong.sid;
            this.aid = cpySong.aid;
            this.kbps = cpySong.kbps;
            this.albumtitle = cpySong.albumtitle;
            this.like = cpySong.like;
            this.offline = cpySong.offline;
            this.length = cpySong.length;
            this.ratingAvg = cpySong.ratingAvg;
            this.updateTime = cpySong.updateTime;
            this.status = cpySong.status;
            this.ver = cpySong.ver;
            this.file_ext = cpySong.file_ext;
            this.sha256 = cpySong.sha256;
            this.itemInfo = cpySong.itemInfo;
            this.alertMessage = cpySong.alertMessage;
            this.singers = cpySong.singers;
            this.release = cpySong.release;
            this.partnerSources = cpySong.partnerSources;
            this.allPlaySources = cpySong.allPlaySources;
            this.from = cpySong.from;
        }


        /**
         * Serializes singers with the app's shared Gson; a null list yields the text null.
         */
        public String singersToJson() {
            return FMApp.getFMApp().getGson().toJson(singers);
        }

        public String partnerSourcesToJson() {
            return FMApp.getFMApp().getGson().toJson(partnerSources);
        }

        public String allPlaySourcesToJson() {
            return FMApp.getFMApp().getGson().toJson(allPlaySources);
        }

        /**
         * Orders by title with String.compareTo, which is case-sensitive. A null title sorts
         * before any non-null one, and any non-Song argument makes this song sort first. Example:
         * titles Blue and Alpha give a positive result, so Alpha comes first. Unlike equals, which
         * uses sid, two different songs with the same title compare as 0.
         */
        @Override
        public int compareTo(Object o) {
            if (this == o) return 0;
            if (o == null) return 1;

            if (o instanceof Song) {
                Song song = (Song) o;
                if (title == null) {
                    return song.title == null ? 0 : -1;
                }
                if (song.title == null) {
                    return 1;
                }
                return title.compareTo(song.title);
            }
            return -1;
        }

        /**
         * Identity rests on sid alone. Two songs with the same non-empty sid are equal whatever
         * their other fields, and the result is false whenever either sid is null or empty.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            // 从不同类继承 ,不能用getClass()
            if (obj instanceof Song) {
                Song song = (Song) obj;
                if (TextUtils.isEmpty(song.sid)) {
                    return false;
                }
                if (TextUtils.isEmpty(sid)) return false;
                return sid.equals(song.sid);
            }
            return false;
        }

        /**
         * Matches equals by hashing only sid, with 0 for a null sid.
         */
        @Override
        public int hashCode() {
            return sid == null ? 0 : sid.hashCode();
        }

        /**
         * Stores true as 1 and false as 0 in like.
         */
        public void setLike(boolean liked) {
            like = liked ? 1 : 0;
        }

        /**
         * Any like value other than 1, including unexpected server values, reads as not liked.
         */
        public boolean isLike() {
            return like == 1;
        }

        /**
         * have the download
         *
         * @return true: have the download
         */
        public boolean isOffline() {
            // OFFLINE is 1, so an offline value of 0 or anything else counts as not downloaded.
            return offline == OFFLINE;
        }

        /**
         * Replaces every occurrence of mpic with lpic, the same result as pictureUrl(LPIC). A
         * picture without mpic comes back unchanged, and a null picture gives null.
         */
        public String pictureUrl() {
            if (picture == null) {
                return null;
            }
            return picture.replace("mpic", "lpic");
        }

        public String pictureUrl(int picDef) {
            if (picture == null) {
                return null;
            }

            String pictureUrl = picture;
            // Example: for a picture ending in mpic/x.jpg, SPIC gives spic/x.jpg and LPIC gives
            // lpic/x.jpg, while MPIC or any other number returns picture as it is.
            switch (picDef) {
                case SPIC:
                    pictureUrl = picture.replace("mpic", "spic");
                    break;
                case MPIC:
                    break;
                case LPIC:
                    pictureUrl = picture.replace("mpic", "lpic");
                    break;
                default:
                    break;
            }
            return pictureUrl;
        }

        public List<Singer> getSingersFromJson() {
            if (singerJson == null || singerJson.isEmpty()) {
                return null;
            }
            // The anonymous TypeToken subclass keeps the generic List<Singer> type, which Gson
            // needs in order to build Singer elements rather than generic maps.
            Type listType = new TypeToken<List<Singer>>() {
            }.getType();
            return FMApp.getFMApp().getGson().fromJson(singerJson, listType);
        }

        /**
         * Returns null for a null or empty partnerSourcesJson; malformed JSON makes Gson throw.
         */
        public List<PartnerSource> getPartnerSourcesFromJson() {
            if (!TextUtils.isEmpty(partnerSourcesJson)) {
                Type listType = new TypeToken<List<PartnerSource>>() {
                }.getType();
                return FMApp.getFMApp().getGson().fromJson(partnerSourcesJson, listType);
            }
            return null;
        }

        /**
         * Same pattern as getPartnerSourcesFromJson, reading allPlaySourcesJson instead.
         */
        public List<AllPlaySource> getAllPlaySourceFromJson() {
            if (!TextUtils.isEmpty(allPlaySourcesJson)) {
                Type listType = new TypeToken<List<AllPlaySource>>() {
                }.getType();
                return FMApp.getFMApp().getGson().fromJson(allPlaySourcesJson, listType);
            }
            return null;
        }

        @Override
        public String toString() {
            return "Song{" +
                    "album='" + album + '\'' +
                    ", picture='" + picture + '\'' +
                    ", ssid='" + ssid + '\'' +
                    ", artist='" + artist + '\'' +
                    ", url='" + url + '\'' +
                    ", company='" + company + '\'' +
                    ", title='" + title + '\'' +
                    ", ratingAvg=" + ratingAvg +
                    ", length=" + length +
                    ", subtype='" + subtype + '\'' +
                    ", publicTime='" + publicTime + '\'' +
                    ", sid='" + sid + '\'' +
                    ", aid='" + aid + '\'' +
                    ", kbps='" + kbps + '\'' +
                    ", albumtitle='" + albumtitle + '\'' +
                    ", like=" + like +
                    ", offline=" + offline +
                    ", updateTime=" + updateTime +
                    ", status=" + status +
                    ", alertMessage='" + alertMessage + '\'' +
                    ", itemInfo=" + itemInfo +
                    ", ver=" + ver +
                    ", file_ext='" + file_ext + '\'' +
                    ", sha256='" + sha256 + '\'' +
                    ", singers=" + singers +
                    ", singerJson='" + singerJson + '\'' +
                    ", release=" + release +
                    ", partnerSources=" + partnerSources +
                    ", allPlaySources=" + allPlaySources +
                    ", partnerSourcesJson='" + partnerSourcesJson + '\'' +
                    ", allPlaySourcesJson='" + allPlaySourcesJson + '\'' +
                    ", from='" + from + '\'' +
                    '}';
        }

        /**
         * The write order is the parcel format: the Parcel constructor must read each value with
         * the matching type at the same position. ownRating is not written, so it is null after
         * unparcelling.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Nested Parcelables go through writeParcelable, so a null value is kept and read back
            // as null.
            dest.writeParcelable(this.rating, flags);
            dest.writeString(this.album);
            dest.writeString(this.picture);
            dest.writeString(this.ssid);
            dest.writeString(this.artist);
            dest.writeString(this.url);
            dest.writeString(this.company);
            dest.writeString(this.title);
            dest.writeFloat(this.ratingAvg);
            dest.writeInt(this.length);
            dest.writeString(this.subtype);
            dest.writeString(this.publicTime);
            dest.writeString(this.sid);
            dest.writeString(this.aid);
            dest.writeString(this.kbps);
            dest.writeString(this.albumtitle);
            dest.writeInt(this.like);
            dest.writeInt(this.offline);
            dest.writeLong(this.updateTime);
            dest.writeInt(this.status);
            dest.writeString(this.alertMessage);
            dest.writeParcelable(this.itemInfo, flags);
            dest.writeInt(this.ver);
            dest.writeString(this.file_ext);
            dest.writeString(this.sha256);
            // Typed lists rely on each element's own writeToParcel; the matching reads use each
            // element class's CREATOR.
            dest.writeTypedList(this.singers);
            dest.writeString(this.singerJson);
            dest.writeParcelable(this.release, flags);
            dest.writeTypedList(this.partnerSources);
            dest.writeTypedList(this.allPlaySources);
            dest.writeString(this.partnerSourcesJson);
            dest.writeString(this.allPlaySourcesJson);
            dest.writeString(this.from);
        }

        /**
         * Reads in writeToParcel's order; the class loaders passed to readParcelable let Android
         * find the nested classes' CREATORs.
         */
        protected Song(Parcel in) {
            super(in);
            this.rating = in.readParcelable(RatingBean.class.getClassLoader());
            this.album = in.readString();
            this.picture = in.readString();
            this.ssid = in.readString();
            this.artist = in.readString();
            this.url = in.readString();
            this.company = in.readString();
            this.title = in.readString();
            this.ratingAvg = in.readFloat();
            this.length = in.readInt();
            this.subtype = in.readString();
            this.publicTime = in.readString();
            this.sid = in.readString();
            this.aid = in.readString();
            this.kbps = in.readString();
            this.albumtitle = in.readString();
            this.like = in.readInt();
            this.offline = in.readInt();
            this.updateTime = in.readLong();
            this.status = in.readInt();
            this.alertMessage = in.readString();
            this.itemInfo = in.readParcelable(ItemInfo.class.getClassLoader());
            this.ver = in.readInt();
            this.file_ext = in.readString();
            this.sha256 = in.readString();
            this.singers = in.createTypedArrayList(Singer.CREATOR);
            this.singerJson = in.readString();
            this.release = in.readParcelable(Release.class.getClassLoader());
            this.partnerSources = in.createTypedArrayList(PartnerSource.CREATOR);
            this.allPlaySources = in.createTypedArrayList(AllPlaySource.CREATOR);
            this.partnerSourcesJson = in.readString();
            this.allPlaySourcesJson = in.readString();
            this.from = in.readString();
        }

        /**
         * Songs' Parcel constructor passes this to createTypedArrayList to rebuild each element of
         * the song list.
         */
        public static final Creator<Song> CREATOR = new Creator<Song>() {
            @Override
            public Song createFromParcel(Parcel source) {
                return new Song(source);
            }

            @Override
            public Song[] newArray(int size) {
                return new Song[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }


    /**
     * Aggregate rating from JSON: a count, a display value string and a list of stats numbers. The
     * fields are private and reached through getters and setters.
     */
    public static class RatingBean implements Parcelable {
        public static final Creator<RatingBean> CREATOR = new Creator<RatingBean>() {
            @Override
            public RatingBean createFromParcel(Parcel in) {
                return new RatingBean(in);
            }

            @Override
            public RatingBean[] newArray(int size) {
                return new RatingBean[size];
            }
        };
        @Expose
        @SerializedName("count")
        private int count;
        /**
         * 显示在正在播放时，加心左边的那个数字
         */
        @Expose
        @SerializedName("value")
        private String value;
        @Expose
        @SerializedName("stats")
        private List<Double> stats;

        public RatingBean() {
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public List<Double> getStats() {
            return stats;
        }

        public void setStats(List<Double> stats) {
            this.stats = stats;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.count);
            dest.writeString(this.value);
            dest.writeList(this.stats);
        }

        protected RatingBean(Parcel in) {
            this.count = in.readInt();
            this.value = in.readString();
            // readList fills an existing list, so one is created before reading; after
            // unparcelling, stats is therefore never null.
            this.stats = new ArrayList<Double>();
            in.readList(this.stats, Double.class.getClassLoader());
        }

    }

    /**
     * The user's own rating from the JSON key interest, held as one int.
     */
    public static class OwnRatingBean implements Parcelable {
        public static final Creator<OwnRatingBean> CREATOR = new Creator<OwnRatingBean>() {
            @Override
            public OwnRatingBean createFromParcel(Parcel in) {
                return new OwnRatingBean(in);
            }

            @Override
            public OwnRatingBean[] newArray(int size) {
                return new OwnRatingBean[size];
            }
        };
        @Expose
        @SerializedName("rating")
        private int rating;

        public OwnRatingBean() {
        }

        public int getRating() {
            return rating;
        }

        public void setRating(int rating) {
            this.rating = rating;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.rating);
        }

        protected OwnRatingBean(Parcel in) {
            this.rating = in.readInt();
        }

    }
}
