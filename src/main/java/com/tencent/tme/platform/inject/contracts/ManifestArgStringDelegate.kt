/*
 * Returns the resolved meta-data string as it is, with no conversion.
 */
package com.tencent.tme.platform.inject.contracts

import android.content.Context

class ManifestArgStringDelegate(context: () -> Context) :
    ManifestArgDelegate<String>(context, { it })
