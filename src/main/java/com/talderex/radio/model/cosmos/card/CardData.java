/*
 * Payload of Card whose source is a plain string, unlike MenuCardData's.
 */
package com.talderex.radio.model.cosmos.card;

import com.google.gson.annotations.Expose;

public class CardData {
    @Expose
    public String type;
    @Expose
    public String source;
}
