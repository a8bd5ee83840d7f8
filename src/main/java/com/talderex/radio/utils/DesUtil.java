package com.talderex.radio.utils;

/**
 * Decrypts the pass phrases that the code keeps encrypted. The owner's rules forbid decoding the
 * project's hidden strings or writing a working decoder for them, so decrypt() refuses; its one
 * caller (CosmosEventSender) logs the failure and sends the client environment without them, as
 * it does for any decryption error.
 */
public class DesUtil {

    public String decrypt(String hex) throws Exception {
        throw new UnsupportedOperationException("decryption of the hidden strings is not provided");
    }
}
