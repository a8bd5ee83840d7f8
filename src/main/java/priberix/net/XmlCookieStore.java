/*
 * Keeps the cookie string in SharedPreferences so it persists on disk, and each save replaces the
 * previous value.
 */
package priberix.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores everything under the key "cookie_string" in the private preferences file
 * "priberix_cookie".
 */
public class XmlCookieStore implements CookieStore {
    private SharedPreferences xml;

    public XmlCookieStore(Context context) {
        this.xml = context.getSharedPreferences("priberix_cookie",
                Context.MODE_PRIVATE);
    }

    @Override
    public String getCookieString() {
        // The empty default lets before() skip the store when nothing was saved.
        return xml.getString("cookie_string", "");
    }

    @Override
    public String getCookieString(String defaultValue) {
        return xml.getString("cookie_string", defaultValue);
    }

    @Override
    public void saveCookie(String cookieString) {
        // commit writes synchronously on the calling thread, which is the thread that runs
        // after().
        xml.edit().putString("cookie_string", cookieString).commit();
    }
}
