package com.tencent.blackkey.backend.frameworks.download

import android.net.Uri

/**
 * Where a download comes from and the file it goes to, relative to the download storage.
 */
class DownloadRequest(val path: String, val uri: Uri, val extras: Map<String, String>? = null)
