/*
 * Holds one track's metadata, built from a JSON object or a Parcel, and resolves its cover image
 * URL for a chosen size. The JSON constructor funnels into the full-argument constructor.
 * writeToParcel and readFromParcel must handle the fields in the same order for a Song to survive
 * being passed between Android components. offline is only ever set to 0 here; when it equals 1,
 * image URLs are routed through Utils.getOfflinePicUrl.
 */
package fm.douban.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.radio.util.Utils;

import org.json.JSONObject;

public class Song implements Parcelable {
	
    public static final String SONG_ID = "sid";
    public static final String ALBUM_ID = "aid";
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String ARTIST = "artist";
    public static final String ALBUMTITLE = "albumtitle";
    public static final String ALBUM = "album";
    public static final String PICTURE = "picture";
    public static final String LIKE = "like";
    public static final String RATING = "rating_avg";
    
    public static final String PROGRAM_URL = "program_url";
    public static final String DJ_NAME = "dj_name";
    public static final String SUBTYPE = "subtype";
    public static final String PUBLIC_TIME = "public_time";
    public static final String COMPANY = "company";
    public static final String SSID = "ssid";
    
    public static final String LENGTH = "length";

    /**
     * Selectors for pictureUrl(int): SPIC and LPIC swap "mpic" in the stored URL, while MPIC
     * returns it as stored.
     */
    public static final int SPIC = 0;
    public static final int MPIC = 1;
    public static final int LPIC = 2;
    
    public double rating_avg;
    public String song_id;
    public String album_id;
    public String url;
    public String title;
    public String artist;
    public String album;
    public String album_path;
    public String public_time;
    public String subtype;
    
    public String picture;
    /**
     * Every "mpic" in picture becomes "lpic", so ".../mpic/x.jpg" becomes ".../lpic/x.jpg";
     * picture must be non-null.
     */
    public String pictureUrl() {
        String url = picture.replace("mpic", "lpic");
        return getExactUrl(url);
    }
    /**
     * Any type other than the three constants leaves url null before getExactUrl.
     */
    public String pictureUrl(int type) {
        String url = null;
        switch(type) {
        case SPIC:
            url = picture.replace("mpic", "spic");
            break;
        case MPIC:
            url = picture;
            break;
        case LPIC:
            url = picture.replace("mpic", "lpic");
        }
        return getExactUrl(url);
    }
    private String getExactUrl(String url) {
	    return isOffline() ? Utils.getOfflinePicUrl(url) : url;
    }
    
    public boolean like;
    /**
     * isOffline counts only the value 1 as offline; any other value is online.
     */
    public int offline;
    
    public String dj_name;
    public String program_url;
    
    public String ssid;
    
	/**
	 * optString gives an empty string for absent keys and optDouble falls back to 0, so missing
	 * fields do not throw; ALBUMTITLE fills album and ALBUM fills album_path.
	 */
	public Song(JSONObject songObj) {
		this(
		        songObj.optString(SONG_ID),
		        songObj.optString(ALBUM_ID), 
				songObj.optString(URL),
				songObj.optString(TITLE),
				songObj.optString(ARTIST),
				songObj.optString(ALBUMTITLE),
				songObj.optString(ALBUM),
				songObj.optString(PICTURE),
				songObj.optString(LIKE),
				songObj.optDouble(RATING, 0),
				songObj.optString(PUBLIC_TIME),
				songObj.optString(SSID),
				songObj.optString(SUBTYPE),
				songObj.optString(DJ_NAME),
				songObj.optString(PROGRAM_URL)
		);
	}
	
	public Song() {
	    like = false;
        rating_avg = 0.0;
        offline = 0;
    }

	/**
	 * like becomes true only for the exact string "1" and must not be null; offline always starts
	 * at 0.
	 */
	public Song(String song_id, String album_id, String musicUrl,
			String title, String artist, String album, String album_path,
			String picture, String like, double rating_avg, String public_time,
			String ssid, String subtype, String dj_name, String program_url) {
		this.song_id = song_id;
		this.album_id = album_id;
		url = musicUrl;
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.album_path = album_path;
		this.picture = picture;
		this.like = like.equals("1");
		this.rating_avg = rating_avg;
		this.public_time = public_time;
		offline = 0;
		
		this.ssid = ssid;
		this.subtype = subtype;
		this.dj_name = dj_name;
		this.program_url = program_url;
	}
	
	public void setLike(boolean like) {
	    this.like = like;
	}
	
	public boolean isLike() {
	    return like;
	}
	
	public boolean isOffline() {
		return offline == 1;
	}

	/**
	 * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
		public Song createFromParcel(Parcel in) {
		    return new Song(in);
		}

		public Song[] newArray(int size) {
		    return new Song[size];
		}
	};

	public Song(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the read order in readFromParcel; adding or moving a field in one
	 * without the other shifts every later value. like travels as a single byte, 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel out, int i) {
		out.writeString(song_id);
		out.writeString(album_id);
		out.writeString(url);
		out.writeString(title);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(album_path);
		out.writeString(picture);
		out.writeByte((byte)(like ? 1 : 0));
		out.writeDouble(rating_avg);
		out.writeString(public_time);
		out.writeInt(offline);
		out.writeString(subtype);
		out.writeString(ssid);
		out.writeString(dj_name);
		out.writeString(program_url);
	}

	public void readFromParcel(Parcel in) {
		song_id = in.readString();
		album_id = in.readString();
		url = in.readString();
		title = in.readString();
		artist = in.readString();
		album = in.readString();
		album_path = in.readString();
		picture = in.readString();
		// Any byte other than 1 reads back as false.
		like = in.readByte() == 1;
		rating_avg = in.readDouble();
		public_time = in.readString();
		offline = in.readInt();
		subtype = in.readString();
		ssid = in.readString();
		dj_name = in.readString();
		program_url = in.readString();
	}

}
