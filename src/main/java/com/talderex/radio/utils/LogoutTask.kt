/*
 * In call, logs out through the API, clears the stored account and switches the quality manager to
 * its logged-out state; onSuccess then broadcasts the logout, and onException ignores errors.
 */
package com.talderex.radio.utils

import com.talderex.radio.FMApp
import com.talderex.radio.support.safeasynctask.SafeAsyncTask

class LogoutTask : SafeAsyncTask<Void?>() {
    public override fun call(): Void? {
        FMApp.getFMApp().fmApi.logout()
        FMApp.getFMApp().accountManager.clearAccount()
        FMApp.getFMApp().qualityManager.switchLogout()
        return null
    }

    override fun onException(e: Exception) {
    }

    override fun onSuccess(aVoid: Void?) {
        super.onSuccess(aVoid)
        AccountUtils.broadLogout(FMApp.getFMApp().applicationContext)
    }
}
