/*
 * Writes per-page cookies into the smtt SDK CookieManager and wipes that store when the user logs
 * out. setCookies checks the URL, turns cookie acceptance on, writes the login cookies if a user
 * exists, writes the device cookies, and then syncs. Each cookie is bound to the URL's scheme and
 * host and carries a domain suffix. onCreate subscribes to UserManager's login status so that a
 * NULL status triggers clear, and onDestroy drops that subscription. Single writes and syncs are
 * synchronized on this instance, so they do not interleave with clear.
 */
package com.tencent.blackkey.backend.webview

import android.net.Uri
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.fingerprint.DeviceInfoManager
import com.tencent.blackkey.backend.frameworks.login.LoginStatus
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.utils.UrlValidator
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class TbsCookieManager : IManager {
    private val TAG = "TbsCookieManager"
    private val SCHEME_DIV = "://"
    private val SUFFIX_QQ_DOMAIN = "; Domain=.qq.com;"
    /**
     * Appended after each name=value so the cookie is scoped to that domain and its subdomains
     * rather than only the exact host.
     */
    private val SUFFIX_KUWO_DOMAIN = "; Domain=.kuwo.cn;"

    /**
     * Resolved on first use, so getInstance is not called until cookie acceptance is changed or a
     * cookie is set.
     */
    private val cookieManager: CookieManager by lazy(CookieManager::getInstance)

    /**
     * Holds the login-status subscription; onDestroy clears it so logout no longer triggers clear
     * after teardown.
     */
    private val disposable = CompositeDisposable()

    override fun onCreate(context: RuntimeContext) {
        // Clear all cookies once the user has logged out
        disposable.add(BaseContext.get().getManager(UserManager::class.java).source
            .subscribe(Consumer<LoginStatus> { status ->
                if (status === LoginStatus.NULL) {
                    // clear is synchronized, so it cannot run in the middle of a single setCookie
                    // or sync call made from another thread.
                    clear()
                }
            }))
    }

    override fun onDestroy(context: RuntimeContext) = disposable.clear()

    @Synchronized
    fun setAcceptCookie(accept: Boolean) {
        cookieManager.setAcceptCookie(accept)
    }

    @Synchronized
    fun setCookie(url: String, cookie: String) {
        cookieManager.setCookie(url, cookie)
    }

    @Synchronized
    private fun clear() {
        L.i(TAG, "[clear]")
        try {
            // Any exception from the SDK is caught and logged, not thrown, so a failure here can
            // leave some cookies still in place.
            val cookieSyncManager = CookieSyncManager.createInstance(DoubanFMContext.get().rootContext)
            CookieManager.getInstance().apply {
                removeAllCookie()
                removeSessionCookie()
                flush()
            }
            cookieSyncManager.sync()
        } catch (t: Throwable) {
            L.e(TAG, "[clear]", t)
        }
        L.e(TAG, "[clear] finish")
    }

    /**
     * An invalid URL returns before anything else runs, so neither login nor device cookies are
     * written for it.
     */
    fun setCookies(url: String) {
        if (!UrlValidator.isValidUrl(url)) {
            L.w(TAG, "[setCookies] url invalid: ", url)
            return
        }
        L.i(TAG, "[setCookie] $url")

        // Acceptance is switched on first so the setCookie calls that follow are kept.
        setAcceptCookie(true)
        setUserCookies(url, SUFFIX_KUWO_DOMAIN)
        setDeviceInfoCookies(url, SUFFIX_KUWO_DOMAIN)
        syncCookie()
    }

    @Synchronized
    fun syncCookie() {
        try {
            val cookieSyncManager = CookieSyncManager.createInstance(DoubanFMContext.get().rootContext)
            cookieSyncManager.sync()
        } catch (t: Throwable) {
            L.e(TAG, "syncCookie", t)
        }
    }

    private fun setDeviceInfoCookies(url: String, suffixDomain: String) {
        val urlUri = Uri.parse(url)
        val scheme = urlUri.scheme ?: ""
        val host = urlUri.host ?: ""
        setCookie("$scheme$SCHEME_DIV$host",
            "guid=" + BaseContext.get().getManager(DeviceInfoManager::class.java).uuid + suffixDomain)
        setCookie("$scheme$SCHEME_DIV$host",
            "ct=" + DoubanFMContext.get().env.ct + suffixDomain)
        setCookie("$scheme$SCHEME_DIV$host",
            "cv=" + DoubanFMContext.get().env.versionNumber + suffixDomain)
    }

    private fun setUserCookies(url: String, suffixDomain: String) {
        // With no user, no login cookies are written here and earlier ones are left alone; they
        // are only wiped by clear on logout.
        val user = BaseContext.get().getManager(UserManager::class.java).user()
        if (user == null) {
            L.i(TAG, "[setUserCookies] not login")
            return
        }

        val urlUri = Uri.parse(url)
        val scheme = urlUri.scheme ?: ""
        val host = urlUri.host ?: ""
        // Read once and reused for both bkwxuin and uin.
        val uin = formatUin

        // 设置当前登录
        setCookie("$scheme$SCHEME_DIV$host", "cur_login=" + loginType + suffixDomain)

        setCookie("$scheme$SCHEME_DIV$host",
            "tmeLoginType=" + (BaseContext.get().getManager(UserManager::class.java).user()?.type?.serverValue?.toString() ?: "") + suffixDomain)

        setCookie("$scheme$SCHEME_DIV$host", "bkwxuin=$uin$suffixDomain")
        setCookie("$scheme$SCHEME_DIV$host", "uin=$uin$suffixDomain")
        setCookie("$scheme$SCHEME_DIV$host", "bkqm_keyst=" + user.accessToken + suffixDomain)
        setCookie("$scheme$SCHEME_DIV$host", "bkwxopenid=" + user.openId + suffixDomain)
        setCookie("$scheme$SCHEME_DIV$host", "bkwxrefresh_token=" + user.openId + suffixDomain)
    }

    val formatUin: String
        get() {
            // Stays -1 when there is no user or the conversion throws, and any value not above
            // zero yields "0". Example: uin 12345 gives "o" plus ten zero-padded digits,
            // "o0000012345".
            var uin = -1L
            try {
                val user = BaseContext.get().getManager(UserManager::class.java).user()
                if (user != null) {
                    uin = user.uin.toLong()
                }
            } catch (e: Exception) {
                L.w(TAG, "[setCookie] $e")
            }
            return if (uin > 0) {
                String.format("%s%010d", "o", uin)
            } else "0"
        }

    val loginType: Int
        get() = if (BaseContext.get().getManager(UserManager::class.java).isLogin()) {
            1
        } else 0
}
