/*
 * Holder with one public string field, r.
 */
package com.talderex.radio.newview.model;

public class UnCollectEntity {
    public String r;
}
