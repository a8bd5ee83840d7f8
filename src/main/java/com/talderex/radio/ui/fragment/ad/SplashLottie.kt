/*
 * Loads a splash-ad Lottie animation from a zip file that DoubanAdManager supplies and plays it
 * looping, scaled so the composition's width fills the view's measured width. load starts an
 * asynchronous parse, and its success listener stores the composition, hands it to the view and
 * calls play. play runs only once a composition exists and the view is visible; otherwise it
 * returns without queueing anything, so a caller must call it again later. When the view has not
 * been laid out yet, playback waits for its next layout change.
 */
package com.talderex.radio.ui.fragment.ad

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.talderex.ad.DoubanAdManager
import com.talderex.ad.model.DoubanAd
import com.talderex.frodo.utils.LogUtils
import java.io.BufferedInputStream
import java.util.zip.ZipInputStream

private const val TAG = "SplashAdUtils"

class SplashLottie(
    val context: Context,
    val doubanAd: DoubanAd,
    val lottieView: LottieAnimationView
) {

    /**
     * Stays null until load's success listener fires, and play does nothing while it is null.
     */
    var composition: LottieComposition? = null

    fun load() {

        // A null file means nothing loads and the repeat settings below are never applied.
        val file = DoubanAdManager.getInstance().getLottieFile(doubanAd)
        if (file != null) {
            try {
                // The string is the cache key for the parsed composition, and the listeners run
                // when the parse finishes.
                LottieCompositionFactory.fromZipStream(
                    ZipInputStream(BufferedInputStream(file)),
                    "ad_click_button"
                )
                    .addListener {
                        composition = it
                        composition?.let {
                            lottieView.setComposition(it)
                            play()
                        }
                    }.addFailureListener {
                        LogUtils.d(TAG, "load click lottie failed,$it")
                    }
            } catch (e: Exception) {
                LogUtils.e(TAG, "load click lottie failed", e)
            }

            // Applied right after the load starts, so playback loops forever and restarts from the
            // first frame.
            lottieView.repeatCount = ValueAnimator.INFINITE
            lottieView.repeatMode = ValueAnimator.RESTART

        }
    }

    fun play() {
        if (composition == null || lottieView.visibility != View.VISIBLE) {
            return
        }
        // Requires both a finished layout and no pending one, so the width measured below is
        // current.
        if (ViewCompat.isLaidOut(lottieView) && !lottieView.isLayoutRequested) {
            playWithScale()
        } else {
            // Wait for the first layout so the measured width is known
            lottieView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so that later layout changes do not restart or rescale the
                    // animation.
                    lottieView.removeOnLayoutChangeListener(this)
                    playWithScale()
                }
            })
        }
    }

    private fun playWithScale() {
        val w = lottieView.measuredWidth
        // Not null here, because play checks the composition before reaching this point.
        val cw = composition!!.bounds.width()

        // A 1080 px wide view and a 360-wide composition give a scale of 3.0.
        val scale = (w * 1.0f / cw)
        LogUtils.v(TAG, "playWithScale width=$w cw=$cw")

        // Scales of 0.05 or less leave the current scale as it is, and this includes 0 when the
        // view measured zero width.
        if (scale > 0.05f) {
            LogUtils.v(TAG, "playWithScale old=${lottieView.scale} new=$scale")
            lottieView.scale = scale
        }

        lottieView.playAnimation()
    }

}
