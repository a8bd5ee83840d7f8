/*
 * Runs the startup privacy flow. It shows a consent dialog built from a raw HTML template, stores
 * the acknowledgement in a private SharedPreferences file, and exposes permission, notification
 * and personalization state. onCreate must run before any other member, because it fills the
 * lateinit context and preferences that they all read. Two flags are cached in nullable fields,
 * read lazily from preferences, and then kept equal to the stored values because every write
 * updates both. When the user declines, the dialog's confirm action is parked in agreeNext so a
 * base-mode screen can run it later.
 */
package com.tencent.blackkey.backend.startup.step

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.text.HtmlCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.talderex.radio.R
import com.tencent.blackkey.core.system.permission.PermissionChecker
import com.tencent.blackkey.core.system.permission.PermissionRequest
import com.tencent.blackkey.backend.adapters.mmkv.MMKVManager
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.startup.StartupManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.frontend.usecase.webview.privacymode.PrivacyBaseModeActivity
import com.tencent.blackkey.frontend.usecase.webview.privacymode.PrivacyModeTracker
import com.tencent.blackkey.frontend.utils.ScreenUtils
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import com.tencent.tme.platform.push.contracts.IPushManagerConfig
import library.base.common.utils.privacy.PrivacyConsent
import lib.platform.system.app.pm.PackageManagerHelper

/**
 * Consent and permission flags live in the "PrivacyManager" preferences file, and the
 * personalization switch lives in MMKV storage.
 */
class PrivacyManager : IManager {
    companion object {
        private const val PRIVACY_URL = "https://musicapp.example/m/protocol.html?p_key=privacy" // 隐私政策
        private const val CHILDREN_PRIVACY_URL = "https://musicapp.example/m/protocol.html?p_key=child_privacy" // 儿童隐私保护协议
        private const val SERVICE_TERMS_URL = "https://musicapp.example/m/protocol.html?p_key=serviceLicenseProtocol" // 服务条款
        private const val THIRD_PARTY_INFO_SHARE = "https://musicapp.example/m/protocol.html?p_key=third_party" // 三方信息共享清单
        private const val BASE_MODE_ULR = "https://musicapp.example/m/protocol.html?p_key=basicModeProtocol" // 基础模式协议
        /**
         * Preference keys for the two persisted flags. Both read as false when the key is absent.
         */
        private const val KEY_privacyAcknowledged = "privacyAcknowledged"
        private const val KEY_hasShowPermissionRequest = "hasShowPermissionRequest"
        /**
         * Package names are tried in array order, and the first one that has a launch intent is
         * opened.
         */
        private val OPPO_SECURITY_PACKAGENAMES = arrayOf("com.coloros.safecenter", "com.oppo.safe",
                "com.coloros.phonemanager")
        private val VIVO_SECURITY_PACKAGENAMES = arrayOf("com.iqoo.secure")
    }

    private lateinit var context: DoubanFMContext

    private lateinit var sp: SharedPreferences

    /**
     * Null means the flag has not been read from preferences yet. After the first read it mirrors
     * the stored value.
     */
    private var hasPromote: Boolean? = null
    private var hasShowPermissionRequest: Boolean? = null
    /**
     * Set only by the decline handler to that dialog's confirm closure. Running it later dismisses
     * that dialog, stores consent and calls the original next.
     */
    var agreeNext: (() -> Unit)? = null

    private val hasPromoteSp
        get() = sp.getBoolean(KEY_privacyAcknowledged, false)

    private val hasShowPermissionRequestSp
        get() = sp.getBoolean(KEY_hasShowPermissionRequest, false)

    // 隐私合规之隐私协议
    fun checkOrShowPrivacyPromoteDialog(uiContext: Context,
                                        next: () -> Unit) {
        // The dialog appears only until consent is stored; once it is, next runs at once and nothing
        // is shown or tracked.
        val showPrivacyDialog = !hasPromote()
        // The same dialog is reused on the base-mode screen, so the host activity type decides how
        // both buttons behave.
        val isInPrivacyBaseMode = uiContext is PrivacyBaseModeActivity
        if (showPrivacyDialog) {
            // The startup manager is told before the template is read or the dialog is built.
            StartupManager.instance.onPrivacyDialogShow()
            // Each ${...} placeholder in the raw template is replaced with its protocol URL, and
            // use closes the resource stream even if reading fails.
            val content = uiContext.resources.openRawResource(R.raw.privacy).use {
                it.bufferedReader()
                        .readText()
                        .replace("\${privacy_url}", PRIVACY_URL)
                        .replace("\${children_privacy_url}", CHILDREN_PRIVACY_URL)
                        .replace("\${service_terms_url}", SERVICE_TERMS_URL)
                        .replace("\${third_party_info_share}", THIRD_PARTY_INFO_SHARE)
                        .replace("\${base_mode_url}", BASE_MODE_ULR)
            }
            val spanned = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY)
            val dialog = MaterialDialog(uiContext)
                    .customView(R.layout.alertdialog_privacy_policy, null, false, true, false, false)
                    .maxWidth(null, (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(50.0f)).toInt())
            dialog.requireViewById<TextView>(R.id.content).text = spanned
            // Without a link movement method, the anchors parsed from the HTML would show but not
            // respond to taps.
            dialog.requireViewById<TextView>(R.id.content)
                    .movementMethod = LinkMovementMethod.getInstance()
            // In base mode, confirming only closes the dialog and continues, and consent is not
            // stored. Outside base mode, consent is saved to memory, the preferences and
            // PrivacyConsent, and next runs even if tracking or dismiss throws.
            val confirm: () -> Unit = if (isInPrivacyBaseMode) {
                {
                    try {
                        PrivacyModeTracker.track("click", "1011250", isInPrivacyBaseMode)
                        dialog.dismiss()
                        next.invoke()
                    } catch (ex: Throwable) {
                    }
                }
            } else {
                {
                    try {
                        PrivacyModeTracker.track("click", "1011250")
                        dialog.dismiss()
                    } catch (ex: Throwable) {
                    }
                    // Consent is written to memory, then preferences, then PrivacyConsent, all
                    // before next runs. Code reached from next therefore already sees hasPromote()
                    // as true.
                    hasPromote = true
                    setHasPromoteSp(true)
                    PrivacyConsent.set(true)
                    next.invoke()
                }
            }
            dialog.requireViewById<Button>(R.id.confirm)
                    .setOnClickListener {
                        confirm.invoke()
                    }
            dialog.requireViewById<TextView>(R.id.cancel)
                    .setOnClickListener {
                        if (isInPrivacyBaseMode) {
                            try {
                                PrivacyModeTracker.track("click", "1011251", isInPrivacyBaseMode)
                                dialog.dismiss()
                            } catch (ex: Throwable) {
                            }
                        } else {
                            PrivacyModeTracker.track("click", "1011251")
                            // The confirm action is kept so it can run later. It still refers to
                            // this dialog and to next, and the dialog stays open because it never
                            // closes itself.
                            this@PrivacyManager.agreeNext = confirm
                            val intent = Intent(uiContext, PrivacyBaseModeActivity::class.java)
                            uiContext.startActivity(intent)
                        }
                    }
            // With auto-dismiss, back and outside touch all disabled, the dialog can close only
            // through the dismiss calls in the button handlers.
            dialog.noAutoDismiss()
                    .cancelable(false)
                    .cancelOnTouchOutside(false)
            // The exposure event is sent once per dialog shown, just before it appears.
            PrivacyModeTracker.track("exposure", "5009945", isInPrivacyBaseMode)
            dialog.show()
        } else {
            next.invoke()
        }
    }

    /**
     * Preferences are read only on the first call. Later calls return the cached field, which this
     * class updates together with the preferences whenever it writes.
     */
    fun hasPromote(): Boolean {
        if (hasPromote == null) {
            hasPromote = hasPromoteSp
        }
        return hasPromote ?: false
    }

    fun hasShowPermissionRequest(): Boolean {
        if (hasShowPermissionRequest == null) {
            hasShowPermissionRequest = hasShowPermissionRequestSp
        }
        return hasShowPermissionRequest ?: false
    }

    private fun markShowPermissionRequest() {
        hasShowPermissionRequest = true
        setHasShowPermissionRequestSp(true)
    }

    /**
     * Returns true if the request was already recorded or is recorded now. It returns false only
     * when no request was ever recorded and activity is null. onNext runs at most once across
     * installs, on the first call with a non-null activity.
     */
    fun checkRequestPermissionForStartup(activity: Activity?, onNext: (() -> Unit)?): Boolean {
        if (hasShowPermissionRequest()) {
            return true
        }
        if (activity == null) {
            return false
        }
        // The flag is stored before onNext runs, so a call made from inside onNext already returns
        // true without running onNext again.
        markShowPermissionRequest()
        onNext?.invoke()
        return true
    }

    /**
     * The switch is stored inverted, as a deny flag: "0" means personalized recommendation is
     * allowed.
     */
    fun enablePersonalSwitch() {
        BaseContext.instance()
                .getManager(MMKVManager::class.java)
                .writeData("denyPersonalizedRecommendation", "0")
    }

    fun disablePersonalSwitch() {
        BaseContext.instance()
                .getManager(MMKVManager::class.java)
                .writeData("denyPersonalizedRecommendation", "1")
    }

    /**
     * A missing value defaults to "0", so the switch reads as enabled. Any stored value other than
     * "1" also counts as enabled.
     */
    fun getPersonalSwitch(): Boolean {
        return BaseContext.instance()
                .getManager(MMKVManager::class.java)
                .readData("denyPersonalizedRecommendation", "0") != "1"
    }

    /**
     * Returns false when it launched a security app and true when none of the packages could be
     * launched, so true means the caller should fall back. If the package manager is null, every
     * name is skipped.
     */
    private fun adjustPhoneType(packageNames: Array<String>): Boolean {
        var applicationIntent: Intent?
        for (loop in packageNames) {
            // The launch intent comes from the application context's package manager, looked up by
            // package name.
            applicationIntent = PackageManagerHelper.getLaunchIntentForPackage(context.packageManager ?: continue, loop)
            if (applicationIntent == null) {
                continue
            }
            // NEW_TASK is required because the application context here is not an activity.
            applicationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(applicationIntent)
            return false
        }
        return true
    }

    /**
     * Opens a manufacturer security app for the two matched manufacturer names (case-insensitive).
     * It falls back to the system app-details page for any other manufacturer, when no listed
     * package can be launched, or when the lookup throws.
     */
    fun jumpToSettingPage() {
        try {
            val isUnknownSystemSetting =
                    if (Build.MANUFACTURER.equals("vivo", true)) {
                        adjustPhoneType(VIVO_SECURITY_PACKAGENAMES)
                    } else if (Build.MANUFACTURER.equals("oppo", true)) {
                        adjustPhoneType(OPPO_SECURITY_PACKAGENAMES)
                    } else {
                        true
                    }

            if (isUnknownSystemSetting) {
                jumpToSystemSettingPage()
            }
        } catch (e: Exception) {
            jumpToSystemSettingPage()
        }
    }

    /**
     * Opens the system details page for this app's own package. A missing settings activity or any
     * other start failure is swallowed.
     */
    private fun jumpToSystemSettingPage() {
        try {
            val localIntent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            localIntent.addCategory(Intent.CATEGORY_DEFAULT)
            localIntent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(localIntent)
        } catch (ignored: Exception) {
        }
    }

    private fun setHasPromoteSp(value: Boolean) {
        sp.edit().putBoolean(KEY_privacyAcknowledged, value).apply()
    }

    private fun setHasShowPermissionRequestSp(value: Boolean) {
        sp.edit().putBoolean(KEY_hasShowPermissionRequest, value).apply()
    }

    /**
     * Converts a granted check into status 1 and anything else into 0, keeping the caller's type
     * code and title.
     */
    private fun generatePermissionData(activity: Activity, type: Int,
                                       request: PermissionRequest, title: String): PermissionStatus {
        val isEnable = PermissionChecker.isGranted(activity, request)
        return PermissionStatus(type, title, if (isEnable) {
            1
        } else {
            0
        })
    }

    // 检查存储、录音和通知权限
    fun checkAllPermissionStatus(activity: Activity?): List<PermissionStatus> {
        // With no activity there is nothing to check, so an empty list is returned.
        if (activity == null) {
            return arrayListOf()
        }
        return kotlin.run {
            val result = arrayListOf<PermissionStatus>()
            // Entries are added in order, and an exception stops the sequence. If the storage
            // check throws, the list is empty; if the notification check throws, it holds two
            // entries.
            try {
                result.add(generatePermissionData(activity, 2,
                        PermissionRequest(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        "存储权限（包括媒体库、照片）"))
                result.add(generatePermissionData(activity, 3,
                        PermissionRequest(Manifest.permission.RECORD_AUDIO),
                        "录音权限"))
                // Notification status comes from isNotificationEnabled rather than
                // PermissionChecker. The app-level switch and the push channel both count.
                result.add(PermissionStatus(5, "通知权限",
                        if (isNotificationEnabled()) 1 else 0))
            } catch (ex: Exception) {
            }
            result
        }
    }

    /**
     * Starts from the app-level notification switch. On API 26 and later it also requires the push
     * channel's importance to be above NONE. A channel that does not exist leaves the result true.
     */
    private fun isNotificationEnabled(): Boolean {
        var result = NotificationManagerCompat.from(context).areNotificationsEnabled()
        if (result) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            if (manager != null && Build.VERSION.SDK_INT >= 26) {
                val channel = manager.getNotificationChannel(FrameworkRuntime.from(context)
                        .getConfig(IPushManagerConfig::class.java)
                        .pushNotificationChannelId)
                if (channel != null) {
                    result = channel.importance != NotificationManager.IMPORTANCE_NONE
                }
            }
        }
        return result
    }

    override fun onCreate(context: RuntimeContext) {
        // The cast throws if the runtime supplies any other context type, so every later use of
        // context can rely on that type.
        this.context = context as DoubanFMContext
        this.sp = context.rootContext.getSharedPreferences("PrivacyManager", Context.MODE_PRIVATE)
        // The consent flag is seeded only once, when its key has never been written. A first
        // install stores false, so the dialog will show. Otherwise it stores true and sets
        // PrivacyConsent, so existing users skip the dialog.
        if (!sp.contains(KEY_privacyAcknowledged)) {
            this.hasPromote = !context.appInstallInfo.isFirstInstall
            setHasPromoteSp(!context.appInstallInfo.isFirstInstall)
            if (!context.appInstallInfo.isFirstInstall) {
                PrivacyConsent.set(true)
            }
        }
    }

    /**
     * Lifecycle events are only passed to the interface's default handling.
     */
    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    override fun onDestroy(context: RuntimeContext) {

    }
}
