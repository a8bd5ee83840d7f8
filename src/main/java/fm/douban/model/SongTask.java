/*
 * Holds one download task: song id, audio URL, picture URL and a status string.
 */
package fm.douban.model;

public class SongTask {

	/**
	 * Values for status; the constructor stores whatever string it is given.
	 */
	public static final String FINISH = "1";
	public static final String UNFINISH = "0";
	public static final String SKIP = "2";
	
	public String song_id;
	public String url;
	public String picture;
	/**
	 * Swaps "mpic" for "lpic" with no offline redirection; picture must be non-null.
	 */
	public String pictureUrl() {
		return picture.replace("mpic", "lpic");
	}
	public String status;

	/**
	 * @param song_id
	 * @param musicUrl
	 * @param picture
	 * @param finish : FINISH, UNFINISH, SKIP
	 */
	public SongTask(String song_id, String musicUrl, String picture, String finish) {
		this.song_id = song_id;
		url = musicUrl;
		this.picture = picture;
		status = finish;
	}
	
}
