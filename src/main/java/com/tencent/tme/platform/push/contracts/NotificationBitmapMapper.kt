/*
 * RxJava mapping step that wraps each emitted Bitmap in an Optional, so downstream code receives
 * the Optional type.
 */
package com.tencent.tme.platform.push.contracts

import android.graphics.Bitmap

import com.tencent.blackkey.utils.Optional

import io.reactivex.functions.Function

internal object NotificationBitmapMapper : Function<Bitmap, Optional<Bitmap>> {
    override fun apply(bitmap: Bitmap): Optional<Bitmap> {
        return Optional(bitmap)
    }
}
