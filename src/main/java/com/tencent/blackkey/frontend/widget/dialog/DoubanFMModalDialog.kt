/*
 * Shows a modal dialog with a title, a body text and up to three buttons, coloured from
 * MvUrlConfig skin colours. The layout is inflated once and bound through data binding, and each
 * property setter below writes straight into the bound views. Each button property pushes its
 * text, click action and colour into two views, one for the horizontal arrangement and one for the
 * vertical. Setting a button text or isHorizontal calls updateLayout, which picks the visible
 * arrangement. If the binding is null, setters still store their value but change no view.
 */
package com.tencent.blackkey.frontend.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import com.talderex.radio.R
import com.talderex.radio.databinding.DialogModalBinding
import com.tencent.blackkey.base.skin.SkinResources as MvUrlConfig
import com.tencent.blackkey.component.logger.L

open class DoubanFMModalDialog(private val windowContext: Context) : Dialog(windowContext) {
    /**
     * Created on first access, which happens in init through setContentView, so the dialog keeps
     * this one view for its lifetime.
     */
    private val rootView by lazy {
        LayoutInflater.from(windowContext).inflate(R.layout.dialog_modal, null, false)
    }

    /**
     * DataBindingUtil.bind is declared to return a nullable binding, so every use goes through ?.
     * and a missing binding makes view writes no-ops rather than crashes.
     */
    private val rootViewBinding: DialogModalBinding? by lazy {
        DataBindingUtil.bind<DialogModalBinding>(rootView)
    }

    /**
     * The content view and transparent window background are set before bindViews colours the
     * views. updateLayout is not called here, so container visibility stays as inflated until a
     * button text or isHorizontal is assigned.
     */
    init {
        setContentView(rootView)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        bindViews()
    }

    /**
     * Any Throwable from the platform dismiss is logged with this dialog's toString and not
     * rethrown, so callers never see a failed dismiss.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (t: Throwable) {
            L.error("MOOModalDialog", "dismiss fail. dialog: $this", t)
        }
    }

    /**
     * Backing fields start empty without running the setters, so the views keep their inflated
     * text until the first assignment; the title goes to extraText3.
     */
    var title = ""
        set(value) {
            field = value
            rootViewBinding?.extraText3?.text = value
        }

    /**
     * Unlike the button texts, the body text does not trigger updateLayout.
     */
    var content = ""
        set(value) {
            field = value
            rootViewBinding?.contentText?.text = value
        }

    // Each button exists twice: once in the horizontal row and once in the vertical list.
    var button1Text = ""
        set(value) {
            field = value
            rootViewBinding?.titleText?.text = value
            rootViewBinding?.negativeText?.text = value
            updateLayout()
        }

    /**
     * Null clears the listener on both views. A non-null lambda is wrapped once per view, and both
     * wrappers call it with the clicked view.
     */
    var button1Action: ((View) -> Unit)? = null
        set(value) {
            field = value
            rootViewBinding?.titleText?.setOnClickListener(value?.let { View.OnClickListener(it) })
            rootViewBinding?.negativeText?.setOnClickListener(value?.let { View.OnClickListener(it) })
        }

    /**
     * True paints both button1 views with the accent colour. False restores the skin main text
     * colour that bindViews applied, so the label matches the unhighlighted ones again.
     */
    var highlightButton1: Boolean = false
        set(value) {
            field = value
            if (value) {
                rootViewBinding?.titleText?.setTextColor(context.resources.getColor(R.color.colorAccent))
                rootViewBinding?.negativeText?.setTextColor(context.resources.getColor(R.color.colorAccent))
            } else {
                val textColor = MvUrlConfig.Companion.getInstance().getColor(R.color.skin_text_main_color)
                rootViewBinding?.titleText?.setTextColor(textColor)
                rootViewBinding?.negativeText?.setTextColor(textColor)
            }
        }

    /**
     * Button 2 maps to messageText and neutralText; view ids do not follow the button numbers, so
     * go by these setters when editing the layout.
     */
    var button2Text = ""
        set(value) {
            field = value
            rootViewBinding?.messageText?.text = value
            rootViewBinding?.neutralText?.text = value
            updateLayout()
        }

    var button2Action: ((View) -> Unit)? = null
        set(value) {
            field = value
            rootViewBinding?.messageText?.setOnClickListener(value?.let { View.OnClickListener(it) })
            rootViewBinding?.neutralText?.setOnClickListener(value?.let { View.OnClickListener(it) })
        }

    var highlightButton2: Boolean = false
        set(value) {
            field = value
            if (value) {
                rootViewBinding?.messageText?.setTextColor(context.resources.getColor(R.color.colorAccent))
                rootViewBinding?.neutralText?.setTextColor(context.resources.getColor(R.color.colorAccent))
            } else {
                val textColor = MvUrlConfig.Companion.getInstance().getColor(R.color.skin_text_main_color)
                rootViewBinding?.messageText?.setTextColor(textColor)
                rootViewBinding?.neutralText?.setTextColor(textColor)
            }
        }

    /**
     * Button 3 maps to positiveText and extraText1.
     */
    var button3Text = ""
        set(value) {
            field = value
            rootViewBinding?.positiveText?.text = value
            rootViewBinding?.extraText1?.text = value
            updateLayout()
        }

    var button3Action: ((View) -> Unit)? = null
        set(value) {
            field = value
            rootViewBinding?.positiveText?.setOnClickListener(value?.let { View.OnClickListener(it) })
            rootViewBinding?.extraText1?.setOnClickListener(value?.let { View.OnClickListener(it) })
        }

    var highlightButton3: Boolean = false
        set(value) {
            field = value
            if (value) {
                rootViewBinding?.positiveText?.setTextColor(context.resources.getColor(R.color.colorAccent))
                rootViewBinding?.extraText1?.setTextColor(context.resources.getColor(R.color.colorAccent))
            } else {
                val textColor = MvUrlConfig.Companion.getInstance().getColor(R.color.skin_text_main_color)
                rootViewBinding?.positiveText?.setTextColor(textColor)
                rootViewBinding?.extraText1?.setTextColor(textColor)
            }
        }

    /**
     * Defaults to true; assigning it reruns updateLayout even when no text changed, switching
     * which set of containers is visible.
     */
    var isHorizontal: Boolean = true
        set(value) {
            field = value
            updateLayout()
        }

    /**
     * The extraContainer background is tinted with the floor colour through SRC_IN, which keeps
     * the drawable's shape but replaces its colour. Every text view gets the main text colour and
     * each divider the divider colour, read once when the dialog is built.
     */
    private fun bindViews() {
        rootViewBinding?.extraContainer?.background?.setColorFilter(MvUrlConfig.Companion.getInstance().getColor(R.color.skin_floor_color), PorterDuff.Mode.SRC_IN)
        val textColor = MvUrlConfig.Companion.getInstance().getColor(R.color.skin_text_main_color)
        val dividerColor = MvUrlConfig.Companion.getInstance().getColor(R.color.skin_divider_color)
        rootViewBinding?.titleText?.setTextColor(textColor)
        rootViewBinding?.messageText?.setTextColor(textColor)
        rootViewBinding?.neutralText?.setTextColor(textColor)
        rootViewBinding?.extraText1?.setTextColor(textColor)
        rootViewBinding?.positiveText?.setTextColor(textColor)
        rootViewBinding?.extraText3?.setTextColor(textColor)
        rootViewBinding?.contentText?.setTextColor(textColor)
        rootViewBinding?.topDivider?.setBackgroundColor(dividerColor)
        rootViewBinding?.titleDivider?.setBackgroundColor(dividerColor)
        rootViewBinding?.messageDivider?.setBackgroundColor(dividerColor)
        rootViewBinding?.negativeDivider?.setBackgroundColor(dividerColor)
        rootViewBinding?.neutralDivider?.setBackgroundColor(dividerColor)
        rootViewBinding?.positiveDivider?.setBackgroundColor(dividerColor)
    }

    // Horizontal mode shows the button row, vertical mode the stacked containers; buttons without text stay hidden.
    private fun updateLayout() = if (isHorizontal) {
        // Example: with only button1Text = "OK" in horizontal mode, contentContainer and
        // buttonContainer become VISIBLE, titleContainer and messageContainer GONE, and all three
        // vertical containers GONE.
        if (button1Text.isNotEmpty() || button2Text.isNotEmpty() || button3Text.isNotEmpty()) {
            rootViewBinding?.contentContainer?.visibility = View.VISIBLE
        } else {
            rootViewBinding?.contentContainer?.visibility = View.GONE
        }
        // The vertical containers are hidden unconditionally, so switching from vertical leaves
        // none of them on screen.
        rootViewBinding?.positiveContainer?.visibility = View.GONE
        rootViewBinding?.negativeContainer?.visibility = View.GONE
        rootViewBinding?.neutralContainer?.visibility = View.GONE
        if (button1Text.isNotEmpty()) {
            rootViewBinding?.buttonContainer?.visibility = View.VISIBLE
        } else {
            rootViewBinding?.buttonContainer?.visibility = View.GONE
        }
        if (button2Text.isNotEmpty()) {
            rootViewBinding?.titleContainer?.visibility = View.VISIBLE
        } else {
            rootViewBinding?.titleContainer?.visibility = View.GONE
        }
        if (button3Text.isNotEmpty()) {
            rootViewBinding?.messageContainer?.visibility = View.VISIBLE
        } else {
            rootViewBinding?.messageContainer?.visibility = View.GONE
        }
    } else {
        // Vertical mode hides the whole horizontal group, contentContainer included, whatever the
        // texts are. Button1 then maps to positiveContainer, button2 to negativeContainer and
        // button3 to neutralContainer, each shown only when its text is non-empty.
        rootViewBinding?.contentContainer?.visibility = View.GONE
        rootViewBinding?.buttonContainer?.visibility = View.GONE
        rootViewBinding?.titleContainer?.visibility = View.GONE
        rootViewBinding?.messageContainer?.visibility = View.GONE
        if (button1Text.isNotEmpty()) {
            rootViewBinding?.positiveContainer?.visibility = View.VISIBLE
        } else {
            rootViewBinding?.positiveContainer?.visibility = View.GONE
        }
        if (button2Text.isNotEmpty()) {
            rootViewBinding?.negativeContainer?.visibility = View.VISIBLE
        } else {
            rootViewBinding?.negativeContainer?.visibility = View.GONE
        }
        if (button3Text.isNotEmpty()) {
            rootViewBinding?.neutralContainer?.visibility = View.VISIBLE
        } else {
            rootViewBinding?.neutralContainer?.visibility = View.GONE
        }
    }
}
