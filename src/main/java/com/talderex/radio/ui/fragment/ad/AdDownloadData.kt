/*
 * Bundles a finished ad download with its APK file, which may be null, and its notification id.
 */
package com.talderex.radio.ui.fragment.ad

import java.io.File

data class AdDownloadData(
    var prevApkFile: File? = null,
    var downloadInfo: DownloadInfo,
    var notifiId: Int
)
