/*
 * Nested source object of MenuCardData, holding its own id and type.
 */
package com.talderex.radio.model.cosmos.card.menu;

import com.google.gson.annotations.Expose;

public class MenuCardDataSource {
    @Expose
    public String id;
    @Expose
    public String type;
}
