/*
 * Plain holder for a social account's identity, tokens and expiry value.
 */
package com.talderex.radio.model;

public class SnsAccount {

    public String userName;
    public String uid;
    public String accessToken;
    public String refreshToken;
    public long expireIn;

}
