/*
 * Client environment settings, holding a single kbps value.
 */
package com.talderex.radio.model.clientenv;

import com.google.gson.annotations.Expose;

public class ClientEnvDataSettings {

    @Expose
    public int kbps;

}
