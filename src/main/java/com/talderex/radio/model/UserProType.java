/*
 * Lists membership payment states, each pairing a numeric code with a display label, and looks up
 * a constant from its code.
 */
package com.talderex.radio.model;

/**
 * Pro会员状态
 */
public enum UserProType {

    PRO_NOTPAY(0, "未付费"), PRO_EXPIRED(1, "过期"), PRO_SERVING(2, "付费");

    private int type;
    private String text;

    private UserProType(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int type() {
        return type;
    }

    public String typeString() {
        return String.valueOf(type);
    }

    public String text() {
        return text;
    }

    /**
     * Matches on the decimal text of the code, so "2" gives PRO_SERVING. Unknown text or null
     * returns null instead of throwing.
     */
    public static UserProType from(String type) {
        for(UserProType item : values()) {
            if(item.typeString().equals(type)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same lookup by int: 1 gives PRO_EXPIRED, and any code other than 0, 1 or 2 returns null.
     */
    public static UserProType from(int type) {
        for(UserProType item : values()) {
            if(item.type == type) {
                return item;
            }
        }
        return null;
    }
}
