/*
 * Keeps the preferred song quality in private SharedPreferences and mirrors it into a LiveData.
 * onCreate must run before quality or setQuality is used, because it initializes the preferences;
 * it then follows login status changes and picks a quality from them. Each setQuality call
 * persists the value, posts it, and pushes it to the remote audio play manager as the default
 * quality.
 */
package com.tencent.blackkey.backend.frameworks.media

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.blackkey.backend.frameworks.login.LoginStatus
import com.tencent.blackkey.backend.frameworks.login.UserManager
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.frameworks.runtime.runtime
import com.tencent.component.song.definition.SongQuality
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class MediaQualityManager : IManager {
    private lateinit var sp: SharedPreferences
    private val disposable = CompositeDisposable()

    /**
     * Exposed as read-only LiveData but cast to MutableLiveData to post, so assigning a different
     * LiveData type here breaks those casts.
     */
    var qualityField: LiveData<SongQuality> = MutableLiveData()

    val quality: SongQuality
        get() = SongQuality.fromValue(sp.getInt("quality", SongQuality.HQ.value))

    override fun onCreate(runtimeContext: RuntimeContext) {
        sp = runtimeContext.rootContext.getSharedPreferences("MediaQualityManager", Context.MODE_PRIVATE)
        (qualityField as MutableLiveData<SongQuality>).postValue(quality)

        val userManager = runtimeContext.getManager(UserManager::class.java)
        disposable.add(userManager.source.subscribe(Consumer<LoginStatus> {
            // LOGIN and REFRESH pick SQ for VIP users and HQ otherwise, NULL resets to HQ, and any
            // other status reapplies the stored quality.
            val q = when (it) {
                LoginStatus.REFRESH,
                LoginStatus.LOGIN -> {
                    // Assumes a user exists on LOGIN or REFRESH; a null user throws inside the
                    // consumer.
                    when (userManager.user()!!.isVip) {
                        true -> SongQuality.SQ
                        else -> SongQuality.HQ
                    }
                }
                LoginStatus.NULL -> SongQuality.HQ
                else -> quality
            }

            setQuality(q)
        }, IgnoreErrorConsumer))
    }

    override fun onDestroy(runtimeContext: RuntimeContext) {
        // Ends the login-status subscription.
        disposable.dispose()
    }

    fun setQuality(quality: SongQuality) {
        sp.edit()
                .putInt("quality", quality.value)
                .apply()

        (qualityField as MutableLiveData<SongQuality>).postValue(quality)

        // The mapper only runs once this chain is subscribed, and it then sets the manager's
        // default quality.
        BaseContext.instance.runtime
                .getRemoteManager(IAudioMediaPlayManager::class.java)
                .map(DefaultQualityMapper(quality))
                .subscribe()
    }
}
