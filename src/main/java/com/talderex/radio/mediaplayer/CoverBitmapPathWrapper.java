/*
 * Pairs a cover image's URI with its loaded bitmap in one mutable holder.
 */
package com.talderex.radio.mediaplayer;

import android.graphics.Bitmap;
import android.net.Uri;

public class CoverBitmapPathWrapper {
  public Uri uri;
  public Bitmap bitmap;
}
