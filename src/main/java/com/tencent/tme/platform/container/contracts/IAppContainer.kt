/*
 * Contract for the app container: ensuring permissions for the main activity, the main-interface
 * notification and access to the main entrance, on top of the modular context.
 */
package com.tencent.tme.platform.container.contracts

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider
import io.reactivex.Completable

interface IAppContainer : IModularContextProvider {
    /**
     * 确保必要的权限
     */
    fun ensureRequiredPermissions(activity: FragmentActivity):Completable
    /**
     * AppContainer dispatches MainInterfaceCreatedEvent here after the main activity's permissions are
     * ensured.
     */
    fun onMainInterfaceCreated(context:Context)

    /**
     * Reports whether every permission in the main entrance's required group is currently held.
     */
    fun permissionGranted(context: Context): Boolean

    val mainEntrance: IMainEntrance
}
