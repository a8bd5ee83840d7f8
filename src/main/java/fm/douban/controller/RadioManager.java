/*
 * Holds one lazily built instance of each shared service the app uses, such as the database, the
 * HTTP client with its cookie store, the API wrapper, and the channel, preference, song-store and
 * song managers, so callers get them through the getters instead of building their own. Each
 * getter builds its object on the first call, passing the app as context, and returns the same
 * object after that. The API wrapper is built on the HTTP client and is given this manager, so it
 * can reach the other services through it.
 */
package fm.douban.controller;

import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;

import fm.douban.FmApp;
import fm.douban.api.Api;
import com.talderex.radio.model.FMSharedPreferences;
import fm.douban.model.RadioDB;
import fm.douban.model.SongStore;
import fm.douban.model.Token;
import fm.douban.net.BlacklistCookieStore;
import com.talderex.radio.util.DBLog;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class RadioManager {

	private static final String TAG = "RadioManager";

	private FmApp app;
	
	/**
	 * Kept only in memory and read and written through the two accessors below.
	 */
	private Token userToken = null;
	
	public boolean checkedToken = false;
	
	private RadioDB db;
	private BlacklistCookieStore store;
	private AsyncHttpClient client;
	private Api api;
	private ChannelManager cm;
	private FMSharedPreferences fmsp;
	private SongStore ss;
    private SongTaskManager stm;
    private SongManager sm;

	public RadioManager(FmApp app) {
		this.app = app;
		this.db = null;
		this.store = null;
		this.client = null;
		this.api = null;
		this.cm = null;
		this.fmsp = null;
		this.ss = null;
        this.stm = null;
	}
	
	public Token getUserToken() {
		return userToken;
	}

	public void setUserToken(Token token) {
		userToken = token;
	}

	/**
	 * The database helper is created on first use; terminate later closes it only if this getter
	 * ever ran.
	 */
	public RadioDB getDB() {
		if (this.db == null)
			this.db = new RadioDB(this.app);
		return this.db;
	}

	/**
	 * On the first call only, a cookie store is created, the "dbcl2" cookie is banned in it, and
	 * the store is installed on the client. The user agent is set to "Android-" followed by the OS
	 * release string.
	 */
	public AsyncHttpClient getHttpClient() {
		if (this.client == null) {
			this.store = new BlacklistCookieStore(this.app);
			this.store.ban("dbcl2");
			this.client = new AsyncHttpClient();
			this.client.setCookieStore(this.store);
			
			String USER_AGENT = "Android-"+Build.VERSION.RELEASE;
			this.client.setUserAgent(USER_AGENT);
		}
		return this.client;
	}
	
	public Api getApi() {
		if (this.api == null)
			this.api = new Api(this.getHttpClient(), this, this.app);
		return this.api;
	}
	
	/**
	 * Creates a store without the "dbcl2" ban if the HTTP client has not been built yet.
	 */
	public BlacklistCookieStore getBlacklistCookieStore() {
		if (this.store == null) {
			this.store = new BlacklistCookieStore(this.app);
		}
		return this.store;
	}
	
	/**
	 * Logs each stored cookie at debug level, and does nothing until a cookie store exists.
	 */
	public void listCookies() {
		if (this.store != null) {
			List <Cookie> cookies = this.store.getCookies();
			for (Cookie cookie : cookies) {
				DBLog.d(TAG, cookie.toString());
			}
		}
	}
	
	public ChannelManager getChannelManager() {
		if (this.cm == null) {
			this.cm = new ChannelManager(this.app);
		}
		return this.cm;
	}
	
	public FMSharedPreferences getSharedPreferences() {
		if (this.fmsp == null) {
			this.fmsp = new FMSharedPreferences(this.app);
		}
		return this.fmsp;
	}
	
	public SongStore getSongStore() {
		if (this.ss == null) {
			this.ss = new SongStore(this.app);
		}
		return this.ss;
	}

    /**
     * This is the only synchronized getter, so threads that call it for the first time at once
     * still share one task manager.
     */
    public synchronized SongTaskManager getSongTaskManager() {
        if (this.stm == null) {
            this.stm = new SongTaskManager(this.app);
        }
        return this.stm;
    }

    public SongManager getSongManager() {
        if (this.sm == null) {
            this.sm = new SongManager(this.app);
        }
        return this.sm;
    }
	
	public void terminate() {
		if (this.db != null) {
			this.db.close();
		}
	}
}
