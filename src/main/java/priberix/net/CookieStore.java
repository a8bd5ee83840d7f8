/*
 * Persists one cookie string that AndroidHttpClient sends in requests and replaces from Set-Cookie
 * headers.
 */
package priberix.net;

public interface CookieStore {

    public String getCookieString();

    public String getCookieString(String defaultValue);

    public void saveCookie(String cookieString);

}
