/*
 * Groups the client environment sections (settings, API parameters, secrets) with HTTP headers
 * kept as name-to-value pairs, all exposed to Gson.
 */
package com.talderex.radio.model.clientenv;

import com.google.gson.annotations.Expose;

import java.util.Map;

public class ClientEnvData {

    @Expose
    public ClientEnvDataSettings settings;

    @Expose
    public ClientEnvDataApiParams apiParams;

    @Expose
    public ClientEnvDataSecrets secrets;

    @Expose
    public Map<String, String> httpHeaders;

}
