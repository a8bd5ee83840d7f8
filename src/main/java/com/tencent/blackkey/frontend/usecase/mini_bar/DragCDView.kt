/*
 * Builds a mini-bar view group that shows a partly hidden, rotating CD, a next-song panel behind
 * it and a one-line song label, and lets the user drag the CD rightwards. Touch moves on the CD
 * write dragOffsetX and translationX and call layoutChildren directly, so children move without a
 * layout pass. On release, triggerSnapAnimation may reset the song, then runs a Choreographer
 * frame loop that eases the offset back to zero over 400 ms with an overshoot. After
 * setSongControlViewModel is called, the view model's song and play-state LiveData drive the
 * cover, the label text and the CD rotation.
 */
package com.tencent.blackkey.frontend.usecase.mini_bar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.talderex.radio.R
import com.tencent.blackkey.base.skin.SkinResources as SkinColors
import com.tencent.blackkey.backend.api.executors.media.MediaExecutor
import com.tencent.blackkey.backend.frameworks.media.audio.IAudioMediaPlayManager
import com.tencent.blackkey.backend.frameworks.lyric.load.helper.LyricLoadTag
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.ui.dimen.DimenUtils
import com.tencent.blackkey.frontend.usecase.main.viewmodel.SongControlViewModel
import com.tencent.blackkey.frontend.utils.ImageUrlHelper
import com.tencent.blackkey.frontend.utils.ScreenUtils
import com.tencent.component.song.SongInfo
import io.reactivex.functions.Consumer
import kotlin.math.max

class DragCDView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) : ViewGroup(context, attr, defStyle) {
    private val cdView: CDView = CDView(context, attr, defStyle)
    private val nextSongView: View

    private val nextSongLabel: AppCompatTextView

    private var songControlViewModel: SongControlViewModel? = null

    /**
     * Both limits are compared with the raw screen X of the finger. For example, a 1080 px wide
     * screen gives a maximum of 324 px and a threshold of 226.8 px.
     */
    private var maxDragDistance: Float = ScreenUtils.getScreenWidth() * 0.3f
    private var snapThreshold: Float = maxDragDistance * 0.7f

    private var dragOffsetX: Float = 0f
    var lastSongInfo: SongInfo? = null
    /**
     * This private field is separate from the View translation property. Only layoutChildren reads
     * it, to shift the CD.
     */
    private var translationX: Float = 0f

    private val overshootInterpolator = OvershootInterpolator()

    /**
     * True only while the snap-back animation runs, not while the finger drags. Clearing it makes
     * the next pending frame callback return, which stops the animation.
     */
    private var dragging: Boolean = false
    /**
     * Also reused as the start time of the snap-back animation.
     */
    private var touchDownTime: Long = 0L
    private var releaseStartOffset: Float = 0f

    /**
     * Cleared after a drag that switches the song, so the label stays faded and in place until
     * updateSongInfo sets it again.
     */
    private var labelLayoutEnabled = true

    /**
     * Written by layoutChildren and read by the label's onDraw to decide whether to start the
     * marquee.
     */
    private var textMaxWidth: Int = 0

    /**
     * DST_OUT removes the destination wherever this paint is opaque. The white-to-transparent
     * gradient therefore erases fully at 0 and not at all at FADE_HEIGHT dp.
     */
    private val fadePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        shader = LinearGradient(
                0f, 0f,
                0f, DimenUtils.toPx(FADE_HEIGHT).toFloat(),
                intArrayOf(Color.WHITE, Color.TRANSPARENT),
                floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP)
    }

    private val songNameColor: Int get() = SkinColors.getColor(R.color.skin_text_main_color)

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        // The offscreen layer limits the DST_OUT erase to this child's pixels instead of
        // everything already drawn in the window.
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)

        val ret = super.drawChild(canvas, child, drawingTime)

        val translateValue = ((height - width) / 2f)

        val count = canvas.save()
        // The 90 degree rotation plus this translate map the rect's y range 0..FADE_HEIGHT onto
        // screen x from width down to width minus FADE_HEIGHT, and its x range from -t to width+t
        // onto the full height. Each child is therefore faded out toward the right edge.
        canvas.rotate(90f, width / 2f, height / 2f)
        canvas.translate(0f, translateValue)
        canvas.drawRect(
                0 - translateValue, 0f,
                width + translateValue, DimenUtils.toPx(FADE_HEIGHT).toFloat(),
                fadePaint)
        canvas.restoreToCount(count)

        canvas.restoreToCount(saveCount)
        return ret
    }

    /**
     * The main text color at alpha 0x80, i.e. half opacity.
     */
    val skinNameTipColor: Int
        get() = ColorUtils.setAlphaComponent(SkinColors.getColor(R.color.skin_text_main_color), 0x80)

    /**
     * The passed bounds are ignored. Child positions come from this view's own left, top, right
     * and bottom fields.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutChildren()
    }

    private fun layoutChildren() {
        run {
            // The CD box is CD_INVISIBLE_WIDTH (82 dp) wide and its right edge sits at 81 dp plus
            // translationX. At rest it therefore starts 1 dp left of left and slides right with
            // the drag.
            val right = left + translationX.toInt() + DimenUtils.toPx(CD_SIZE) + DimenUtils.toPx(CD_GAP) + DimenUtils.toPx(16)
            cdView.layout(
                    right - DimenUtils.toPx(CD_INVISIBLE_WIDTH),
                    top,
                    right,
                    bottom)
        }

        run {
            // The panel's left edge stays fixed at CD_GAP, and its right edge is 38 dp plus
            // dragOffsetX. The panel widens as the CD is dragged, revealing more of it.
            val right = left + dragOffsetX.toInt() - DimenUtils.toPx(2) + DimenUtils.toPx(CD_GAP) + DimenUtils.toPx(CD_SIZE) / 2

            nextSongView.layout(
                    left + DimenUtils.toPx(CD_GAP),
                    top + DimenUtils.toPx(TOP_MARGIN),
                    right,
                    bottom - DimenUtils.toPx(TOP_MARGIN))
        }

        if (labelLayoutEnabled) {
            // The label fades linearly with the drag. An offset of 113 px against a 226.8 px
            // threshold gives alpha of about 0.5, and it reaches 0 at the threshold.
            nextSongLabel.alpha = 1 - dragOffsetX / snapThreshold
            // The label moves at 60% of the finger's offset, starting CD_SIZE dp from left.
            val labelLeft = left + (dragOffsetX * 0.6f).toInt() + DimenUtils.toPx(CD_SIZE)

            textMaxWidth = right - left - DimenUtils.toPx(CD_SIZE) - DimenUtils.toPx(16)

            // A zero spec is UNSPECIFIED, so the label reports its natural single-line height.
            // That height is then centred in AVG_HEIGHT and shifted down by TOP_MARGIN - 1 dp.
            nextSongLabel.measure(0, 0)
            val realHeight = nextSongLabel.measuredHeight
            val labelTop = top + ((DimenUtils.toPx(AVG_HEIGHT) - realHeight) shr 1) + DimenUtils.toPx(TOP_MARGIN - 1)

            nextSongLabel.layout(
                    labelLeft, labelTop,
                    right, labelTop + realHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Both children are measured with UNSPECIFIED widths. The panel's height is forced to
        // AVG_HEIGHT.
        cdView.measure(0, 0)

        nextSongView.measure(0, MeasureSpec.makeMeasureSpec(DimenUtils.toPx(AVG_HEIGHT), MeasureSpec.EXACTLY))
    }

    fun setSongControlViewModel(viewModel: SongControlViewModel) {
        songControlViewModel = viewModel

        // The context must be a LifecycleOwner, or the cast throws. Updates that arrive while the
        // view is detached are dropped.
        viewModel.songLiveData().observe(context as LifecycleOwner, Observer {
            if (!isAttachedToWindow) {
                return@Observer
            }
            updateSongInfo(it)
        })

        viewModel.playStateLiveData().observe(context as LifecycleOwner, Observer {
            if (!isAttachedToWindow) {
                return@Observer
            }
            // Other play-state values leave the rotation unchanged.
            when (it) {
                3 -> cdView.pauseAnimations()
                2, 5, 1 -> cdView.startRotation()
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        // These locals live in the listener closure and are shared by every event of a gesture.
        // down marks a tap candidate, and passSectionCut latches once switching is allowed.
        var down: Boolean = true
        var downX = 0f
        var passSectionCut = false

        cdView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A touch that lands while the snap-back is running stops it, and that touch
                    // never counts as a tap.
                    down = !dragging

                    if (dragging) {
                        dragging = false
                    }

                    downX = event.rawX
                    passSectionCut = false

                    touchDownTime = System.currentTimeMillis()
                }
                MotionEvent.ACTION_UP -> {
                    // A tap opens the play list only when the remote play manager reports at least
                    // one sibling media. The snap animation still runs afterwards.
                    if (down) {
                        // check media valid
                        FrameworkRuntime.get(BaseContext.current())
                                .getRemoteManager(IAudioMediaPlayManager::class.java)
                                .map {
                                    val siblingMedia = it.getSiblingMedia(0, 1)
                                    if (siblingMedia.isNotEmpty()) {
                                        MiniBarView.togglePlayList(0)
                                    }
                                }
                                .subscribe(Consumer {
                                }, Consumer {
                                    L.e(LyricLoadTag.tag(), "minibar get sibling data error")
                                })
                    }

                    triggerSnapAnimation(passSectionCut)
                }
                MotionEvent.ACTION_CANCEL -> triggerSnapAnimation(passSectionCut)
                MotionEvent.ACTION_MOVE -> {
                    // Past maxDragDistance the offset freezes at its last value. The offset is the
                    // raw screen X, not the distance from downX: a finger at 200 px gives
                    // dragOffsetX 200 and translationX 175.
                    if (event.rawX <= maxDragDistance) {
                        dragOffsetX = event.rawX
                        translationX = max(dragOffsetX - 25, 0f)
                        layoutChildren()
                    }

                    if (down) {
                        // Once the finger moves 10 px or more, down stays false for the rest of
                        // the gesture.
                        down = (Math.abs(event.rawX - downX) < 10)
                    }

                    // Checked on every move beyond the threshold until isSeekAllowed(100) first
                    // returns true, then kept for the gesture.
                    if (passSectionCut.not() && event.rawX > snapThreshold) {
                        passSectionCut = (MediaExecutor.isSeekAllowed(100))
                    }
                }
            }

            true
        }
    }

    private fun triggerSnapAnimation(switchAllowed: Boolean) {
        touchDownTime = System.currentTimeMillis()
        releaseStartOffset = dragOffsetX

        // A song is reset only if the release point is at or past the threshold and switching was
        // allowed during the drag.
        if (releaseStartOffset >= snapThreshold && switchAllowed) {
            // 过线，如果能够切歌就切下一首
            resetSongInfo()
            labelLayoutEnabled = false
        }

        // The callback runs on a later frame, so dragging is already true by then.
        Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                if (dragging.not()) {
                    return
                }

                val offset = System.currentTimeMillis() - touchDownTime
                // After 400 ms the offset snaps to 0 and the loop ends.
                if (offset > 400) {
                    dragOffsetX = 0f
                    layoutChildren()
                    dragging = false
                    nextSongLabel.invalidate()
                } else {
                    // The overshoot carries the offset past zero. At 200 ms, t=0.5 maps to 1.125,
                    // so a release at 200 px gives dragOffsetX = -25.
                    val interpolation = overshootInterpolator.getInterpolation(offset.toFloat() / 400f)
                    dragOffsetX = (1 - interpolation) * releaseStartOffset
                    translationX = dragOffsetX
                    layoutChildren()
                    Choreographer.getInstance().postFrameCallback(this)
                }
            }
        })

        dragging = true
    }

    private fun resetSongInfo() {
        // If no song is set yet while loading, re-posting null makes the observer call
        // updateSongInfo, which turns the label layout back on even though the song is unchanged.
        songControlViewModel?.resetSong()

        if (songControlViewModel?.songLiveData()?.value == null
                && songControlViewModel?.loadingLiveData()?.value == true) {
            songControlViewModel?.songLiveData()?.postValue(null)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateSongInfo(songInfo: SongInfo?) {
        // Text and cover change only when the song differs by equals. The label reset below runs
        // on every call.
        if (lastSongInfo != songInfo) {
            val builder = StringBuilder()

            // A null song or a blank cover URL shows the default cover.
            val url = songInfo?.let { ImageUrlHelper.albumPicUrl(it.albumMid(), it.albumId()) } ?: ""
            if (url.isBlank()) {
                cdView.showDefaultCover()
            } else {
                cdView.loadCover(url)
            }

            // The label text starts with padding spaces. For a song it shows the name and the
            // singers joined by " / ". With no song, the loading text appears only if loading is
            // true and either the empty flag is set or the CD is not paused.
            nextSongLabel.text = builder.append("   ").append(
                    if (songInfo != null) {
                        nextSongLabel.setTextColor(songNameColor)
                        "${songInfo.name} - ${songInfo.singers().joinToString(separator = " / ") { it.title }}"
                    } else {
                        nextSongLabel.setTextColor(skinNameTipColor)
                        if (songControlViewModel?.emptyLiveData()?.value == true || !cdView.isPaused()) {
                            if (songControlViewModel?.loadingLiveData()?.value != true) {
                                "暂无歌曲"
                            } else {
                                "正在加载"
                            }
                        } else {
                            "暂无歌曲"
                        }
                    })
            // Deselecting stops any running marquee. The label's onDraw restarts it if the new
            // text is too wide.
            nextSongLabel.isSelected = false
            nextSongLabel.measure(0, 0)

            lastSongInfo = songInfo
        }

        labelLayoutEnabled = true
        nextSongLabel.alpha = 1.0f
    }

    /**
     * Both colors are getters, so each call picks up the current skin colors.
     */
    fun refreshTextColor() {
        if (lastSongInfo == null) {
            nextSongLabel.setTextColor(skinNameTipColor)
        } else {
            nextSongLabel.setTextColor(songNameColor)
        }
    }

    private companion object {
        const val FADE_HEIGHT = 16
        const val CD_SIZE = 50

        const val CD_GAP = 15

        const val CD_INVISIBLE_WIDTH = CD_SIZE + 32

        const val TOP_MARGIN = 19
        const val AVG_HEIGHT = 45
    }

    init {
        // Runs after all property initializers above, since this init block comes last.
        nextSongView = LayoutInflater.from(context).inflate(R.layout.view_next_song, this, false)
                .apply {
                    layoutParams = layoutParams.apply {
                        height = DimenUtils.toPx(AVG_HEIGHT)
                    }

                    findViewById<TextView>(R.id.nextSongText).setTextColor(Color.BLACK)
                    findViewById<TextView>(R.id.nextSongText).setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.toPx(12).toFloat())
                    // The start margin is 16 dp. The top and bottom margins are copied from the
                    // panel's params when those are margin params, otherwise 0, and the end margin
                    // is kept.
                    findViewById<TextView>(R.id.nextSongText).layoutParams = (findViewById<TextView>(R.id.nextSongText).layoutParams as MarginLayoutParams).apply {
                        setMargins(
                                DimenUtils.toPx(16),
                                (layoutParams as? MarginLayoutParams)?.topMargin
                                        ?: 0,
                                marginEnd,
                                (layoutParams as? MarginLayoutParams)?.bottomMargin
                                        ?: 0)
                        height = DimenUtils.toPx(AVG_HEIGHT)
                    }
                }

        // isFocused always returns true, so the marquee can scroll without focus. onDraw turns on
        // endless repetition and selection only when the measured width exceeds textMaxWidth and
        // the limit is still 0; otherwise it sets the limit to 0.
        nextSongLabel = object : AppCompatTextView(context, attr, defStyle) {
            override fun onDraw(canvas: Canvas?) {
                super.onDraw(canvas)

                if (measuredWidth > textMaxWidth
                        && marqueeRepeatLimit == 0) {
                    marqueeRepeatLimit = -1
                    isSelected = true
                } else {
                    marqueeRepeatLimit = 0
                }
            }

            override fun isFocused(): Boolean {
                return true
            }
        }
        nextSongLabel.apply {
            text = "    暂无歌曲"
            ellipsize = TextUtils.TruncateAt.MARQUEE
            setTextColor(skinNameTipColor)
            setIncludeFontPadding(false)
            setPadding(DimenUtils.toPx(16), paddingTop, paddingRight, paddingBottom)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.toPx(13).toFloat())
            setMaxLines(1)
        }

        // The CD is added last, so it draws above the panel and the label.
        addView(nextSongView, LayoutParams(LayoutParams.WRAP_CONTENT, DimenUtils.toPx(AVG_HEIGHT)))
        addView(nextSongLabel, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(cdView)

        setupTouchListener()
    }
}
