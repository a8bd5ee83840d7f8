/*
 * Manager that puts a throttled user refresh in front of song downloads.
 * handleDownloadSongStrategy refreshes the user through UserManager at most once per five minutes
 * of uptime, then runs the download callback whether the refresh succeeds or fails. onCreate
 * resets the refresh stamp. onDestroy disposes the CompositeDisposable; after that, RxJava
 * disposes any newly added refresh at once, so its callback never runs.
 */
package com.tencent.blackkey.backend.api.executors.media

import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import io.reactivex.disposables.CompositeDisposable

class DownloadSongStrategy : IManager {

    companion object {
        private const val TAG = "DownloadSongStrategy"
        private const val REFRESH_INTERVAL = 5 * 60 * 1000 // 5min
    }

    private var mPreRefreshTime: Long = 0

    private val disposable: CompositeDisposable = CompositeDisposable()

    override fun onCreate(context: RuntimeContext) {
        mPreRefreshTime = 0
    }

    override fun onDestroy(context: RuntimeContext) {
        disposable.dispose()
    }

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    private fun isNeed2RefreshUserInfo(): Boolean {
        // uptimeMillis counts only awake time. With mPreRefreshTime at 0, the first call refreshes
        // only once uptime exceeds 300000 ms.
        val currentTime = android.os.SystemClock.uptimeMillis()
        return currentTime - mPreRefreshTime > REFRESH_INTERVAL
    }

    fun handleDownloadSongStrategy(onRealDownResponse: () -> Unit) {
        if (isNeed2RefreshUserInfo()) {
            L.info(TAG, "handleDownloadSongStrategy refresh user")
            // Stamped before subscribing, so calls made while a refresh is still in flight skip it
            // and run their callback at once.
            mPreRefreshTime = android.os.SystemClock.uptimeMillis()
            disposable.add(BaseContext.getInstance()
                    .getManager(UserManager::class.java)
                    .refreshUser()
                    .subscribe({
                        onRealDownResponse()
                    }, {
                        L.error(TAG, "handleDownloadSongStrategy error", it)
                        onRealDownResponse()
                    })
            )
        } else {
            L.info(TAG, "handleDownloadSongStrategy no need to refresh user currentTime = ${android.os.SystemClock.uptimeMillis()} mPreRefreshTime = $mPreRefreshTime")
            onRealDownResponse()
        }
    }
}
