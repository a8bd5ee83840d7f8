/*
 * Shows a bottom popup whose title text carries a clickable policy link and whose agree and cancel
 * buttons call back to a DialogClickListener. The popup is built once in the constructor;
 * showDialog dims the whole activity window to alpha 0.3 and shows it, and any dismissal restores
 * alpha 1.0 through the dismiss listener.
 */
package com.talderex.radio.utils

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talderex.radio.R

open class AgreementDialogUtil(
    private val context: Activity,
    private val clickListener: DialogClickListener,
) {

    private lateinit var descPop: PopupWindow
    private lateinit var descView: View
    private val alphaShow = 0.3f
    private val alphaDismiss = 1.0f

    init {
        initDesc()
    }

    interface DialogClickListener {
        fun onAgree()
        fun onCancel()
    }

    private fun initDesc() {
        descPop = PopupWindow(context)
        descPop.setClippingEnabled(false)

        descView = View.inflate(context, R.layout.view_dialog_agreement, null)
        descPop.width = ViewGroup.LayoutParams.MATCH_PARENT
        descPop.height = ViewGroup.LayoutParams.WRAP_CONTENT
        descPop.contentView = descView
        // The colour's alpha byte is zero, so the popup's own background is fully transparent.
        descPop.setBackgroundDrawable(ColorDrawable(0x00FFFFFF))
        descPop.animationStyle = R.style.pop_animation

        val title = descView.findViewById<TextView>(R.id.tv_privacy_policy)!!
        val content = descView.findViewById<TextView>(R.id.tv_privacy_policy_content)!!
        setSpanText(context, title, content)

        val btnAgree = descView.findViewById<TextView>(R.id.tv_agree)!!
        // Agree dismisses first and then calls back, while cancel calls back first and then
        // dismisses; either way the dismiss listener restores the window alpha.
        btnAgree.setOnClickListener {
            dismissDialog()
            clickListener.onAgree()
        }

        val btnCancel = descView.findViewById<TextView>(R.id.tv_cancel)!!
        btnCancel.setOnClickListener {
            clickListener.onCancel()
            dismissDialog()
        }

        descPop.setOnDismissListener {
            bgAlpha(alphaDismiss)
        }
    }

    private fun setSpanText(context: Activity, tvPrivacy: TextView, tvContent: TextView) {
        val spannableString = SpannableStringBuilder(tvPrivacy.text)
        val color = ContextCompat.getColor(context, R.color.green_dark)
        // The span runs from the marker's first index to that index plus 12, the marker's length
        // in characters, so just the bracketed name is clickable and coloured.
        spannableString.setSpan(object : RemoveUnderlineSpan(color) {
            override fun onClick(widget: View) {
                UIUtils.startWebViewActivity(context, "https://www.talderex.com/about/privacy",
                    context.getString(R.string.str_privacy_policy))
            }
        }, tvPrivacy.text.indexOf("《豆瓣个人信息保护政策》"), tvPrivacy.text.indexOf("《豆瓣个人信息保护政策》") + 12,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
        tvPrivacy.text = spannableString
    }

    fun showDialog() {
        // Returning early avoids dimming twice or re-showing a popup that is already up.
        if (descPop.isShowing) {
            return
        }
        bgAlpha(alphaShow)
        val parent: View = context.findViewById(android.R.id.content)!!
        // The y offset is the gap between the decor view bottom and the content bottom, e.g. 2400
        // - 2280 = 120 pixels, lifting the popup above that strip.
        descPop.showAtLocation(parent, Gravity.BOTTOM, 0,
            context.window.decorView.bottom - parent.bottom)
    }

    private fun dismissDialog() {
        if (!descPop.isShowing) {
            return
        }
        descPop.dismiss()
    }

    private fun bgAlpha(f: Float) {
        val lp = context.window.attributes
        lp.alpha = f
        context.window.attributes = lp
    }

    /**
     * Subclasses supply onClick; this base only draws the link in the given colour with no
     * underline.
     */
    abstract class RemoveUnderlineSpan(private val spanColor: Int) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = spanColor
            ds.isUnderlineText = false
        }
    }
}
