/*
 * Plain holder of a creator's id, picture, name and url strings.
 */
package com.talderex.radio.newview.model;

public class CreatorEntity {
    public String id;
    public String picture;
    public String name;
    public String url;
}
