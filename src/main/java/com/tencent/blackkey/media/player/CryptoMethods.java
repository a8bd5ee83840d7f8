/*
 * Integer codes for the crypto methods, running from none at 0 to ekey at 4.
 */
package com.tencent.blackkey.media.player;

public @interface CryptoMethods {

    int none = 0;
    int efe = 1;
    int tkm = 2;
    int pay = 3;
    int ekey = 4;
}
