package com.tencent.blackkey.backend.update

/**
 * How UpdateManager shows the download of a new version.
 */
interface UpdateView {
    fun onDownloadStart()

    fun onDownloadProgress(progress: Int)

    fun onDownloadComplete()

    fun showError(message: String)

    fun onDownloadCancelled()
}
