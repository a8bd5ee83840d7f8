/*
 * Persistent cookie store that drops any incoming cookie whose name has been banned, and otherwise
 * saves it through PersistentCookieStore.
 */
package com.talderex.radio.net;

import android.content.Context;

import com.talderex.radio.util.DBLog;
import com.loopj.android.http.PersistentCookieStore;

import java.util.HashSet;

import org.apache.http.cookie.Cookie;

public class BlacklistCookieStore extends PersistentCookieStore {

	/**
	 * Names are matched exactly; a ban only blocks later additions and leaves cookies already
	 * stored untouched.
	 */
	private HashSet<String> blacklist = new HashSet<String>();
	public BlacklistCookieStore(Context context) {
		super(context);
	}

	public void ban(String key) {
		blacklist.add(key);
	}
	
	public void unban(String key) {
		blacklist.remove(key);
	}
	
	@Override
	public void addCookie(Cookie cookie) {
		String name = cookie.getName();
		DBLog.d("Test", name);
		DBLog.d("Test", "value:"+cookie.getValue());
		DBLog.d("Test", "version:"+cookie.getVersion());
		if(!blacklist.contains(name)){
			DBLog.d("Test", "add cookie "+name);
			super.addCookie(cookie);
		}
	}
}
