/*
 * Parses the meta-data value through BigDecimal into a Float, or zero when empty.
 */
package com.tencent.tme.platform.inject.contracts

import android.content.Context

class ManifestArgFloatDelegate(context: () -> Context) :
    ManifestArgNumberDelegate<Float>(context, 0f, { it.toBigDecimal().toFloat() })
