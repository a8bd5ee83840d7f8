package com.tencent.blackkey.backend.frameworks.media.extra

import com.google.gson.annotations.SerializedName
import com.tencent.blackkey.backend.frameworks.statistics.path.ExtraInfo
import com.tencent.blackkey.backend.frameworks.statistics.path.PortalSource
import kotlinx.android.parcel.Parcelize

@Parcelize
open class MainExtraInfo(
        @SerializedName("portalsource")
        private var portalSource: PortalSource? = null
) : ExtraInfo() {
    /**
     * Merging from any other ExtraInfo type is a no-op.
     */
    override fun merge(info: ExtraInfo) {
        if (info !is MainExtraInfo) {
            return
        }
        // A null portalSource in the incoming info keeps the current value instead of clearing it.
        info.portalSource?.let { portalSource = it }
    }
}
