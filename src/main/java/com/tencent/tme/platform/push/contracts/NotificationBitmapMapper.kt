package com.tencent.tme.platform.push.contracts

import android.graphics.Bitmap

import com.tencent.blackkey.util.Optional

import h.b.l0.i_2

internal object NotificationBitmapMapper : i_2<Bitmap, Optional<Bitmap>> {
    /**
     * Every bitmap passed in comes out wrapped in an Optional.
     */
    override fun apply(bitmap: Bitmap): Optional<Bitmap> {
        return Optional(bitmap)
    }
}
