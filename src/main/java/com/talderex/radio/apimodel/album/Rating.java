/*
 * Holds an album rating as count, value and max strings mapped by Gson; toString prints them in
 * count, max, value order.
 */
package com.talderex.radio.apimodel.album;

import com.google.gson.annotations.Expose;

public class Rating {
    @Expose
    public String count;
    @Expose
    public String value;
    @Expose
    public String max;

    @Override
    public String toString() {
        return "Rating{" +
                "count='" + count + '\'' +
                ", max='" + max + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
