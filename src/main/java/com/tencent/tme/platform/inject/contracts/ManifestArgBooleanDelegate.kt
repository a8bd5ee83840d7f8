/*
 * Reads the meta-data value as true only for "true", "True" or "1".
 */
package com.tencent.tme.platform.inject.contracts

import android.content.Context

class ManifestArgBooleanDelegate(context: () -> Context) :
    ManifestArgDelegate<Boolean>(context, { it == "true" || it == "True" || it == "1" })
