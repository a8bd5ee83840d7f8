package com.tencent.blackkey.apihub.core.executor

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.blackkey.backend.api.runtime.RuntimeScopeManager
import com.tencent.blackkey.backend.network.FlowReminderManager
import com.tencent.blackkey.backend.route.RouteManager
import com.tencent.blackkey.backend.tracker.MOORoutePathManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.utils.ThrowableUtils
import com.tencent.blackkey.component.logger.L
import com.tencent.xrouter.future.Settable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * One call of a command ("namespace/method", named by the class's @Executor) from a page: context
 * is the id of the page's RuntimeScope, paramsString the call's JSON parameters. The subclass does
 * the work in doExecute and answers once with reply; the answer, {"code":..,"msg":..}, goes to the
 * result the caller handed to execute. A command that asks for confirmation runs only once the
 * user allows mobile data (FlowReminderManager asks when on a restricted network).
 */
abstract class BaseExecutor(val context: String, val commandUrl: String, val paramsString: String) {

    private val paramsJson: JsonObject by lazy {
        try {
            JsonParser.parseString(paramsString).takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        } catch (e: Exception) {
            L.warn(TAG, e, "[params] not a json object: $paramsString")
            JsonObject()
        }
    }

    private val disposables = CompositeDisposable()

    private var result: Settable<String>? = null

    @Volatile
    private var replied = false

    fun getParams(): JsonObject = paramsJson

    protected abstract fun doExecute()

    /** Whether the user must allow mobile data before the command runs. */
    open fun isConfirmRequired(): Boolean = false

    /** The text of the mobile-data question, "" for the default one. */
    open fun getDataWarning(): String = ""

    /** Whether the command controls playback. */
    open fun isMediaCommand(): Boolean = false

    fun execute(result: Settable<String>?) {
        this.result = result
        L.info(TAG, "[execute] $commandUrl from $context")
        if (isConfirmRequired()) {
            val activity = BaseContext.get().getManager(RuntimeScopeManager::class.java).of(context)?.activity
            BaseContext.get().getManager(FlowReminderManager::class.java)
                    .handle(activity, getDataWarning(), { run() }, { reply(CODE_DENIED, "not allowed on mobile data") })
        } else {
            run()
        }
    }

    private fun run() {
        try {
            doExecute()
        } catch (e: Exception) {
            L.error(TAG, "[run] $commandUrl failed", e)
            reply(CODE_ERROR, ThrowableUtils.toErrorMessage(e))
        }
    }

    /** Answers the call; only the first answer counts, and the command's subscriptions end with it. */
    fun reply(code: Int = CODE_OK, message: String = "") {
        if (replied) {
            return
        }
        replied = true
        disposables.dispose()
        val answer = JsonObject().apply {
            addProperty("code", code)
            addProperty("msg", message)
        }
        L.info(TAG, "[reply] $commandUrl: $answer")
        result?.set(answer.toString())
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun openPlayer() {
        RouteManager.navigate(MOORoutePathManager.ROUTE_PLAY)
    }

    companion object {
        private const val TAG = "BaseExecutor"
        const val CODE_OK = 0
        const val CODE_ERROR = 1
        const val CODE_DENIED = 2
    }
}
