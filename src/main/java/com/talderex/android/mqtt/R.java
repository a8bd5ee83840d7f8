package com.talderex.android.mqtt;

public final class R {

    private R() {
    }

}
