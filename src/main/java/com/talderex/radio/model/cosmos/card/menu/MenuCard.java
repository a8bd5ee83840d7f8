/*
 * Gson model that pairs an id with a MenuCardData payload under the key data.
 */
package com.talderex.radio.model.cosmos.card.menu;

import com.google.gson.annotations.Expose;

public class MenuCard {
    @Expose
    public String id;
    @Expose
    public MenuCardData data;
}
