/*
 * An agreement prompt shown as a bottom popup over a dimmed activity window. Outside taps do
 * nothing, so the user must press agree or cancel. Each button closes the dialog first, then
 * reports the choice to the listener, if there is one.
 */
package com.talderex.radio.newview.view

import android.app.Activity
import android.view.View
import com.calrolix.common.view.BottomPopupDialog
import com.talderex.radio.databinding.DialogAgreementConfirmBinding

class AgreementConfirmDialog(activity: Activity,
                             val listener: Listener?): BottomPopupDialog(activity) {

    private lateinit var _binding: DialogAgreementConfirmBinding

    init {
        setBackgroundType(TYPE_BACKGROUND_BLACK_30)
        setCancelOnTouchOutside(false)
    }

    val binding: DialogAgreementConfirmBinding
        get() = _binding

    /**
     * Called from the base constructor, before listener is assigned. The click lambdas read
     * listener only when tapped, and _binding has no initializer that could overwrite this value.
     */
    override fun getContentView(): View {
        _binding = DialogAgreementConfirmBinding.inflate(activity.layoutInflater)
        setupListener()
        return binding.root
    }

    private fun setupListener() {
        binding.tvAgree.setOnClickListener {
            dismissDialog()
            listener?.agree()
        }
        binding.tvCancel.setOnClickListener {
            dismissDialog()
            listener?.disagree()
        }
    }

    interface Listener {
        fun agree()
        fun disagree()
    }
}
