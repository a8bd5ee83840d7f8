/*
 * Empty-state descriptor with an image resource, a tip and an action string.
 */
package com.talderex.radio.newview.model;

public class EmptyEntity {
    public int imgRes;
    public String tip = "";
    public String action = "";

    /**
     * The constructor sets only imgRes and tip, so action keeps its "" default while a null tip
     * argument replaces the "" default for tip.
     */
    public EmptyEntity(int imgRes, String tip) {
        this.imgRes = imgRes;
        this.tip = tip;
    }
}
