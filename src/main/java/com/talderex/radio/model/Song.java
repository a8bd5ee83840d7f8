/*
 * Holds one song's metadata, built from a JSON object by fromJson or restored from a Parcel so it
 * can pass between Android components. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. like is kept as 1 or 0 and is read back through isLike.
 */
package com.talderex.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Song implements Parcelable {
	
	public String sid;
	public String aid;
	public String url;
	public String title;
	public String artist;
	public String albumTitle;
	private String album;
	private String picture;
	private final static String MPIC = "mpic";
	private final static String LPIC = "lpic";
	public int like;
	public double ratingAvg;
	public String publicTime;
	
	private Song(String sid,
			String aid,
			String url,
			String title,
			String artist,
			String albumTitle,
			String album,
			String picture,
			String like,
			double ratingAvg,
			String publicTime){
		this.sid = sid;
		this.aid = aid;
		this.url = url;
		this.title = title;
		this.artist = artist;
		this.albumTitle = albumTitle;
		this.album = album;
		this.picture = picture;
		// Only the exact string "1" counts as liked; "0", "true" or any other text gives 0.
		this.like = like.compareTo("1") == 0 ? 1 : 0;
		this.ratingAvg = ratingAvg;
		this.publicTime = publicTime;
	}
	
	public static Song fromJson(JSONObject json) {
		// rating_avg is optional: if it is missing or not a number, the song still parses with a
		// rating of 0.
		double rating_avg = 0;
		try {
			rating_avg = json.getDouble("rating_avg");
		} catch (JSONException e) {
			String log = e.toString();
		}
			
		try {
			// Every other key is required; a missing one makes getString throw and fromJson return
			// null, so callers must check for null.
			return new Song(json.getString("sid"), json.getString("aid"),
					json.getString("url"), json.getString("title"),
					json.getString("artist"), json.getString("albumtitle"),
					json.getString("album"), json.getString("picture"),
					json.getString("like"), rating_avg,
					json.getString("public_time"));
		} catch (JSONException e) {
			return null;
		}
	}
	
	public final void setLike(boolean like) {
		this.like = like ? 1 : 0;
	}
	
	public final boolean isLike() {
		return 1 == like;
	}

	public final String getLargePicture() {
		// Replaces every "mpic" in the picture address with "lpic", e.g. ".../mpic/a.jpg" becomes
		// ".../lpic/a.jpg"; an address without "mpic" comes back unchanged.
		return picture.replace(MPIC, LPIC);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Song> CREATOR = new SongCreator();
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sid);
		dest.writeString(aid);
		dest.writeString(url);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(albumTitle);
		dest.writeString(album);
		dest.writeString(picture);
		// like goes out as an int and ratingAvg as a double, matching readInt and readDouble in
		// the Parcel constructor.
		dest.writeInt(like);
		dest.writeDouble(ratingAvg);
		dest.writeString(publicTime);
	}
	
	Song(Parcel in){
		sid = in.readString();
		aid = in.readString();
		url = in.readString();
		title = in.readString();
		artist = in.readString();
		albumTitle = in.readString();
		album = in.readString();
		picture = in.readString();
		like = in.readInt();
		ratingAvg = in.readDouble();
		publicTime = in.readString();
	}
}
