/*
 * Takes push intents from WNS broadcasts, third-party push broadcasts, third-party activity
 * launches and VIEW links, and turns each into a list of PushData. Each entry's content is parsed
 * as JSON, filtered by its target fields, grouped by "type", and only the first group is passed to
 * the IPushDataHandler registered for that type, on the io scheduler. The class also checks
 * whether notifications are enabled and can show a dialog that opens the system settings, storing
 * when the dialog was last shown and how many times it was shown for the current app version.
 * onCreate sets context, config and disposable, so it must run before any other call. The handler
 * map is shared state guarded by synchronized blocks.
 */
package com.tencent.tme.platform.push.contracts

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationManagerCompat

import com.tencent.blackkey.backend.frameworks.login.LoginStatus
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.statistics.PathStatistics
import com.tencent.blackkey.core.action.keys.ActionKeys
import com.tencent.blackkey.common.frameworks.sp.persistent.PersistentInt
import com.tencent.blackkey.common.frameworks.sp.persistent.PersistentLong
import com.tencent.blackkey.common.frameworks.moduler.Export
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.utils.StringCodec
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.inject.contracts.ManifestArgBooleanDelegate
import com.tencent.tme.platform.lifecycle.contracts.AppActivity
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import com.tencent.tme.platform.push.impl.NotificationUtils
import com.tencent.tme.platform.push.impl.OpenNotificationAlert
import com.tencent.tme.platform.push.impl.PushNotificationEnabled
import com.tencent.tme.platform.push.impl.ThirdPartyPushBindManager

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.net.URLDecoder

import lib.cyclone.core.adapter.wns.WnsPushParser

import org.json.JSONObject

@LifecycleAware(event = AppActivity::class)
@Export(config = IPushManagerConfig::class)
class PushManager : IManager {
    companion object {
        private const val TAG = "PushManager"

        private const val SP_KEY_LAST_NOTIFY_APP_VERSION = "SP_KEY_LAST_NOTIFY_APP_VERSION"
        private const val SP_KEY_LAST_NOTIFY_SETTING_TIMESTAMP = "SP_KEY_LAST_NOTIFY_SETTING_TIMESTAMP"
        private const val SP_KEY_LAST_NOTIFY_CURRENT_VERSION_COUNT = "SP_KEY_LAST_NOTIFY_CURRENT_VERSION_COUNT"
        private const val SP_NAME = "PushManagerSettings"

        /**
         * Used only in debug environments, where onCreate registers debugReceiver for it.
         */
        private val ACTION_DEBUG_PUSH = ActionKeys.build("DEBUG_PUSH")
    }

    private lateinit var sp: SharedPreferences

    /**
     * Created in onCreate, after register and before watchUser, which adds to it. It holds the
     * login-status subscription and every handler subscription, and onDestroy disposes all of
     * them.
     */
    private lateinit var disposable: CompositeDisposable
    /**
     * The lambda reads context, so this value is only valid after onCreate has assigned context.
     * onCreate uses it to decide whether third-party push binding starts.
     */
    private val oemPushEnabled: Boolean by ManifestArgBooleanDelegate { context.rootContext }

    /**
     * Debug-only entry point. The "data" extra is URL-decoded and sent through the same pipeline
     * as a WNS push that is not a cold start and was not displayed.
     */
    private val debugReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val data = URLDecoder.decode(intent.getStringExtra("data"))
            handlePushData(
                listOf(
                    PushData(0L, data, PushFrom.WNS, false, false)
                )
            )
        }
    }

    private lateinit var config: IPushManagerConfig
    private lateinit var context: RuntimeContext

    /**
     * Passes the last uin to every registered handler's clear. It holds the same lock as register
     * and unregister, so the map cannot change during the loop.
     */
    private fun clearUserPush() {
        val uin: String = context.getManager(UserManager::class.java).lastUin
        synchronized(pushDataHandler) {
            pushDataHandler.values.forEach { it.clear(uin) }
        }
    }

    /**
     * On O and later, the intent targets the configured channel on the app's notification settings
     * page. On Lollipop through N it uses the older app_package and app_uid extras. Older systems
     * open the app details page instead.
     */
    private fun getOpenNotificationSettingIntent() = Intent().apply {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra(
                    "android.provider.extra.APP_PACKAGE",
                    context.rootContext.packageName
                )
                putExtra("android.provider.extra.CHANNEL_ID", config.pushNotificationChannelId)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("app_package", context.rootContext.packageName)
                putExtra("app_uid", context.rootContext.applicationInfo.uid)
            }
            else -> {
                action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                data = Uri.fromParts("package", context.rootContext.packageName, null)
            }
        }
        // checkAndNotifyPushSetting starts this intent from rootContext, not from an Activity, and
        // a non-Activity start needs FLAG_ACTIVITY_NEW_TASK.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    private fun handleOemPush(intent: Intent): Boolean {
        val event = intent.getIntExtra("push.event", -1)
        val type = intent.getIntExtra("push.type", -1)
        val data = intent.getStringExtra("push.data")
        val hasDisplay = intent.getBooleanExtra("push.display", false)
        L.info(TAG, "[handleOemPush] event: $event, type: $type, data: $data, hasDisplay: $hasDisplay")

        // A missing type extra (-1) or missing or empty data rejects the intent before the event
        // is checked, including token events.
        if (type == -1 || data.isNullOrEmpty()) {
            return false
        }

        return when (event) {
            // token received
            1 -> {
                // Event 1 carries a registration token, which is stored with its push type in
                // ThirdPartyPushBindManager.
                val manager = context.getManager(ThirdPartyPushBindManager::class.java)
                manager.setToken(data, type)
                true
            }
            // notification message received
            2 -> {
                val content = StringCodec.decode(data)
                // Event 2 returns whatever handlePushData returns, so it is false when no entry
                // passes shouldHandle or no handler exists for the type.
                handlePushData(listOf(PushData(0L, content, PushFrom.fromThirdPartyPush(type), coldStart = false, hasDisplay = hasDisplay)))
            }
            else -> {
                L.warn(TAG, "[handleOemPush] unknown event: $event")
                false
            }
        }
    }

    /**
     * Returns true once a handler subscription has started, not when it finishes. Handler failures
     * are only logged. Example: entries with types 5, 7, 5 that all pass shouldHandle give groups
     * {5: two entries, 7: one entry}, and only the two type-5 entries reach handler 5.
     */
    private fun handlePushData(data: List<PushData>): Boolean {
        data.forEachIndexed { index, pushData ->
            L.info(TAG, "[handlePushData] $index ${pushData.pushID} ${pushData.content}")
        }

        val filteredData = arrayListOf<TmpData>()
        data.forEach {
            // TmpData already turns bad JSON into an empty object, so this catch only covers other
            // failures while building an entry.
            runCatching {
                filteredData.add(TmpData(it))
            }.onFailure {
                L.error(TAG, it, "[handlePushData] failed to parse entry")
            }
        }
        val handleData = filteredData
            .filter { shouldHandle(it.json) }

        if (handleData.isEmpty()) {
            L.info(TAG, "[handlePushData] should not handle. return.")
            return false
        }

        // mutableMapOf keeps insertion order, so the first group is the type of the earliest entry
        // that passed shouldHandle.
        val grouped = mutableMapOf<Int, MutableList<TmpData>>()
        handleData.forEach {
            // Entries without a "type" field fall into group -1.
            val type = it.json.optInt("type", -1)
            grouped
                .getOrPut(type) { arrayListOf() }
                .add(it)
        }

        // only the first group of push data is dispatched
        val firstGrouped = grouped.entries.firstOrNull() ?: return false

        val type = firstGrouped.key
        // pushID and content are rebuilt from the JSON fields. A missing pushID becomes 0 and
        // missing content becomes an empty string, while source, coldStart and hasDisplay come
        // from the original entry.
        val list = firstGrouped.value.map { PushData(it.json.optLong("pushID"), it.json.optString("content"), it.from, it.coldStart, it.hasDisplay) }

        val handler = pushDataHandler[type]

        if (handler == null) {
            L.info(TAG, "[handlePushData] no handle for type: $type")
            return false
        }

        // Adding the subscription to disposable lets onDestroy cancel work that is still running.
        disposable.add(
            handler.handle(context.rootContext, list)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    L.info(TAG, "[handlePushData] completed")
                }, {
                    L.error(TAG, it, "[handlePushData] failed")
                })
        )

        return true
    }

    /**
     * Only a non-empty "wns_payload" query parameter is handled. The payload is used as-is,
     * without StringCodec decoding, and is marked as displayed. The method returns true even when
     * handlePushData dispatches nothing.
     */
    private fun handleSchema(data: Uri?, coldStart: Boolean, type: Int): Boolean {
        if (data == null) {
            return false
        }

        val payload = data.getQueryParameter("wns_payload") ?: ""

        if (payload.isEmpty()) {
            return false
        }

        handlePushData(listOf(PushData(0L, payload, PushFrom.fromThirdPartyPush(type), coldStart, hasDisplay = true)))

        return true
    }

    private fun handleWnsPush(intent: Intent): Boolean {
        // A null result from the parser means the intent is not a WNS push. Each payload is
        // StringCodec-decoded before dispatch.
        val payloads = WnsPushParser.onWnsPushReceive(intent) ?: return false
        return handlePushData(payloads.map { PushData(0L, StringCodec.decode(it), PushFrom.WNS, false, hasDisplay = false) })
    }

    private fun report(alert: PathStatistics.StatisticsAlert, showLog: Boolean = true, reportToServerAtonce: Boolean = false) {
        context.tracker.track(alert, showLog, reportToServerAtonce)
    }

    /**
     * A non-null answer from config.matchTarget always wins. Otherwise target 1 means the same
     * user, 3 means everyone, and 2, any other value or a missing target means no. Example:
     * {"target":1,"musicid":123} is handled only if sameUser("123") is true. A missing musicid is
     * passed as "-1".
     */
    private fun shouldHandle(json: JSONObject): Boolean {
        val musicid: Long = json.optLong("musicid", -1)
        val musiciuid: Long = json.optLong("musiciuid", -1)
        val target: Int = json.optInt("target", -1)
        val configMatchTarget = config.matchTarget(
            context.rootContext,
            musicid.toString(),
            musiciuid.toString(),
            target,
            json
        )

        configMatchTarget?.let { return it }

        return when (target) {
            1 -> {
                //指定用户
                val manager = context.getManager(UserManager::class.java)
                manager.sameUser(musicid.toString())
            }
            2 -> {
                false
            }
            3 -> {
                //所有用户
                true
            }
            else -> false
        }
    }

    /**
     * Returns true when the dialog is requested, before it is actually shown. Once onShown has
     * run, checkingPushSettings stays true in this class, so later calls on this instance return
     * false without checking anything.
     */
    fun checkAndNotifyPushSetting(extra: Map<String, String>?): Boolean {
        if (checkingPushSettings) {
            return false
        }
        if (isNotificationEnabled()) {
            return false
        } else {
            config.showOpenPushDialog(
                context.rootContext,
                onShown = {
                    checkingPushSettings = true
                    report(OpenNotificationAlert(OpenNotificationAlert.Action.Exposure, extra))
                    _lastPushSettingNotifyTimestamp.set(System.currentTimeMillis())
                    val version = _lastPushSettingNotifyAppVersion.get()
                    val currentVersion = context.env.versionNumber
                    if (version?.toLong() != currentVersion) {
                        // Counts shows per app version. Example: with stored version 0 and current
                        // version 1050, the stored version becomes 1050 and the count becomes 1.
                        // The next show on 1050 raises the count to 2, and a later update resets
                        // it to 1.
                        _lastPushSettingNotifyAppVersion.set(context.env.versionNumber)
                        _lastPushSettingNotifyCurrentAppVersionCount.set(1)
                    } else {
                        _lastPushSettingNotifyCurrentAppVersionCount.set(_lastPushSettingNotifyCurrentAppVersionCount.get() + 1)
                    }
                },
                ok = {
                    report(OpenNotificationAlert(OpenNotificationAlert.Action.ClickYes, extra))
                    context.rootContext.startActivity(getOpenNotificationSettingIntent())
                }
            )
            return true
        }
    }

    /**
     * Reads the persisted count, which is 0 if the dialog has never been shown.
     */
    fun getLastPushSettingNotifyCurrentAppVersionCount(): Int = _lastPushSettingNotifyCurrentAppVersionCount.get()

    /**
     * Epoch milliseconds of the last dialog show, or 0 if it has never been shown.
     */
    fun getLastPushSettingNotifyTimestamp(): Long = _lastPushSettingNotifyTimestamp.get()

    /**
     * The first three actions include the package name, so only broadcasts or launches aimed at
     * this app match. A null action becomes an empty string and returns false. coldStart only
     * reaches the schema paths.
     */
    internal fun handlePush(intent: Intent, coldStart: Boolean): Boolean {
        val action = intent.action ?: ""

        return when (action) {
            "wns.push.to.${context.rootContext.packageName}" -> {
                handleWnsPush(intent)
            }

            "third.party.push.to.${context.rootContext.packageName}" -> {
                handleOemPush(intent)
            }

            "third.party.activity.to.${context.rootContext.packageName}" -> {
                // When the launch does not carry the push type extra, the type defaults to 0, the
                // same value used for ACTION_VIEW links.
                val type = intent.getIntExtra("push.type", 0)
                handleSchema(intent.data, coldStart, type)
            }

            Intent.ACTION_VIEW -> {
                handleSchema(intent.data, coldStart, 0)
            }

            else -> false
        }

    }

    /**
     * The config decides whether the click handler also receives the raw content string.
     */
    internal fun handlePushClick(
        activity: Activity,
        pushID: Long,
        type: PushFrom,
        coldStart: Boolean,
        data: Uri,
        rawContent: String?
    ) = if (config.handlePushUseRawContent()) {
        config.handlePushNotificationClickWithRawContent(activity, pushID, type, coldStart, data, rawContent)
    } else {
        config.handlePushNotificationClick(activity, pushID, type, coldStart, data)
    }

    /**
     * The app-level switch is checked first. On O and later, an existing push channel set to
     * IMPORTANCE_NONE overrides it to false. If the channel is missing, the app-level result
     * stands.
     */
    fun isNotificationEnabled(): Boolean {
        var enabled = NotificationManagerCompat.from(context.rootContext).areNotificationsEnabled()
        val notificationManager = context.rootContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        if (enabled && notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val existingChannel = notificationManager.getNotificationChannel(config.pushNotificationChannelId)
            if (existingChannel != null) {
                enabled = existingChannel.importance != NotificationManager.IMPORTANCE_NONE
            }
        }
        return enabled
    }

    override fun onCreate(context: RuntimeContext) {
        this.context = context
        config = context.getConfig(IPushManagerConfig::class.java)
        sp = context.rootContext.getSharedPreferences("PushManager", Context.MODE_PRIVATE)
        // The built-in notification handler is registered before anything can dispatch. A later
        // register call with the same acceptType replaces it.
        register(listOf(NotificationPushHandler(context.rootContext)))
        disposable = CompositeDisposable()
        watchUser()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created before the enabled state is reported, so the channel
            // importance check in isNotificationEnabled can apply.
            NotificationUtils.createNotificationChannel(context.rootContext, config.pushNotificationChannelId, "推送通知")
        }

        report(PushNotificationEnabled(isNotificationEnabled()))

        if (oemPushEnabled) {
            context.getManager(ThirdPartyPushBindManager::class.java).start()
        }

        if (context.env.debug) {
            context.rootContext.registerReceiver(debugReceiver, IntentFilter(ACTION_DEBUG_PUSH))
        }
    }

    /**
     * The receiver is unregistered under the same debug condition that registered it in onCreate.
     * Calling unregister for a receiver that was never registered would throw.
     */
    override fun onDestroy(context: RuntimeContext) {
        disposable.dispose()
        unbindOemPush()
        if (context.env.debug) {
            context.rootContext.unregisterReceiver(debugReceiver)
        }
    }

    override fun onLifeCycle(status: LifecycleEvent) {
        super.onLifeCycle(status)
    }

    /**
     * Maps each acceptType to one handler, so the last handler registered for a type wins. Every
     * access through register, unregister and clearUserPush is synchronized on this map.
     */
    private val pushDataHandler = HashMap<Int, IPushDataHandler>()

    fun register(dataHandler: List<IPushDataHandler>) {
        synchronized(pushDataHandler) {
            dataHandler.forEach {
                pushDataHandler[it.acceptType] = it
            }
        }
    }

    fun unbindOemPush() {
        context.getManager(ThirdPartyPushBindManager::class.java).stop()
    }

    /**
     * Removes by acceptType, so it removes whichever handler is currently registered for that
     * type, even if it is a different instance from the one passed in.
     */
    fun unregister(dataHandler: List<IPushDataHandler>) {
        synchronized(pushDataHandler) {
            dataHandler.forEach {
                pushDataHandler.remove(it.acceptType)
            }
        }
    }

    /**
     * A separate preferences file, opened lazily on first access. That happens only after
     * onCreate, because the lambda reads context.
     */
    private val _sp by lazy {
        context.rootContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    private val _lastPushSettingNotifyTimestamp by lazy {
        PersistentLong("_lastPushSettingNotifyTimestamp", _sp, 0L)
    }

    private val _lastPushSettingNotifyAppVersion by lazy {
        PersistentLong("_lastPushSettingNotifyAppVersion", _sp, 0L)
    }

    private val _lastPushSettingNotifyCurrentAppVersionCount by lazy {
        PersistentInt("_lastPushSettingNotifyCurrentAppVersionCount", _sp, 0)
    }

    /**
     * Kept in memory only, so a new process can show the dialog again.
     */
    private var checkingPushSettings = false

    /**
     * The sticky source delivers the current login status on subscribe. LOGIN triggers
     * requestUserPush, NULL clears per-user push data, and any other status is ignored.
     */
    private fun watchUser() {
        disposable.add(
            context.getManager(UserManager::class.java)
                .sourceSticky
                .subscribe(
                    {
                        if (it == LoginStatus.LOGIN) {
                            requestUserPush()
                        } else if (it == LoginStatus.NULL) {
                            clearUserPush()
                        }
                    },
                    {
                        // errors are ignored
                    }
                )
        )
    }

    private fun requestUserPush() {

    }

    /**
     * Holds the parsed JSON alongside the source flags of the PushData it came from. The secondary
     * constructor does the parsing.
     */
    private class TmpData(
        val json: JSONObject,
        val from: PushFrom,
        val coldStart: Boolean,
        val hasDisplay: Boolean
    ) {
        constructor(data: PushData) : this(parseJson(data.content), data.from, data.coldStart, data.hasDisplay)

        companion object {
            // Any parse failure is logged and replaced by an empty object. That entry then reaches
            // shouldHandle with every field missing, so only config.matchTarget can accept it.
            private fun parseJson(content: String): JSONObject {
                return try {
                    JSONObject(content)
                } catch (e: Throwable) {
                    L.exception(TAG, "[TmpData]", e)
                    JSONObject()
                }
            }
        }
    }
}
