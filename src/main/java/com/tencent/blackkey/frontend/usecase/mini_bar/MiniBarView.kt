/*
 * A mini player bar that inflates view_mini_bar, resizes its play button, list button, disc view
 * and background in code, and sends taps to playback and playlist actions. After
 * setSongControlViewModel is called, it observes the view model's play state, playlist-hidden flag
 * and current song, then swaps the play/pause icon, hides or shows the list button and retints the
 * icons. The list button and the background share one lastClick timestamp, so a tap on either
 * within 500 ms of the last accepted tap is dropped. Playlist actions fetch IAudioMediaPlayManager
 * through FrameworkRuntime and pass it to the nested helper classes. Depending on the result they
 * show a toast, open a route or send an XRouter call through togglePlayList.
 */
package com.tencent.blackkey.frontend.usecase.mini_bar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.talderex.radio.R
import com.google.gson.JsonObject
import com.tencent.blackkey.base.skin.SkinResources as SkinColor
import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.route.RouteManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.ui.dimen.DimenUtils.dp
import com.tencent.blackkey.frontend.usecase.main.viewmodel.SongControlViewModel
import com.tencent.blackkey.frontend.widget.Toaster
import com.tencent.xrouter.XRouter
import com.tencent.xrouter.callback.PluginCallback
import com.tencent.xrouter.callback.PluginResultListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class MiniBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    ConstraintLayout(context, attrs, defStyle) {

    /**
     * 播放是否结束可以点击状态
     */
    fun setCanNotClickVisible(isCanClick: Boolean) {
        // true hides the view with GONE, and false makes it VISIBLE.
        findViewById<View>(R.id.miniBarCanNotClickView).visibility =
                if (isCanClick) View.GONE else View.VISIBLE
    }

    // 1: 当前显示暂停图标, 2: 当前显示播放图标
    private var playState = 2

    private var animation: Animation? = null

    /**
     * Unlike showPlayIcon, this always tints both icons with the skin icon color, even when
     * DragCDView has no lastSongInfo.
     */
    private fun showPauseIcon() {
        if (playState == 1) {
            return
        }
        animation?.cancel()
        findViewById<ImageView>(R.id.miniBarPlay).setImageResource(R.drawable.icon_mini_bar_pause)
        findViewById<ImageView>(R.id.miniBarPlay).setColorFilter(SkinColor.getColor(R.color.skin_icon_color))
        findViewById<ImageView>(R.id.miniBarList).setColorFilter(SkinColor.getColor(R.color.skin_icon_color))
        playState = 1
    }

    /**
     * Repaints the background and the disc text color. Icons get the dimmer skinNameTipColor while
     * DragCDView has no lastSongInfo, and the skin icon color otherwise, using the same branch as
     * showPlayIcon and initViews.
     */
    fun refreshSkin() {
        findViewById<MiniBarBackgroundView>(R.id.miniBarBackgroundView).invalidate()
        findViewById<DragCDView>(R.id.dragCDView).refreshTextColor()
        if (findViewById<DragCDView>(R.id.dragCDView).lastSongInfo == null) {
            findViewById<ImageView>(R.id.miniBarList).setColorFilter(findViewById<DragCDView>(R.id.dragCDView).skinNameTipColor)
            findViewById<ImageView>(R.id.miniBarPlay).setColorFilter(findViewById<DragCDView>(R.id.dragCDView).skinNameTipColor)
        } else {
            findViewById<ImageView>(R.id.miniBarList).setColorFilter(SkinColor.getColor(R.color.skin_icon_color))
            findViewById<ImageView>(R.id.miniBarPlay).setColorFilter(SkinColor.getColor(R.color.skin_icon_color))
        }
    }

    private fun showPlayIcon() {
        if (playState == 2) {
            return
        }
        animation?.cancel()
        findViewById<ImageView>(R.id.miniBarPlay).setImageResource(R.drawable.icon_mini_bar_play)
        // The play icon's tint follows whether a song is known, so the icon looks inactive before
        // any song has loaded.
        if (findViewById<DragCDView>(R.id.dragCDView).lastSongInfo == null) {
            findViewById<ImageView>(R.id.miniBarList).setColorFilter(findViewById<DragCDView>(R.id.dragCDView).skinNameTipColor)
            findViewById<ImageView>(R.id.miniBarPlay).setColorFilter(findViewById<DragCDView>(R.id.dragCDView).skinNameTipColor)
        } else {
            findViewById<ImageView>(R.id.miniBarList).setColorFilter(SkinColor.getColor(R.color.skin_icon_color))
            findViewById<ImageView>(R.id.miniBarPlay).setColorFilter(SkinColor.getColor(R.color.skin_icon_color))
        }
        playState = 2
    }

    init {
        // Passing this as the root attaches the layout's children to this view, which the
        // findViewById calls below depend on, so initViews must run after the inflate.
        LayoutInflater.from(context).inflate(R.layout.view_mini_bar, this)
        initViews()
    }

    /**
     * Epoch milliseconds of the last accepted tap. The starting value of 0 lets the first tap
     * through.
     */
    private var lastClick: Long = 0

    private fun initViews() {
        // 设置Icon大小
        (findViewById<ImageView>(R.id.miniBarPlay).layoutParams as ConstraintLayout.LayoutParams).apply {
            width = dp(38)
            height = dp(30)
        }.let {
            findViewById<ImageView>(R.id.miniBarPlay).layoutParams = it
        }
        // 设置Icon padding
        findViewById<ImageView>(R.id.miniBarPlay).setPadding(
            paddingStart,
            paddingTop,
            dp(8),
            paddingBottom
        )
        // 设置点击事件
        findViewById<ImageView>(R.id.miniBarPlay).setOnClickListener { onPlayClick() }
        // Initial tint, chosen by the same rule as refreshSkin.
        if (findViewById<DragCDView>(R.id.dragCDView).lastSongInfo == null) {
            findViewById<ImageView>(R.id.miniBarList).setColorFilter(findViewById<DragCDView>(R.id.dragCDView).skinNameTipColor)
            findViewById<ImageView>(R.id.miniBarPlay).setColorFilter(findViewById<DragCDView>(R.id.dragCDView).skinNameTipColor)
        } else {
            findViewById<ImageView>(R.id.miniBarList).setColorFilter(SkinColor.getColor(R.color.skin_icon_color))
            findViewById<ImageView>(R.id.miniBarPlay).setColorFilter(SkinColor.getColor(R.color.skin_icon_color))
        }
        // 设置Icon大小
        findViewById<ImageView>(R.id.miniBarList).layoutParams.let {
            it as ConstraintLayout.LayoutParams
            it.width = dp(46)
            it.height = dp(30)
            findViewById<ImageView>(R.id.miniBarList).layoutParams = it
        }
        // 设置Icon padding
        findViewById<ImageView>(R.id.miniBarList).setPadding(
            paddingStart,
            paddingTop,
            dp(16),
            paddingBottom
        )
        // 设置点击事件
        findViewById<ImageView>(R.id.miniBarList).setOnClickListener { onListClick() }
        // 设置cd
        findViewById<DragCDView>(R.id.dragCDView).layoutParams.let {
            it.height = dp(82)
            it as ConstraintLayout.LayoutParams
            // The top and bottom margins are copied from this bar's own layoutParams. Each falls
            // back to 0 when those params are null or are not MarginLayoutParams.
            it.setMargins(it.marginStart, (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                    ?: 0, dp(8), (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                    ?: 0)
            findViewById<DragCDView>(R.id.dragCDView).layoutParams = it
        }
        // 设置背景
        findViewById<MiniBarBackgroundView>(R.id.miniBarBackgroundView).layoutParams.let {
            // The background is 59 dp high with a 19 dp top margin. miniBarDisplayView below uses
            // the same height and top margin, plus 16 dp side margins.
            it.height = dp(59)
            it as ConstraintLayout.LayoutParams
            it.setMargins(
                it.marginStart, dp(19), it.marginEnd,
                (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            )
            findViewById<MiniBarBackgroundView>(R.id.miniBarBackgroundView).layoutParams = it
        }
        // 设置view
        findViewById<View>(R.id.miniBarDisplayView).layoutParams.let {
            it.height = dp(59)
            it as ConstraintLayout.LayoutParams
            it.setMargins(
                dp(16), dp(19), dp(16),
                (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            )
            findViewById<View>(R.id.miniBarDisplayView).layoutParams = it
        }

        findViewById<MiniBarBackgroundView>(R.id.miniBarBackgroundView).setOnClickListener(View.OnClickListener {
            // Debounce check shared with onListClick through lastClick.
            if (System.currentTimeMillis() - lastClick < 500) {
                return@OnClickListener
            }
            lastClick = System.currentTimeMillis()
            // A background tap runs HidePlayListAction against the play manager. Its Unit result
            // is ignored, and errors go to ErrorLogger.
            FrameworkRuntime.of(BaseContext.get())
                .getRemoteManager(IAudioMediaPlayManager::class.java)
                .map(HidePlayListAction.instance)
                .subscribe(Consumer<Unit> { }, ErrorLogger.instance)
        })
    }

    /**
     * 列表按钮点击回调
     */
    @SuppressLint("CheckResult")
    private fun onListClick() {
        L.info(TAG, "onListClick")
        // Example: with lastClick at 700 and a tap at 1000, the gap is 300, so the tap is dropped
        // and lastClick stays 700. A tap at 1250 gives a gap of 550 and goes through.
        if (System.currentTimeMillis() - lastClick < 500) {
            return
        }
        lastClick = System.currentTimeMillis()
        FrameworkRuntime.of(BaseContext.get())
            .getRemoteManager(IAudioMediaPlayManager::class.java)
            .map(IsPlayingPredicate.instance)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Boolean> {
                // When IsPlayingPredicate is true, the playlist is not toggled and only the toast
                // is shown.
                if (it == true) {
                    Toaster.show("当前正在播放电台歌曲")
                } else
                    togglePlayList()
            }, ErrorLogger.instance)
    }

    private fun togglePlayList() {
        // There are three cases. With no top route and the top route name equal to the playlist
        // route, a back press closes the playlist. With no top route otherwise, XRouter is asked
        // to show it. When a top route exists, the playlist route opens with isShowOnNative set to
        // true. The cast throws if the context is not a FragmentActivity.
        val route = RouteManager.getTopRoute()

        if (route == null) {
            if (RouteManager.getTopRouteName() == "route_mini_bar_play_list") {
                (context as FragmentActivity).onBackPressed()
            } else {
                togglePlayList(1)
            }
        } else {
            RouteManager.openRoute("route_mini_bar_play_list", hashMapOf("isShowOnNative" to true))
        }
    }

    /**
     * 播放按钮点击回调
     */
    private fun onPlayClick() {
        // Does nothing until setSongControlViewModel has been called.
        songControlViewModel?.onPlayClick()
    }

    private var songControlViewModel: SongControlViewModel? = null

    /**
     * Every observer casts the context to LifecycleOwner and ignores updates while the view is
     * detached. Calling this again registers another set of observers.
     */
    fun setSongControlViewModel(vm: SongControlViewModel) {
        songControlViewModel = vm
        vm.playStateLiveData().observe(context as LifecycleOwner, Observer {
            if (!isAttachedToWindow) {
                return@Observer
            }
            // The values 2 and 0 show the pause icon. Every other value, including null, shows the
            // play icon.
            if (it == 2 || it == 0) {
                showPauseIcon()
            } else {
                showPlayIcon()
            }
        })

        vm.playListHidden.observe(context as LifecycleOwner, Observer {
            if (!isAttachedToWindow) {
                return@Observer
            }
            // When the playlist is hidden, the list button is removed and the play button gets an
            // 8 dp end margin in its place.
            if (it == true) {
                findViewById<ImageView>(R.id.miniBarList).visibility = View.GONE
                findViewById<ImageView>(R.id.miniBarPlay).layoutParams.let { it ->
                    it as ConstraintLayout.LayoutParams
                    it.setMargins(
                        it.marginStart, (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                                ?: 0, dp(8), (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                                ?: 0
                    )
                    findViewById<ImageView>(R.id.miniBarPlay).layoutParams = it
                }
            } else {
                // The list button comes back, with the end margin reset to 0, only while
                // currentSong has a value. Otherwise nothing changes until the next emission.
                if (vm.currentSong.value != null) {
                    findViewById<ImageView>(R.id.miniBarList).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.miniBarPlay).layoutParams.let { it ->
                        it as ConstraintLayout.LayoutParams
                        it.setMargins(
                            it.marginStart, (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                                    ?: 0, dp(0), (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                                    ?: 0
                        )
                        findViewById<ImageView>(R.id.miniBarPlay).layoutParams = it
                    }
                }
            }
        })

        vm.currentSong.observe(context as LifecycleOwner, Observer {
            if (!isAttachedToWindow) {
                return@Observer
            }
            // Tints the icons only on the change from no lastSongInfo to a non-null song. A later
            // null song does not dim them again.
            if (findViewById<DragCDView>(R.id.dragCDView).lastSongInfo == null && it != null) {
                findViewById<ImageView>(R.id.miniBarList).setColorFilter(SkinColor.getColor(R.color.skin_icon_color))
                findViewById<ImageView>(R.id.miniBarPlay).setColorFilter(SkinColor.getColor(R.color.skin_icon_color))
            }
        })

        findViewById<DragCDView>(R.id.dragCDView).setSongControlViewModel(vm)
    }

    /**
     * An empty string applies the skin floor color. Otherwise Color.parseColor is used, which
     * throws IllegalArgumentException for strings such as "#12". That error is logged and the
     * previous color is kept. The view is invalidated in every case.
     */
    fun setBackgroundColor(colorHexString: String) {
        if (!TextUtils.isEmpty(colorHexString)) {
            try {
                findViewById<MiniBarBackgroundView>(R.id.miniBarBackgroundView).setColor(
                    Color.parseColor(
                        colorHexString
                    )
                )
            } catch (e: Exception) {
                L.error(TAG, "set bg color err $colorHexString")
            }
        } else {
            findViewById<MiniBarBackgroundView>(R.id.miniBarBackgroundView).setColor(
                SkinColor.getColor(
                    R.color.skin_floor_color
                )
            )
        }
        findViewById<MiniBarBackgroundView>(R.id.miniBarBackgroundView).invalidate()
    }

    companion object {
        private const val TAG = "MiniBarView"

        /**
         * Sends {"isShow": shouldShow} to the "ui/togglePlayList" XRouter endpoint. For example,
         * togglePlayList(1) sends {"isShow":1}. The result goes to ToggleCallback.
         */
        fun togglePlayList(shouldShow: Int) {
            val parameter = JsonObject()
            parameter.addProperty("isShow", shouldShow) // 0 for hidden, 1 for show.
            XRouter.call("context", "ui/togglePlayList", parameter.toString(), PluginCallback(ToggleCallback.instance))
        }

        /**
         * A result listener that does nothing. The private constructor leaves the shared instance
         * as the only object.
         */
        private class ToggleCallback private constructor() :
                PluginResultListener {
            override fun onResult(id: String?, status: String, info: String) {
                // do nothing.
            }

            companion object {
                @JvmStatic
                val instance = ToggleCallback()
            }
        }
    }

    /**
     * True only when MediaConfig accepts lastSessionId and currentPlayPosition is at least 0. The
     * infix `and` does not short-circuit, so both sides are always evaluated. Example: a valid
     * session at position -1 gives false, so onListClick toggles the playlist.
     */
    class IsPlayingPredicate : Function<IAudioMediaPlayManager, Boolean> {
        fun isPlayingWithSession(t: IAudioMediaPlayManager): Boolean {
            val sessionValid = DoubanFMContext.get().getConfig(MediaConfig::class.java).isSessionValid(t.lastSessionId)
            return sessionValid and (t.currentPlayPosition >= 0)
        }

        override fun apply(t: IAudioMediaPlayManager): Boolean {
            return isPlayingWithSession(t)
        }

        companion object {
            val instance = IsPlayingPredicate()
        }
    }

    class ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // The message always names onListClick, even when the error comes from the background
            // tap.
            L.error(TAG, "onListClick error = $t")
        }

        companion object {
            val instance = ErrorLogger()
        }
    }

    class HidePlayListAction : Function<IAudioMediaPlayManager, Unit> {
        fun hidePlayListIfSiblings(t: IAudioMediaPlayManager) {
            // Any non-empty result from getSiblingMedia(0, 1) sends togglePlayList(0) to hide the
            // playlist. An empty result does nothing.
            val siblings = t.getSiblingMedia(0, 1)
            if (siblings.isNotEmpty())
                MiniBarView.togglePlayList(0)
        }

        override fun apply(t: IAudioMediaPlayManager) {
            hidePlayListIfSiblings(t)
        }

        companion object {
            val instance = HidePlayListAction()
        }
    }
}
