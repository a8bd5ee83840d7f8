/*
 * A BaseWebFragment that registers three URL actions before its view is built, so
 * BaseWebFragment's web view client can offer each link navigation to them. newInstance passes the
 * given bundle through as the fragment's arguments.
 */
package com.talderex.radio.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talderex.radio.api.error.LoginAction
import com.talderex.radio.api.error.UnlockSuccessAction
import com.talderex.radio.api.error.VerifyPhoneSuccessAction

class AccountWebFragment: BaseWebFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Registration order is match order: the first of these actions whose shouldHandle accepts
        // a URL handles it, and the rest are skipped.
        addAction(LoginAction())
        addAction(UnlockSuccessAction())
        addAction(VerifyPhoneSuccessAction())
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    companion object {
        fun newInstance(bundle: Bundle?): AccountWebFragment {
            val fragment = AccountWebFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
