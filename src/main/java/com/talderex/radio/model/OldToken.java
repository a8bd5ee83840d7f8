/*
 * Holds a user's id, token, expiry and name as plain public strings.
 */
package com.talderex.radio.model;

public class OldToken {
    public String userId;
    public String token;
    public String expire;
    public String name;
}
