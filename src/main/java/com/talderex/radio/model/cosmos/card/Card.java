/*
 * Gson model with an id, a CardData payload and a fixed ID string.
 */
package com.talderex.radio.model.cosmos.card;

import com.google.gson.annotations.Expose;

public class Card {

    public static final String ID = "show-card";

    @Expose
    public String id;
    @Expose
    public CardData data;
}
