/*
 * Menu card payload whose source is a nested object, not a string.
 */
package com.talderex.radio.model.cosmos.card.menu;

import com.google.gson.annotations.Expose;

public class MenuCardData {
    @Expose
    public String type;
    @Expose
    public MenuCardDataSource source;
}
