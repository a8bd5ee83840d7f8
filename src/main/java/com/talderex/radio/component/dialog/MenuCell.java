/*
 * A plain holder that pairs a menu action id with the string and drawable resource ids used to
 * show it.
 */
package com.talderex.radio.component.dialog;

public class MenuCell {
    public int id;
    public int titleResourceId;
    public int drawableResourceId;

    public MenuCell(int id, int titleResourceId, int drawableResourceId) {
        this.id = id;
        this.titleResourceId = titleResourceId;
        this.drawableResourceId = drawableResourceId;
    }
}
