/*
 * Display style read from JSON: display text, an integer layout type, and background colour and
 * image strings, each mapped from a snake-case key.
 */
package com.talderex.radio.newview.model;

import com.google.gson.annotations.SerializedName;

public class StyleEntity {
    @SerializedName("display_text")
    public String displayText;

    @SerializedName("layout_type")
    public int layoutType;

    @SerializedName("bg_color")
    public String bgColor;

    @SerializedName("bg_image")
    public String bgImage;
}
