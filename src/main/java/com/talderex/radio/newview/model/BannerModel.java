/*
 * Base banner data with cover, scheme, name and type; only type carries @Expose, which matters
 * when Gson is built to skip fields without it.
 */
package com.talderex.radio.newview.model;

import com.google.gson.annotations.Expose;

public class BannerModel {
    public String cover;
    public String scheme;
    public String name;
    @Expose
    public String type;
}
