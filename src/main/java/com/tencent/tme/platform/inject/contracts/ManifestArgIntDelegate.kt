/*
 * Parses through BigDecimal and truncates to Int, so "3.7" yields 3.
 */
package com.tencent.tme.platform.inject.contracts

import android.content.Context

class ManifestArgIntDelegate(context: () -> Context) :
    ManifestArgNumberDelegate<Int>(context, 0, { it.toBigDecimal().toInt() })
