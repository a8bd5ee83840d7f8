/*
 * Extends the persistent cookie store of android-async-http so that cookies with banned names are
 * dropped when added. ban and unban edit the set of names, and addCookie logs each cookie and
 * stores it only if its name is not in that set.
 */
package fm.douban.net;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

import com.talderex.radio.util.DBLog;

import java.util.HashSet;

import org.apache.http.cookie.Cookie;

public class BlacklistCookieStore extends PersistentCookieStore {

    private HashSet<String> blacklist;

    public BlacklistCookieStore(Context context) {
        super(context);
        this.blacklist = new HashSet<String>();
    }

    /**
     * 屏蔽指定name的cookie
     *
     * @param name cookie的name
     */
    public void ban(String name) {
        // Affects only later addCookie calls; a cookie already stored under this name is not
        // removed here.
        this.blacklist.add(name);
    }

    /**
     * 解除对指定name的屏蔽
     *
     * @param name cookie的name
     */
    public void unban(String name) {
        this.blacklist.remove(name);
    }

    @Override
    public void addCookie(Cookie cookie) {
        String name = cookie.getName();
        DBLog.d("Test", name);
        DBLog.d("Test", "version:" + cookie.getVersion());

        if (!this.blacklist.contains(name)) {
            DBLog.d("Test", "add cookie " + name);
            super.addCookie(cookie);
        }
    }
}
