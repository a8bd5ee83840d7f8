/*
 * Represents a logged-in user's credentials (user id, name, token string, expiry) and moves them
 * between a JSON response, an Android Parcel and a SQLite table named token. The RadioManager acts
 * as the cache: save writes the row and stores the token there, get returns the cached token or
 * loads it from the database, and clean deletes every row and clears the cache. The checkedToken
 * flag on the RadioManager decides whether get may query the database again. The ARGS strings
 * carry the app name and version for request URLs.
 */
package fm.douban.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;

import fm.douban.Consts;
import fm.douban.controller.RadioManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Token implements Parcelable{
    public static final String USER_NAME ="user_name";
    public static final String USER_ID   ="user_id";
    public static final String TOKEN     ="token";
    public static final String EXPIRE    ="expire";
    
    public static final String app_name  = "radio_android";
    public static final String version   = Consts.VERSION;
    /**
     * ARGS opens a query string with '?', while ARGS_APPEND adds the same two parameters with '&'
     * to a URL that already has a query.
     */
    public static final String ARGS      = "?app_name="+app_name+"&version="+version;
    public static final String ARGS_APPEND = "&app_name="+app_name+"&version="+version;
    
    public String token;
    public String user_id;
    public String name;
    public String expire;
    
    /**
     * getString throws JSONException when any of the four keys is absent, so a partial response
     * yields no Token.
     */
    public Token(JSONObject json) throws JSONException {
        this(
                json.getString(USER_ID),
                json.getString(USER_NAME),
                json.getString(TOKEN),
                json.getString(EXPIRE)
        );
    }
    
    public Token(String user_id, String name, String token, String expire) {
        this.user_id = user_id;
        this.name = name;
        this.token = token;
        this.expire = expire;
    }
    
    public String toString() {
        return "[Token: user_id="+user_id
            +" name="+name
            +" token="+token
            +" expire="+expire
            +" version="+version+"]";
    }
    
    
    // implement for Parcel:
    
    public Token(Parcel in) {
        readFromParcel(in);
    }
    
    public static final Parcelable.Creator<Token> CREATOR
    = new Parcelable.Creator<Token>() {
        public Token createFromParcel(Parcel in) {
            return new Token(in);
        }
        
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };
    
    /**
     * Field order here must match readFromParcel exactly, because a Parcel is read back in the
     * order it was written.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.user_id);
        out.writeString(this.name);
        out.writeString(this.token);
        out.writeString(this.expire);
    }
    
    public void readFromParcel(Parcel in) {
        this.user_id = in.readString();
        this.name    = in.readString();
        this.token   = in.readString();
        this.expire  = in.readString();
    }
    
    public int describeContents() {
        return 0;
    }
    
    // method related database:
    
    /**
     * save to database
     */
    public void save(RadioManager rm) {
        SQLiteDatabase db = rm.getDB().getDB(false);
        try {
            Object[] args = {
                    this.user_id,
                    this.name,
                    this.token,
                    this.expire
            };
            // REPLACE INTO inserts the row or, if it collides with a unique key of the table,
            // replaces the existing one.
            db.execSQL("REPLACE INTO token(user_id, name, token, expire) " +
            		"values(?,?,?,?)",
                    args
                    );
        }
        catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        // Runs even when the SQL failed, so the in-memory token is set and marked checked whether
        // or not it was stored.
        rm.setUserToken(this);
        rm.checkedToken = true;
    }
    
    public static boolean isLogin(RadioManager radioManager) {
        // Goes through get, so an uncached, unchecked state makes this call query the database.
        if (Token.get(radioManager) != null) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * get token from database.
     * if token exist in RadioManager, will return directly. 
     * 
     * Notice: will read from db only if checkedToken == false
     * 
     * @return token
     */
    public static Token get(RadioManager rm) {
        Token t = rm.getUserToken();
        // The database is consulted only while nothing is cached and checkedToken is false; after
        // a miss checkedToken stays false, so each later call queries again until a row appears.
        if (t == null && !rm.checkedToken) {
            SQLiteDatabase db = rm.getDB().getDB(true);
            try {
                // These early returns skip updating the RadioManager, leaving its token and
                // checkedToken as they were.
                if (!db.isOpen()) {
                    return null;
                }
                String query = "select user_id, name, token, expire from token";
                Cursor cur = db.rawQuery(query, null);
                if (cur.isClosed()) {
                    return null;
                }
                // Exactly one row yields a token; an empty table or several rows leave t null. The
                // user id column is read as an int and turned back into a string.
                if (cur.getCount() == 1) {
                    cur.moveToFirst();
                    t = new Token(
                        Integer.toString(cur.getInt(0)),
                        cur.getString(1),
                        cur.getString(2),
                        cur.getString(3)
                    );
                }
                cur.close();
            }
            catch (SQLiteException ex) {
                ex.printStackTrace();
            }
            rm.setUserToken(t);
            rm.checkedToken = (t != null)?true:false;
        }
        return t;
    }

    /**
     * clean all token in database, and rm
     */
    public static void clean(RadioManager rm) {
        // Removes every stored token and drops the cached one, so once the delete succeeds a
        // following get returns null.
        SQLiteDatabase db = rm.getDB().getDB(false);
        try {
            String query = "DELETE FROM token";
            db.execSQL(query);
        }
        catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        rm.setUserToken(null);
    }
    
}
