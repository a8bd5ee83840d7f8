/*
 * Process-wide holder of share-target state, which tracks token data for Sina only. getInstance
 * builds a single instance lazily under the class lock. Its constructor creates the
 * SinaTokenManager and, when that has no token, seeds it from the access_token table through
 * getSinaToken. getAccessToken returns the manager only while it holds a token and otherwise
 * returns null. removeToken clears the token in memory, and removeSinaAccessToken deletes the
 * table row as a separate step.
 */
package com.talderex.share;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talderex.radio.FmApp;
import com.talderex.radio.model.RadioDB;

public class ShareMgr {
	/**
	 * Indexed by the SHARE_TO_* codes below, so SHARE_STR[SHARE_TO_SINA] is "sina", the same type
	 * value the queries use.
	 */
	public final static String[] SHARE_STR = {"douban", "sina", "renren", "tencent"};
	
	public final static int SHARE_TO_DOUBAN = 0;
	public final static int SHARE_TO_SINA = 1;
	public final static int SHARE_TO_RENREN = 2;
	public final static int SHARE_TO_TENCENT = 3;
	public final static int SHARE_NUM = 4;

	public SinaTokenManager stm;
	
	private RadioDB radioDB;
	private static ShareMgr instance;

	/**
	 * The context from the first call is the one kept; contexts passed on later calls are ignored.
	 */
	public synchronized static ShareMgr getInstance(Context ctx) {
		if (instance == null)
			instance = new ShareMgr(ctx);
		return instance;
	}
	private ShareMgr (Context ctx) {
		this.stm =  new SinaTokenManager(ctx);
		radioDB = FmApp.getRadioManager(ctx).getDB();
		if (!stm.isAvailable()) {
			getSinaToken();
		}
	}
	
	public void removeToken(int index) {
		switch (index) {
		case SHARE_TO_SINA:
			stm.removeToken();
			break;
		}
	}
	
	public ShareToken getAccessToken(int i) {
		ShareToken st = null;
		switch (i) {
		case SHARE_TO_SINA:
			if (stm.isAvailable()) {
				st = stm;
			}
			break;
		}
		
		return st;
	}

	public void getSinaToken() {
		String token = null;
		String secret = null;
		SQLiteDatabase db = radioDB.getDB(true);
		try {
			String querySql = "select type, name, token, expire, secret, user_info from access_token where type=?";
			String[] args = {"sina"};
			Cursor cursor = db.rawQuery(querySql, args);
			// Only exactly one matching row is read; zero or several rows leave both values null,
			// and setOldToken still receives them.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				// Columns are read by their position in the select list.
				token = cursor.getString(2);
				secret = cursor.getString(3);
			}
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} 
		stm.setOldToken(token, secret);
	}

	public void removeSinaAccessToken() {
		SQLiteDatabase db = radioDB.getDB(true);
		try {
			String whereClause = "type=?";
			String[] whereArgs = {"sina"};
			db.delete("access_token", whereClause, whereArgs);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

}
