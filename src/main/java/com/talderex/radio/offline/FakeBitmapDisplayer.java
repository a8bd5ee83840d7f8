package com.talderex.radio.offline;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Returns the bitmap without setting it on imageAware, so nothing is displayed.
 */
public final class FakeBitmapDisplayer implements BitmapDisplayer {

	@Override
	public Bitmap display(Bitmap bitmap, ImageAware imageAware,
			LoadedFrom loadedFrom) {
		return bitmap;
	}

}
