/*
 * Holds one share row's label text and icon drawable id.
 */
package com.talderex.radio.ui.share;

public class ShareItemData {
    public String title;
    public int icon;
    public int shareId;
}
