/*
 * Reacts to AdDownloadManager callbacks by updating a notification per download. Status changes
 * pick a path by state code: the failure, cancel and success states each show a toast, and success
 * also completes the notification and may install the APK. States 0 and 1 set up the notification.
 */
package com.talderex.radio.ui.fragment.ad

import com.talderex.frodo.utils.AppContext
import com.talderex.radio.R
import com.talderex.radio.utils.Toaster
import java.io.File

class AdDownloadInstallListener : AdDownloadManager.AdDownloadListener {
    override fun onAdDownloadProgressChanged(downloadInfo: DownloadInfo?) {
        // Null download info is ignored.
        if (downloadInfo == null) return
        val context = AppContext.getApp()
        updateDownload(context, getNotifiId(downloadInfo), downloadInfo)
    }

    override fun onAdDownloadStatusChanged(
        downloadInfo: DownloadInfo?,
        apkFile: File?,
        errorMessage: String?
    ) {
        if (downloadInfo == null) return
        val context = AppContext.getApp()
        if (downloadInfo.state == 3) {
            Toaster.show(context.resources.getString(R.string.feed_ad_download_failed))
            failedDownload(
                context,
                getNotifiId(downloadInfo),
                downloadInfo
            )
        } else if (downloadInfo.state == 2) {
            Toaster.show(context.resources.getString(R.string.feed_ad_download_cancel_success))
            cancelDownload(
                context,
                getNotifiId(downloadInfo),
                downloadInfo
            )
        } else if (downloadInfo.state == 4) {
            Toaster.show(context.resources.getString(R.string.feed_ad_download_success))
            val downloadData =
                AdDownloadData(apkFile, downloadInfo, getNotifiId(downloadInfo))
            completeDownload(context, downloadData)

            // Installation runs only when requestInstallApk returns true.
            if (downloadData.let { AdDownloadManager.requestInstallApk(context, downloadData) }) {
                AdDownloadManager.installApk(context, downloadData)
            }
        } else if (downloadInfo.state == 1 || downloadInfo.state == 0) {
            initDownload(context, getNotifiId(downloadInfo), downloadInfo)
        }
    }

    /**
     * The id is the download URL's hashCode, so progress and status updates for the same URL reach
     * the same notification. Null info or a null URL gives 0.
     */
    private fun getNotifiId(downloadInfo: DownloadInfo?): Int {
        return if (downloadInfo != null && downloadInfo.downloadUrl != null) downloadInfo.downloadUrl.hashCode() else 0
    }

}
