/*
 * Draws a spinning record for the mini bar. A shadow, a disc, a round cover image and a pin are
 * stacked in a frame at fixed dp sizes and margins, and the cover image is loaded through Glide.
 * startRotation lazily creates one endless 4-second linear rotation for the disc and one for the
 * cover, and later calls only resume them if they are paused. Detaching from the window pauses
 * both and records whether the disc was actively spinning, so reattaching restarts rotation only
 * in that case.
 */
package com.tencent.blackkey.frontend.usecase.mini_bar

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talderex.radio.R
import com.tencent.blackkey.ui.dimen.DimenUtils.dp
import com.tencent.blackkey.frontend.adapters.glide.request.GlideRequestAdapter

class CDView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0)
  : FrameLayout(context, attr, defStyle) {

  private val pinView = ImageView(context).apply {
    setImageResource(R.drawable.img_mini_bar_pin)
  }
  private val coverView = ImageView(context)
  private val discView = ImageView(context).apply {
    setImageResource(R.drawable.img_mini_bar_lp)
  }
  private val shadowView = ImageView(context).apply {
    setImageResource(R.drawable.img_mini_bar_lp_shadow)
  }

  private var discAnimator: ObjectAnimator? = null
  private var coverAnimator: ObjectAnimator? = null
  private var pausedOnDetach = false

  /**
   * Children are added back to front, so the pin drawn last sits on top of the cover. Cover and
   * pin share the same 20dp box at 30dp offsets, which centres them on the 50dp disc: disc centre
   * at 40,41 and cover centre at 40,40.
   */
  init {
    this.addView(shadowView, LayoutParams(
        82.dp,
        82.dp,
        Gravity.TOP
    ))
    this.addView(discView, LayoutParams(
        50.dp,
        50.dp,
        Gravity.TOP
    ).apply {
      setMargins(15.dp, 16.dp, 0, 0)
    })
    this.addView(coverView, LayoutParams(
        20.dp,
        20.dp,
        Gravity.TOP
    ).apply {
      setMargins(30.dp, 30.dp, 0, 0)
    })
    this.addView(pinView, LayoutParams(
        20.dp,
        20.dp,
        Gravity.TOP
    ).apply {
      setMargins(30.dp, 30.dp, 0, 0)
    })

    showDefaultCover()
  }

  /**
   * The default cover is shown while the image loads and again if the load fails, and Glide crops
   * the result to a circle.
   */
  fun loadCover(url: String) {
    GlideRequestAdapter.adapt(Glide.with(this)
        .load(url)
        .apply(RequestOptions.circleCropTransform()
            .placeholder(R.drawable.icon_mini_bar_default_cover)
            .error(R.drawable.icon_mini_bar_default_cover)
        ))
        .into(coverView)
  }

  fun pauseAnimations() {
    discAnimator?.pause()
    coverAnimator?.pause()
  }

  fun showDefaultCover() {
    Glide.with(this)
        .load(R.drawable.icon_mini_bar_default_cover)
        .apply(RequestOptions.bitmapTransform(com.bumptech.glide.load.resource.bitmap.CircleCrop()))
        .into(coverView)
  }

  /**
   * Repeated calls never restart an animator, they only resume a paused one. The rotation angle
   * therefore continues from where it stopped instead of jumping back to 0.
   */
  fun startRotation() {
    if (discAnimator == null) {
      discAnimator = ObjectAnimator.ofFloat(discView, "rotation", 0f, 360f).apply {
        duration = 4_000L
        repeatCount = ObjectAnimator.INFINITE
        interpolator = LinearInterpolator()
        start()
      }
    } else {
      if (discAnimator!!.isPaused) {
        discAnimator?.resume()
      }
    }

    if (coverAnimator == null) {
      coverAnimator = ObjectAnimator.ofFloat(coverView, "rotation", 0f, 360f).apply {
        duration = 4_000L
        repeatCount = ObjectAnimator.INFINITE
        interpolator = LinearInterpolator()
        start()
      }
    } else {
      if (coverAnimator!!.isPaused) {
        coverAnimator?.resume()
      }
    }
  }

  /**
   * Only the disc animator is checked, and this returns false before the first startRotation.
   */
  fun isPaused() = discAnimator?.isPaused ?: false

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (pausedOnDetach) {
      pausedOnDetach = false
      startRotation()
    }
  }

  override fun onDetachedFromWindow() {
    // This is read before pauseAnimations runs, because after that call the disc would always
    // report paused. A disc the caller had already paused stays paused after reattach.
    pausedOnDetach = discAnimator?.let { it.isRunning && !it.isPaused } ?: false
    pauseAnimations()
    super.onDetachedFromWindow()
  }

}
