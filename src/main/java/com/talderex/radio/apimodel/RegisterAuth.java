/*
 * Holds token data (access and refresh tokens, expires_in, a user id and a user name) plus a
 * nested account record whose avatar has several image strings. Nothing here is Parcelable, and
 * toString prints each level through the next one's toString.
 */
package com.talderex.radio.apimodel;

public class RegisterAuth {
    public String access_token;
    public long douban_user_id;
    public String douban_user_name;
    public long expires_in;
    public String refresh_token;
    public AccountInfo account_info;

    @Override
    public String toString() {
        return "Auth {access_token:" + access_token + "," + "douban_user_id:"
                + douban_user_id + "," + "douban_user_name:" + douban_user_name + ","
                + "expires_in:" + expires_in + "," + "refresh_token:" + refresh_token + ","
                + "account_info:" + account_info + "}";
    }

    /**
     * An inner, non-static class, so each instance is bound to an enclosing RegisterAuth and code
     * outside needs one to create it. Avatar is bound to AccountInfo in the same way.
     */
    class AccountInfo {
        public String id;
        public String name;
        public String uid;
        public Avatar avatar;

        @Override
        public String toString() {
            return "AccountInfo {id:" + id + "," + "name:" + name + "," + "uid:" + uid + ","
                    + "avatar:" + avatar + "}";
        }

        class Avatar {
            public String icon;
            public String large;
            public String medium;
            public String median;
            public String raw;
            public String small;

            @Override
            public String toString() {
                return "Avatar {medium:" + medium + "," + "median:" + median + ","
                        + "large:" + large + "," + "raw:" + raw + "," + "small:" + small + ","
                        + "icon:" + icon + "}";
            }
        }
    }
}
