/*
 * Drives the media notification from a player view model's LiveData streams, acting as its own
 * LifecycleOwner and ViewModelStoreOwner. The constructor hides the notification and builds the
 * view model from NotificationFeature config; startObserving moves the lifecycle to STARTED,
 * subscribes to favourite, player state, song, progress and playing, and registers a receiver for
 * audio-route and style-change broadcasts. release undoes this, so it must follow startObserving
 * because the receiver is unregistered there. Cover art loads through Glide, first from cache and
 * then from the network, and is shown only while its song is still current.
 */
package com.tencent.blackkey.frontend.usecases.media.notification

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.blackkey.backend.frameworks.media.bluetooth.AudioRouteManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.core.action.keys.ActionKeys
import com.tencent.blackkey.frontend.adapters.glide.PlatformGlide
import com.tencent.blackkey.frontend.adapters.glide.target.GlideTargets
import com.tencent.blackkey.frontend.usecases.media.notification.impl.NotificationRenderer
import com.tencent.blackkey.frontend.usecases.media.notification.impl.ServiceNotificationController
import com.tencent.blackkey.frontend.usecases.media.notification.impl.ServiceNotificationHost
import io.reactivex.disposables.Disposable

class AudioPlayNotification(
    private val runtime: RuntimeContext,
    service: Service
) : LifecycleOwner, ViewModelStoreOwner {
    /**
     * Resolved once from ActionKeys and exposed read-only to callers.
     */
    companion object NotificationKeys {
        private val actionName = ActionKeys["notification_action"]
        private val actionKeyName = ActionKeys["notification_action_key"]

        val action get() = actionName
        val actionKey get() = actionKeyName
    }

    private val tag = "AudioPlayNotification"

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /**
     * Observers registered with this owner get updates only while the state is at least STARTED
     * and are removed at DESTROYED.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val modelStore = ViewModelStore()

    private val notificationBuilder = NotificationRenderer(runtime)
    private var notificationController: NotificationController = ServiceNotificationController(ServiceNotificationHost(runtime, service), notificationBuilder)
    
    private val playerViewModel: PlayerViewModel

    init {
        // Starting at INITIALIZED keeps the observers added in startObserving inactive until it
        // moves to STARTED.
        lifecycleRegistry.markState(Lifecycle.State.INITIALIZED)

        // Clears any notification already showing before the first player state arrives.
        notificationController.hide()

        val feature = runtime.getConfig(NotificationFeature::class.java)
        // Created with this as the ViewModelStoreOwner, so it lives in modelStore and is cleared
        // by release.
        playerViewModel = feature.createViewModel(this)
    }

    override fun getViewModelStore(): ViewModelStore = modelStore

    fun startObserving() {
        lifecycleRegistry.markState(Lifecycle.State.STARTED)
        // A null favourite value is treated as not liked.
        playerViewModel.favorite.observe(this, Observer { isLike ->
            notificationController.updateFav(playerViewModel.currentSongId, isLike == true)
        })

        playerViewModel.playerState.observe(this, Observer {
            // Reads the current song id and playing flag at the moment the state changes.
            notificationController.showPlayerState(it!!, playerViewModel.currentSongId, playerViewModel.isPlaying)
        })
        playerViewModel.songState.observe(this, Observer {
            L.info(tag, "play song changed to ${it?.info}")
            // A null song clears the notification; otherwise updateCover shows the song, with art
            // where it can load it.
            if (it == null) {
                notificationController.clearSong()
            } else {
                updateCover(it, notificationController)
            }
        })
        // A null progress is sent as 0.
        playerViewModel.progress.observe(this, Observer { progress ->
            notificationController.updateProgress(progress ?: 0)
        })

        playerViewModel.playing.observe(this, Observer { playing ->
            notificationController.updatePlaying(playing == true)
        })

        // Registered on the root context, so release must unregister it from the same context.
        runtime.rootContext.registerReceiver(notificationReceiver, IntentFilter().apply {
            addAction(AudioRouteManager.ACTION_AUDIO_ROUTE_CHANGED)
            addAction(AudioPlayNotificationManager.actionNotificationStyleChanged)
        })
    }

    fun release() {
        // Clearing the store clears the view model; moving to DESTROYED then removes every
        // LiveData observer added in startObserving.
        viewModelStore.clear()
        runtime.rootContext.unregisterReceiver(notificationReceiver)
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED)
        notificationController.hide()
        subscription?.dispose()
    }

    private var subscription: Disposable? = null

    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioRouteManager.ACTION_AUDIO_ROUTE_CHANGED) {
                // A missing extra reads as 0, which matches no branch, so nothing is redrawn.
                val type = intent.getIntExtra("audio_route_type", 0)
                // For this route type, the cached song and player state are pushed to the renderer
                // directly, skipping the service controller.
                if (type == 2) {
                    val songState = playerViewModel.songState.value
                    if (songState != null) {
                        updateCover(songState, notificationBuilder)
                    }

                    val playerState = playerViewModel.playerState.value
                    if (playerState != null) {
                        notificationBuilder.showPlayerState(playerState, playerViewModel.currentSongId, playerViewModel.isPlaying)
                    }
                }
            } else if (intent.action == AudioPlayNotificationManager.actionNotificationStyleChanged) {
                // A missing or wrong-type style extra falls back to Custom.
                notificationController.setStyle(intent.getSerializableExtra("ACTION_KEY_NOTIFICATION_STYLE") as? NotificationStyles.Style ?: NotificationStyles.Style.Custom)
            }
        }
    }

    /**
     * An empty or null picture shows the song at once with no art. Otherwise the first request is
     * cache-only at 200x200 with no disk cache, so only an in-memory hit succeeds; a miss goes to
     * onLoadFailed, which retries from the network.
     */
    private fun updateCover(songState: PlaySongState, controller: NotificationController) {
        val playSongInfo = songState.info

        if (!TextUtils.isEmpty(playSongInfo.picture)) {
            val options = RequestOptions()
                    .apply {
                        diskCacheStrategy(DiskCacheStrategy.NONE)
                        override(200, 200)
                    }

            val request = PlatformGlide.with(runtime.rootContext)
                    .asBitmap()
                    .apply(options)
                    .onlyRetrieveFromCache(true)

            request.load(playSongInfo.picture)
                    .into(NotificationIconTarget(playSongInfo, controller, songState, options))
        } else {
            controller.showSong(songState, null)
        }
    }

    /**
     * Each callback compares its song id with the current song so a late load never draws art for
     * a song that has already changed.
     */
    inner class NotificationIconTarget(
        private val info: PlaySongInfo,
        private val controller: NotificationController,
        private val state: PlaySongState,
        private val options: RequestOptions
    ) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // For example, if song A's art arrives after song B started, the ids differ and the
            // bitmap is dropped.
            if (info.songId == playerViewModel.songState.value?.info?.songId) {
                controller.showSong(state, copyBitmap(resource))
            }
        }

        /**
         * On a cache miss the song is shown first without art, then the same options are requested
         * again without the cache-only flag.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            if (state.info.songId == playerViewModel.songState.value?.info?.songId) {
                controller.showSong(state, null)
            }

            val request = PlatformGlide.with(runtime.rootContext)
                    .asBitmap()
                    .apply(options)

            GlideTargets.into(request.load(info.picture), BitmapArtTarget())
        }

        /**
         * Has no failure override, so if the network load also fails the notification keeps the
         * art-less version.
         */
        inner class BitmapArtTarget : SimpleTarget<Bitmap>() {
            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                if (info.songId == playerViewModel.songState.value?.info?.songId) {
                    controller.showSong(state, copyBitmap(bitmap))
                }
            }
        }
    }

    /**
     * Hands the controller its own copy of the bitmap; if the copy returns null or throws, the
     * original bitmap is returned instead.
     */
    private fun copyBitmap(bitmap: Bitmap): Bitmap {
        var result = bitmap
        try {
            val copy = bitmap.copy(bitmap.config, false)
            if (copy != null) {
                result = copy
            }
        } catch (t: Exception) {
            L.info(tag, "failed to copy bitmap")
        }
        return result
    }
}
