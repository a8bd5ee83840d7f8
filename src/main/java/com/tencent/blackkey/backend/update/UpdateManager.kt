/*
 * Checks a remote service for an app update, decides whether and how to prompt the user, downloads
 * the offered APK, checks its MD5 and hands it to the system installer. checkUpdate sends the
 * request and pushes each result into a BehaviorSubject that updateInfo exposes.
 * internalCheckAndNotify maps the server's strategy to onPromoteUpdate, which shows a dialog at
 * once for manual checks or caches the result for a later popup for automatic ones. Download
 * progress is shared through status, downloadId and downloadSaveFile between startDownload, the
 * notification receiver and cancelUpdate. onCreate must run first, because it sets the preferences
 * and view that later calls read.
 */
package com.tencent.blackkey.backend.update

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.talderex.radio.R
import com.google.gson.annotations.SerializedName
import com.tencent.blackkey.utils.AsyncRunner
import com.tencent.blackkey.app.PopupManager
import com.tencent.blackkey.app.PopupType
import com.tencent.blackkey.app.skin.SkinColor
import com.tencent.blackkey.backend.adapters.gson.GsonEntity
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.downloadservice.DownloadService
import com.tencent.blackkey.backend.frameworks.network.NetErrorHook
import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import com.tencent.blackkey.common.frameworks.moduler.ICleanable
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.DirectoryUtils
import com.tencent.blackkey.common.utils.ExceptionUtils
import com.tencent.blackkey.common.utils.FileUtils
import com.tencent.blackkey.common.utils.IoUtils
import com.tencent.blackkey.common.utils.PathUtils
import com.tencent.blackkey.common.utils.delegates.NotifyDelegates
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.frontend.widget.Toaster
import com.tencent.qqmusic.foundation.base.util.MD5
import com.tencent.qqmusic.qzdownloader.downloader.DownloadResult
import com.tencent.qqmusic.qzdownloader.downloader.Downloader
import com.tencent.qqmusiccommon.cgi.request.JsonRequest
import com.tencent.qqmusiccommon.cgi.request.MusicRequestFactory
import com.tencent.qqmusiccommon.cgi.response.CgiResponse
import com.tencent.qqmusiccommon.cgi.response.callback.ResponseCallback
import com.tencent.qqmusicplayerprocess.network.MusicRequestSender
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Registered as a manager with the runtime, so onCreate and onDestroy bracket its life, and as a
 * cleanable so the update directory can be measured and wiped.
 */
class UpdateManager : IManager, ICleanable {
    /**
     * Filled by Gson from the query response through the SerializedName keys, and read-only to
     * other code through the private setters.
     */
    @GsonEntity
    class UpdateInfo {
        @SerializedName("title")
        lateinit var title: String
            private set

        @SerializedName("content")
        lateinit var content: String
            private set

        @SerializedName("packageUrl")
        lateinit var url: String
            private set

        @SerializedName("packageMd5")
        lateinit var md5: String
            private set

        @SerializedName("version")
        var versionNumber: Long = 0
            private set

        @SerializedName("strategy")
        lateinit var action: UpdateStrategy
            private set

        /**
         * Called from checkUpdate before the result is published. For example, strategy Promote
         * with an empty packageUrl throws, so the Single fails and no prompt is shown. Strategy
         * None passes even with an empty URL.
         */
        fun checkValid() {
            if (action != UpdateStrategy.None && url.isEmpty()) {
                throw RuntimeException("下载链接为空")
            }
        }

        /**
         * Two infos are equal only when all six fields match. A non-UpdateInfo or null argument
         * gives false through the safe cast.
         */
        override fun equals(other: Any?): Boolean {
            return if (this === other)
                true
            else (other as? UpdateInfo)?.let {
                title == it.title && content == it.content &&
                        url == it.url && md5 == it.md5 && versionNumber == it.versionNumber && action == it.action
            } ?: false
        }

        /**
         * Combines the same six fields that equals compares, using the usual multiply-by-31 chain,
         * so equal infos hash alike.
         */
        override fun hashCode(): Int {
            return ((((title.hashCode() * 31 + content.hashCode()) * 31 + url.hashCode()) * 31 + md5.hashCode()) * 31 + versionNumber.hashCode()) * 31 + action.hashCode()
        }

        override fun toString(): String {
            return "UpdateInfo(title=$title, content=$content, url=$url, md5=$md5, versionNumber=$versionNumber, action=$action)"
        }
    }

    /**
     * Gson maps the server's string codes to these constants, so "2" becomes Force. In
     * internalCheckAndNotify, Promote, Force and PromoteWeak prompt on every check, while Manual
     * and Silent prompt only when the user started the check.
     */
    enum class UpdateStrategy {
        @SerializedName("0") None,
        @SerializedName("1") Promote,
        @SerializedName("2") Force,
        @SerializedName("3") Manual,
        @SerializedName("4") PromoteWeak,
        @SerializedName("5") Silent
    }

    /**
     * Holds the subscription of the latest checkUpdate call. It is set in doOnSubscribe and is not
     * reset to null in this class. After the first check it stays non-null, which makes
     * updateInfo(false) reuse the publisher.
     */
    private var checking: Disposable? by NotifyDelegates.create()

    /**
     * The pending delayed auto-check. Both autoCheck and checkThenNotify dispose it, so at most
     * one timer is alive and a manual check cancels a queued automatic one.
     */
    private var scheduledChecking: Disposable? = null

    /**
     * Must run before any other call, since sp and mView are lateinit and most methods read them.
     * The preferences file is private and named after TAG.
     */
    override fun onCreate(context: RuntimeContext) {
        this.context = context
        sp = (context as DoubanFMContext).getSharedPreferences(TAG, Context.MODE_PRIVATE)
        mView = UpdateViewImpl(context)

        // The broadcast for a download notification tap is routed to onNotificationClicked through
        // receiver.
        context.registerReceiver(receiver, IntentFilter(ACTION_DOWNLOAD_NOTIFICATION_CLICK))

        // On the first start after an upgrade, the whole update directory is deleted, which
        // removes APKs downloaded for the version now installed.
        if (context.appStartUpInfo.isFirstUpgrade) {
            File(getUpdateWorkDir()).deleteRecursively()
        }
    }

    override fun onDestroy(context: RuntimeContext) {
        (context as DoubanFMContext).unregisterReceiver(receiver)
        // Stops any running check and aborts an active download after the receiver is removed.
        cancelUpdate()
    }

    // 缓存上次服务器已有更新，延迟到合适时机弹出
    private var cacheUpdateInfo: UpdateInfo? = null

    /**
     * The callbacks stay with the caller. onConfirm runs on the update button, onIgnore on close
     * only while the no-more-remind box is ticked, and onDismiss on any dismissal, including the
     * two buttons.
     */
    private fun showUpdatePromotion(
        info: UpdateInfo,
        onConfirm: () -> Unit,
        onIgnore: () -> Unit,
        onDismiss: () -> Unit,
        manually: Boolean
    ) {
        // The whole body is posted to the UI thread, so callers on any thread return before the
        // dialog exists and before cacheUpdateInfo changes.
        AsyncRunner.runOnUiThread {
            val hasActivity = BaseContext.get().topActivityOwner.activity == null
            L.debug(TAG, "showUpdatePromotion BaseContext.get().topActivityOwner.activity == null ? $hasActivity")

            // Automatic checks do not open a dialog here. They store the info and ask PopupManager
            // to show the UPGRADE popup, which is expected to come back through
            // showCacheUpdateInfo. Returning early leaves the cache filled.
            if (!manually) {
                cacheUpdateInfo = info
                PopupManager.instance.show(PopupType.UPGRADE)
                return@runOnUiThread
            }

            // With no foreground activity the let block is skipped and no dialog appears, but the
            // cache below is still cleared.
            val context = BaseContext.get().topActivityOwner.activity
            context?.let {
                val dialog = Dialog(it)
                dialog.setContentView(R.layout.update_dialog)

                val background = dialog.findViewById<View>(R.id.root_layout).background
                background.colorFilter = PorterDuffColorFilter(
                    SkinColor.getColor(R.color.skin_floor_color),
                    PorterDuff.Mode.SRC_ATOP
                )

                val tvTitle = dialog.findViewById<TextView>(R.id.tv_update_title).apply {
                    setTextColor(SkinColor.getColor(R.color.skin_text_main_color))
                }
                val tvContent = dialog.findViewById<TextView>(R.id.tv_update_content).apply {
                    setTextColor(SkinColor.getColor(R.color.skin_text_main_color))
                }
                val tvClose = dialog.findViewById<TextView>(R.id.tv_close).apply {
                    setTextColor(SkinColor.getColor(R.color.skin_text_sub_color))
                }
                val tvFeedback = dialog.findViewById<TextView>(R.id.tv_update).apply {
                    setTextColor(SkinColor.getColor(R.color.skin_text_main_color))
                }
                val llNoMoreRemind = dialog.findViewById<LinearLayout>(R.id.ll_no_more_remind)
                val ivSelect = dialog.findViewById<ImageView>(R.id.iv_select).apply {
                    setColorFilter(SkinColor.getColor(R.color.skin_text_sub_color))
                }
                dialog.findViewById<TextView>(R.id.iv_select_text).setTextColor(SkinColor.getColor(R.color.skin_text_sub_color))
                dialog.findViewById<View>(R.id.divider_up).setBackgroundColor(SkinColor.getColor(R.color.skin_divider_color))
                dialog.findViewById<View>(R.id.divider_down).setBackgroundColor(SkinColor.getColor(R.color.skin_divider_color))

                tvTitle.text = info.title
                tvContent.text = info.content

                tvFeedback.setOnClickListener {
                    onConfirm()
                    dialog.dismiss()
                }

                // The row only toggles the tick. The ignore choice is read later, when close is
                // pressed.
                llNoMoreRemind.setOnClickListener {
                    ivSelect.isSelected = !ivSelect.isSelected
                }

                // Closing with the box ticked runs onIgnore, which stores this version number so
                // later automatic checks skip it.
                tvClose.setOnClickListener {
                    if (ivSelect.isSelected) {
                        onIgnore()
                    }
                    dialog.dismiss()
                }

                tvContent.movementMethod = ScrollingMovementMethod.getInstance()

                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog.setOnDismissListener { onDismiss() }
                dialog.show()
            }

            // Reached only on the manual path, so the cached info is used at most once, whether or
            // not a dialog was shown.
            cacheUpdateInfo = null
        }
    }

    /**
     * Returns true when an automatic prompt was already recorded today. Both day-of-year and year
     * must match the stored time. For example, a time stored on day 100 blocks checks for the rest
     * of day 100 in the same year, and day 101 passes.
     */
    private fun isForbidAutoCheckUpdate(): Boolean {
        val isFirstUpgrade = DoubanFMContext.get().appStartUpInfo.isFirstUpgrade
        L.debug(TAG, "isForbidAutoCheckUpdate isFirstUpgrade = $isFirstUpgrade")

        // The first start after an upgrade always allows a check, ignoring the stored time.
        if (isFirstUpgrade) {
            return false
        }

        // With no stored time the default 0 is the epoch, whose year never equals the current one,
        // so the check is allowed.
        val lastAutoCheckTime = Calendar.getInstance().apply { timeInMillis = sp.getLong(SP_AUTO_CHECK_TIME, 0) }
        val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR).also { L.debug(TAG, "today = $it") }
        val lastAutoCheckDay = lastAutoCheckTime.get(Calendar.DAY_OF_YEAR).also { L.debug(TAG, "lastAutoCheckDay = $it") }

        if (today == lastAutoCheckDay && Calendar.getInstance().get(Calendar.YEAR) == lastAutoCheckTime.get(Calendar.YEAR)) {
            L.debug(TAG, "autoCheck ignore")
            return true
        }

        return false
    }

    /**
     * Runs a non-manual check five seconds after being called, unless today's prompt was already
     * recorded. Results are only logged. Any prompt comes from internalCheckAndNotify.
     */
    fun autoCheck() {
        if (isForbidAutoCheckUpdate()) {
            return
        }

        L.debug(TAG, "autoCheck call")
        // A repeated call replaces the earlier timer rather than stacking a second check.
        scheduledChecking?.dispose()

        scheduledChecking = Single.timer(5, TimeUnit.SECONDS).flatMap {
            internalCheckAndNotify(false)
        }.subscribe({ updateInfo ->
            L.debug(TAG, "autoCheck updateInfo = $updateInfo")

        }, { e ->
            L.error(TAG, "autoCheck error it", e)
        })
    }

    /**
     * The returned Single is cold. Nothing is requested until the caller subscribes, but the
     * queued auto-check is cancelled at once.
     */
    fun checkThenNotify(): Single<UpdateInfo> {
        scheduledChecking?.dispose()
        return internalCheckAndNotify(true)
    }

    /**
     * Synchronized on the manager, like the publisher swap and the checking assignment in
     * checkUpdate. A new request starts when the caller asks for it or when no check has ever
     * subscribed. Otherwise the subject replays its latest info or waits for the next one.
     */
    @Synchronized
    fun updateInfo(startNow: Boolean): Observable<UpdateInfo> {
        return when {
            startNow || checking == null ->
                checkUpdate().flatMapObservable { publisher }
            else -> publisher
        }
    }

    /**
     * Replays the last published info to new subscribers. After an error it is terminated and
     * replaced in checkUpdate, so a subject is never reused after it fails.
     */
    private var publisher: BehaviorSubject<UpdateInfo> = BehaviorSubject.create<UpdateInfo>()

    /**
     * Each subscription sends one QueryUpgrade request. The steps run in order: network errors are
     * reported, the result is checked and published, failures reach the publisher, and the
     * subscription is stored in checking.
     */
    private fun checkUpdate(): Single<UpdateInfo> {
        val requestData = MusicRequestFactory.create(
            "fm.mooUpgrade.MooUpgradeSvr",
            "QueryUpgrade",
            JsonRequest()
        ).buildRequest()

        return Single.create(object : SingleOnSubscribe<UpdateInfo> {
            // Stays -1 until send returns an id, so a cancel that arrives before sending does not
            // cancel an unknown request.
            var requestId = -1

            override fun subscribe(emitter: SingleEmitter<UpdateInfo>) {
                emitter.setCancellable {
                    if (requestId != -1) {
                        MusicRequestSender.cancel(requestId)
                    }
                }

                requestId = MusicRequestFactory.send(requestData, object : ResponseCallback<UpdateInfo>(UpdateInfo::class.java) {
                    override fun onSuccess(data: UpdateInfo) {
                        emitter.onSuccess(data)
                    }

                    // Codes that NetworkCodes treats as network failures become NetworkError. All
                    // others are wrapped as CgiResponse with the raw code.
                    override fun onError(code: Int) {
                        if (NetworkCodes.isNetworkError(code)) {
                            emitter.onError(NetworkError())
                        } else {
                            emitter.onError(CgiResponse(null, code))
                        }
                    }
                })
            }
        }).doOnError {
            // Sits before the validity check, so only request failures reach NetErrorHook and a
            // checkValid exception does not.
            NetErrorHook.onNetError(it)
        }.doOnSuccess {
            // If checkValid throws, onNext is skipped and the Single fails, which triggers the
            // publisher reset below.
            it.checkValid()
            publisher.onNext(it)

        }.doOnError {
            // The failed subject passes the error to its current subscribers and is then swapped
            // for a fresh one, so later updateInfo callers start clean.
            synchronized(this@UpdateManager) {
                publisher.onError(it)
                publisher = BehaviorSubject.create<UpdateInfo>()
            }

        }.doOnSubscribe {
            synchronized(this@UpdateManager) {
                checking = it
            }
        }
    }

    /**
     * Switches to the main thread before choosing a prompt. startManually decides whether Manual
     * and Silent prompt, whether the ignored version is respected, and whether the user sees a
     * failure toast.
     */
    private fun internalCheckAndNotify(startManually: Boolean): Single<UpdateInfo> {
        return checkUpdate().observeOn(AndroidSchedulers.mainThread()).doOnSuccess {
            when (it.action) {
                UpdateStrategy.None -> {
                }
                UpdateStrategy.Promote, UpdateStrategy.Force, UpdateStrategy.PromoteWeak -> {
                    onPromoteUpdate(it, startManually)
                }
                UpdateStrategy.Manual -> if (startManually) {
                    onPromoteUpdate(it, startManually)
                }
                UpdateStrategy.Silent -> if (startManually) {
                    onPromoteUpdate(it, startManually)
                }
            }

        }.doOnError {
            // Automatic failures are only logged. Only a user-started check shows the toast.
            if (startManually) Toaster.show("检查更新失败，请稍后再试")
            L.error(TAG, "internalCheckAndNotify", it)
        }
    }

    /**
     * Called when the upgrade popup comes up. It shows the cached info as a manual dialog and
     * records today's check time. When nothing is cached, it does nothing, so dismiss is not
     * invoked.
     */
    fun showCacheUpdateInfo(dismiss: () -> Unit) {
        L.debug(TAG, "showCacheUpdateInfo call cacheUpdateInfo == null ? ${cacheUpdateInfo == null}")

        cacheUpdateInfo?.let {
            showUpdatePromotion(
                info = it,
                onConfirm = {
                    Toaster.show("开始下载更新")
                    startDownload(it)
                },
                onIgnore = {
                    sp.edit().putLong(SP_IGNORE_UPDATE_VERSION_CODE, it.versionNumber).apply()
                },
                onDismiss = {
                    dismiss()
                },
                manually = true
            )

            // Runs right after the dialog is posted, not after the user answers, so any cached
            // prompt counts as today's automatic prompt.
            sp.edit().putLong(SP_AUTO_CHECK_TIME, System.currentTimeMillis()).apply()
        }
    }

    /**
     * Silently skips an automatic prompt for a version the user chose to ignore, and every prompt
     * for a version not newer than the installed one.
     */
    private fun onPromoteUpdate(info: UpdateInfo, manually: Boolean) {
        val ignoreUpdateVersionCode = sp.getLong(SP_IGNORE_UPDATE_VERSION_CODE, 0)
        L.debug(TAG, "onPromoteUpdate manually = $manually ignoreUpdateVersionCode = $ignoreUpdateVersionCode")

        // A manual check overrides the ignore choice, so the user can still take a version they
        // once declined.
        if (!manually && ignoreUpdateVersionCode == info.versionNumber) {
            return
        }

        val currentVersionNumber = DoubanFMContext.get().env.versionNumber
        L.debug(TAG, "onPromoteUpdate currentVersionNumber = $currentVersionNumber")

        // For example, installed 120 and offered 121 prompts, but offered 120 or lower returns
        // here.
        if (currentVersionNumber >= info.versionNumber) {
            return
        }

        showUpdatePromotion(
            info = info,
            onConfirm = {
                Toaster.show("开始下载更新")
                startDownload(info)
            },
            onIgnore = {
                sp.edit().putLong(SP_IGNORE_UPDATE_VERSION_CODE, info.versionNumber).apply()
            },
            onDismiss = {},
            manually = manually
        )

        // Recording the time only on the automatic path is what makes isForbidAutoCheckUpdate
        // block further automatic checks for the rest of the day.
        if (!manually) {
            sp.edit().putLong(SP_AUTO_CHECK_TIME, System.currentTimeMillis()).apply()
        }
    }

    /**
     * Read by onNotificationClicked to choose between installing, retrying or ignoring a tap.
     */
    private enum class DownloadStatus {
        Idle,
        Downloading,
        Downloaded,
        DownloadFailed,
    }

    private fun startDownload(info: UpdateInfo) {
        // The APK is named after the version number, for example 121.apk inside the update
        // directory.
        val file = File(PathUtils.join(getUpdateWorkDir(), "${info.versionNumber}.apk"))
        try {
            FileUtils.prepareFile(file)
        } catch (e: Exception) {
            // If the target file cannot be prepared, no download starts. The dialog's retry button
            // calls startDownload again with the same info.
            AsyncRunner.runOnUiThread {
                BaseContext.get().topActivityOwner.activity?.let {
                    MaterialDialog(it)
                        .title(text = "更新失败")
                        .message(text = "无法创建下载文件，请手动删除以下文件后重试更新：\n$file")
                        .positiveButton(text = "重试")
                        .negativeButton(text = "关闭")
                        .positiveButton(click = {
                            startDownload(info)
                        })
                        .show()
                }
            }
            return
        }

        BaseContext.get().getManager(DownloadService::class.java).let {
            val id = it.download(info.url, file.absolutePath, object : Downloader.DownloadListener {
                // Starts at -1 so the first progress report, even 0%, always reaches the view.
                private var lastProgress: Int = -1

                override fun onDownloadProgress(url: String?, totalSize: Long, downloadedSize: Long, extra: Long) {
                    // Sends only whole-percent changes. For example, 512 of 2048 bytes gives 25,
                    // and further reports inside that percent are dropped.
                    val progress = (downloadedSize * 100 / totalSize).toInt()
                    if (progress != lastProgress) {
                        lastProgress = progress
                        mView.onDownloadProgress(progress)
                    }
                }

                override fun onDownloadSucceed(url: String?, result: DownloadResult) {
                    // 有 md5 时校验下载文件
                    if (!TextUtils.isEmpty(info.md5)) {
                        // The stream is read fully to an MD5 hex string and compared without
                        // regard to case. An empty digest, which md5Of returns on a read error,
                        // counts as a mismatch.
                        val matched = try {
                            BufferedInputStream(FileInputStream(file), 8192).use {
                                val md5 = md5Of(it)
                                val matched = md5.isNotEmpty() && info.md5.equals(md5, true)
                                if (!matched) {
                                    L.warn(TAG, "[onDownloadSucceed] md5 not match. expected: ${info.md5}, actual: $md5")
                                    status = DownloadStatus.DownloadFailed
                                    mView.showError("下载的文件不正确，点击重试")
                                }
                                matched
                            }
                        } catch (e: Exception) {
                            L.error(TAG, "[onDownloadSucceed] exception", e)
                            status = DownloadStatus.DownloadFailed
                            mView.showError("下载的文件异常，点击重试")
                            // A failed check leaves status DownloadFailed, so a later notification
                            // tap fetches the info again and restarts the download.
                            return
                        }

                        if (!matched) {
                            return
                        }
                    }

                    // Stored so a later notification tap can start the install again without
                    // downloading.
                    downloadSaveFile = file
                    status = DownloadStatus.Downloaded
                    mView.onDownloadComplete()

                    // When the installer starts, cancelUpdate resets downloadId and sets status to
                    // Idle. If it does not start, status stays Downloaded for a later tap.
                    if (startInstall(file)) {
                        cancelUpdate()
                    }
                }

                override fun onDownloadFailed(url: String?, result: DownloadResult?) {
                    status = DownloadStatus.DownloadFailed
                    mView.showError("下载失败，点击重试")
                }
            })

            // A negative id means the download service refused the task. The state becomes
            // DownloadFailed without an error on the view.
            if (id >= 0) {
                downloadId = id
                status = DownloadStatus.Downloading
                mView.onDownloadStart()

            } else {
                status = DownloadStatus.DownloadFailed
            }
        }
    }

    /**
     * Returns true only when the installer activity was started. Every failure is reported by a
     * toast and returns false.
     */
    private fun startInstall(file: File): Boolean {
        // Falls back to the root context when no activity is in front, which is why
        // FLAG_ACTIVITY_NEW_TASK is set below.
        val context = BaseContext.get().topActivityOwner.activity ?: DoubanFMContext.get().rootContext

        val uri = try {
            // From Android N onward, file URIs may not be passed to other apps, so a content URI
            // comes from the app's FileProvider, whose authority is the package name plus
            // ".fileprovider".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

            } else {
                Uri.fromFile(file)
            }
        } catch (e: Exception) {
            L.error(TAG, e, "startInstall failed to create uri. file: ${file.absolutePath}. exists: ${file.exists()}")
            Toaster.show("更新失败：文件路径异常")
            return false
        }

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // Lets the installer read the content URI and allows starting from a non-activity
            // context.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
        }

        try {
            context.startActivity(intent)
            return true
        } catch (e: ActivityNotFoundException) {
            Toaster.show("更新失败：无法调用系统的APK安装功能")
        } catch (e: Exception) {
            val cause = ExceptionUtils.getCause(e)
            Toaster.show("更新失败(${cause.localizedMessage})")
        }

        return false
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ACTION_DOWNLOAD_NOTIFICATION_CLICK -> onNotificationClicked()
            }
        }
    }

    /**
     * Downloaded installs the saved file again. DownloadFailed fetches fresh update info and
     * restarts the download with its first value. Idle and Downloading ignore the tap.
     */
    private fun onNotificationClicked() {
        when (status) {
            DownloadStatus.Downloaded -> {
                downloadSaveFile?.let {
                    if (startInstall(it)) {
                        cancelUpdate()
                    }
                } ?: Toaster.show("下载文件不存在，请重新更新")
            }
            // Passing true always sends a new request, so the retry uses the server's current URL
            // and MD5.
            DownloadStatus.DownloadFailed -> updateInfo(true).firstOrError().subscribe({
                startDownload(it)

            }, {
                mView.showError("下载失败，点击重试(${it.localizedMessage})")
            })
            else -> {
            }
        }
    }

    /**
     * Disposing the check cancels its request through setCancellable. Download state is reset only
     * while an id is held, so calling this with no download has no other effect.
     */
    fun cancelUpdate() {
        checking?.dispose()
        downloadId.takeIf { it != -1 }?.let {
            status = DownloadStatus.Idle
            BaseContext.get().getManager(DownloadService::class.java).abort(it)
            downloadId = -1

            mView.onDownloadCancelled()
        }
    }

    /**
     * Below Android N, the app's external files directory is used. From N on, internal files are
     * used, which FileProvider shares. If that lookup fails, the result falls back to internal
     * storage.
     */
    private fun getUpdateWorkDir(): String {
        val context = BaseContext.get().topActivityOwner.activity
                ?: DoubanFMContext.get().rootContext

        val updateRootPath =
                try {
                    when {Build.VERSION.SDK_INT < Build.VERSION_CODES.N -> {
                        L.info(TAG, "getUpdateWorkDir hit low by Android N SDK_INT = ${Build.VERSION.SDK_INT}")
                        context.getExternalFilesDir(null)!!.absolutePath
                    }
                        else -> context.filesDir.absolutePath
                    }
                } catch (ignore: Exception) {
                    context.filesDir.absolutePath
                }

        L.debug(TAG, "getUpdateWorkDir updateRootPath = $updateRootPath")

        // Every caller (onCreate, startDownload, cleanLocalCache, getLocalCacheSize) uses this
        // <root>/update path.
        return PathUtils.join(updateRootPath, "update")
    }

    /**
     * Aborts an active download before deleting the directory it writes into.
     */
    override fun cleanLocalCache() {
        if (downloadId >= 0) {
            BaseContext.get().getManager(DownloadService::class.java).abort(downloadId)
        }

        FileUtils.delete(File(getUpdateWorkDir()))
    }

    override fun getLocalCacheSize(): Long {
        return DirectoryUtils.getSize(File(getUpdateWorkDir()))
    }

    private lateinit var mView: UpdateView
    private var context: RuntimeContext? = null
    private lateinit var sp: SharedPreferences
    /**
     * -1 means no download is held. cancelUpdate tests for it and restores it after aborting.
     */
    private var downloadId = -1
    private var downloadSaveFile: File? = null

    /**
     * Changed only on the main thread, by startDownload, cancelUpdate and the download listener.
     */
    private var status: DownloadStatus = DownloadStatus.Idle

    companion object {
        private const val TAG = "UpdateManager"

        /**
         * Public so the notification that shows download progress can send this action, which
         * receiver handles.
         */
        const val ACTION_DOWNLOAD_NOTIFICATION_CLICK = "ACTION_DOWNLOAD_NOTIFICATION_CLICK"

        private const val SP_IGNORE_UPDATE_VERSION_CODE = "SP_IGNORE_UPDATE_VERSION_CODE"
        private const val SP_AUTO_CHECK_TIME = "SP_AUTO_CHECK_TIME"

        /**
         * Returns an empty string on any read or digest failure, and closes the stream in every
         * case.
         */
        private fun md5Of(ins: InputStream): String {
            var result: String

            try {
                val digest = MessageDigest.getInstance("MD5")
                val buffer = ByteArray(8192)
                var bytesRead: Int

                // Reads 8 KB at a time until read returns -1 at end of stream, adding only the
                // bytes actually read to the digest.
                do {
                    bytesRead = ins.read(buffer)
                    if (bytesRead > 0) {
                        digest.update(buffer, 0, bytesRead)
                    }
                } while (bytesRead > 0)

                result = MD5.convertByteArrayToHexString(digest.digest())
            } catch (e: Exception) {
                result = ""
            } finally {
                IoUtils.closeQuietly(ins)
            }

            return result
        }
    }
}
