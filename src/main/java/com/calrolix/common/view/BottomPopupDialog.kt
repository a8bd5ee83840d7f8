/*
 * Shows a subclass-supplied view in a full-window PopupWindow at the bottom of an Activity, with
 * an optional blurred or dimmed background. Construction builds the layouts and the popup.
 * showDialog and dismissDialog mirror each other: they add or remove an overlay in the activity's
 * content frame, apply or undo the background, and flip isShowing, which makes repeat calls do
 * nothing.
 */
package com.calrolix.common.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import com.calrolix.common.R
import jp.wasabeef.blurry.Blurry

/**
 * 底部弹出的Dialog
 */
abstract class BottomPopupDialog(val activity: Activity) {

    /**
     * Background types for setBackgroundType; any other value leaves the background untouched on
     * both show and dismiss.
     */
    companion object {
        const val TYPE_BACKGROUND_TRANSPARENT = 0
        const val TYPE_BACKGROUND_BLUR = 1 // 高斯模糊
        const val TYPE_BACKGROUND_BLACK_30 = 2 // 30%的黑色背景

        private const val ALPHA_SHOW = 0.3f
        private const val ALPHA_DISMISS = 1f
    }

    private lateinit var dialogContainerView: ConstraintLayout
    private lateinit var containerView: ConstraintLayout
    private lateinit var contentView: ConstraintLayout
    private lateinit var dialogView: View
    private lateinit var popupWindow: PopupWindow
    private lateinit var rootContentView: FrameLayout

    private var backgroundType = TYPE_BACKGROUND_TRANSPARENT

    private var isShowing = false

    /**
     * initContainer must run first because initPopupWindow hands dialogView to the popup. Both run
     * inside this constructor, so a subclass's getContentView runs before the subclass's own
     * properties are assigned.
     */
    init {
        initContainer()
        initPopupWindow()
    }

    private fun initContainer() {
        rootContentView =
            activity.window.decorView.rootView.findViewById<View>(android.R.id.content) as FrameLayout
        containerView =
            View.inflate(activity, R.layout.view_dialog_container, null).findViewById<ConstraintLayout>(R.id.cl_container)!!
        dialogView = View.inflate(activity, R.layout.view_bottom_popup_dialog, null)

        dialogContainerView = dialogView.findViewById<ConstraintLayout>(R.id.cl_container)!!
        contentView = dialogView.findViewById<ConstraintLayout>(R.id.cl_content)!!
        contentView.addView(getContentView(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        // 将弹窗界面的底部间距设置为窗口底部与内容区域底部之间的差值
        val params = contentView.layoutParams as ConstraintLayout.LayoutParams
        // The gap below the content frame: a decor bottom of 2400 and a content bottom of 2274
        // give 126, which keeps the content clear of that strip inside the full-window, unclipped
        // popup.
        val bottomMargin = activity.window.decorView.bottom - rootContentView.bottom
        params.bottomMargin = bottomMargin
    }

    /** 子类返回显示在弹窗内部的View */
    protected abstract fun getContentView(): View

    /** 初始化PopupWindow */
    private fun initPopupWindow() {
        popupWindow = PopupWindow(activity)
        popupWindow.isClippingEnabled = false
        popupWindow.width = WindowManager.LayoutParams.MATCH_PARENT
        popupWindow.height = WindowManager.LayoutParams.MATCH_PARENT
        popupWindow.animationStyle = R.style.pop_animation
        popupWindow.contentView = dialogView
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** 显示Dialog */
    open fun showDialog() {
        if (isShowing()) return
        // The background is set up before the overlay joins the content frame, and the overlay
        // then serves as the view the popup is shown against.
        initBackgroundBeforeShow()
        rootContentView.addView(containerView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        isShowing = true
        popupWindow.showAtLocation(containerView, Gravity.BOTTOM, 0, 0);
    }

    /** 关闭Dialog */
    open fun dismissDialog() {
        if (!isShowing()) return
        // Undone in reverse order of showDialog. initBackgroundAfterDismiss reads the current
        // backgroundType, so changing the type while showing leaves the first effect in place.
        popupWindow.dismiss()
        rootContentView.removeView(containerView)
        initBackgroundAfterDismiss()
        isShowing = false
    }

    /** 点击容器外部，是否可以关闭Dialog */
    fun setCancelOnTouchOutside(isCancel: Boolean) {
        if (isCancel)
            // dialogContainerView fills the popup around the content, so a click there counts as a
            // touch outside.
            dialogContainerView.setOnClickListener { dismissDialog() }
        else
            dialogContainerView.setOnClickListener(null)
    }

    /** 当前Dialog是否正在显示中 */
    fun isShowing(): Boolean {
        return isShowing
    }

    /** 设置背景类型 */
    fun setBackgroundType(type: Int) {
        this.backgroundType = type
    }

    /** 根据背景类型，初始化显示前初始化背景 */
    fun initBackgroundBeforeShow() {
        when (backgroundType) {
            TYPE_BACKGROUND_BLUR -> {
                // Downsamples the content frame by 2, blurs it with radius 25 and lays the copy
                // onto the frame; Blurry.delete removes it again.
                Blurry.with(activity)
                    .radius(25)
                    .sampling(2)
                    .onto(rootContentView)
            }

            TYPE_BACKGROUND_BLACK_30 -> bgAlpha(ALPHA_SHOW)
        }
    }

    /** 根据背景类型，初始化dismis后初始化背景 */
    fun initBackgroundAfterDismiss() {
        when (backgroundType) {
            TYPE_BACKGROUND_BLUR -> Blurry.delete(rootContentView)

            TYPE_BACKGROUND_BLACK_30 -> bgAlpha(ALPHA_DISMISS)
        }
    }

    /** 背景变暗 */
    private fun bgAlpha(alpha: Float) {
        // Window attributes only take effect when assigned back. This fades the activity window,
        // not the popup's own window; 0.3 dims it and 1 restores it.
        val lp = activity.window.attributes
        lp.alpha = alpha
        activity.window.attributes = lp
    }

}
