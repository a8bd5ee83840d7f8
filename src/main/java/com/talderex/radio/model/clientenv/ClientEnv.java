/*
 * Gson root of the client environment: an id plus its data payload.
 */
package com.talderex.radio.model.clientenv;

import com.google.gson.annotations.Expose;

public class ClientEnv {

    @Expose
    public String id;

    @Expose
    public ClientEnvData data;

}
