/*
 * Mutable holder for one guide-selected artist: avatar bitmap and URL, name, id and channel.
 */
package com.talderex.radio.ui.fragment.guide;

import android.graphics.Bitmap;

public class GuideUserSelectedArtist {
    public Bitmap bitmap;
    public String id;
    public String avatar;
    public String artistName;
    public String channel;
}
