/*
 * Base for the numeric delegates: empty input yields the given default, and any other input goes
 * to the converter.
 */
package com.tencent.tme.platform.inject.contracts

import android.content.Context

open class ManifestArgNumberDelegate<T : Number>(
    context: () -> Context,
    number: T,
    converter: (String) -> T
) : ManifestArgDelegate<T>(context, { if (it.isEmpty()) number else converter(it) })
