/*
 * Parses the meta-data value through BigDecimal into a Long, or zero when empty.
 */
package com.tencent.tme.platform.inject.contracts

import android.content.Context

class ManifestArgLongDelegate(context: () -> Context) :
    ManifestArgNumberDelegate<Long>(context, 0L, { it.toBigDecimal().toLong() })
