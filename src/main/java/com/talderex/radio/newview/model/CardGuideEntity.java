/*
 * Holds a single integer coverId and nothing else.
 */
package com.talderex.radio.newview.model;

public class CardGuideEntity {
    public int coverId;
}
