/*
 * Holds two passphrase strings read from the client environment by Gson.
 */
package com.talderex.radio.model.clientenv;

import com.google.gson.annotations.Expose;

public class ClientEnvDataSecrets {

    @Expose
    public String cosmos_passphrase_1;

    @Expose
    public String cosmos_passphrase_2;

}
