/* Stand-in for the Bosch mySPIN keyboard library (proprietary, not served): one key of a keyboard view. */
package com.bosch.myspin.keyboardlib.uielements;

import android.graphics.Rect;

public class MySpinKeyboardButton {
    private String text;
    private final Rect position = new Rect();
    private boolean enabled = true;
    private boolean visible = true;
    private boolean highlighted;

    public MySpinKeyboardButton(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Rect getPosition() {
        return position;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
