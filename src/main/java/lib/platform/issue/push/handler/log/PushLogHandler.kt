package lib.platform.issue.push.handler.log

import android.content.Context
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.push.contracts.IPushDataHandler
import com.tencent.tme.platform.push.contracts.PushData
import io.reactivex.Completable

/**
 * Issue tracking's handler of the log pushes (type [TYPE]): writes each push that it gets to the
 * app's log with its id, source and content, so that the log tells which pushes arrived.
 */
class PushLogHandler : IPushDataHandler {

    override val acceptType: Int
        get() = TYPE

    override fun handle(context: Context, dataList: List<PushData>): Completable = Completable.fromAction {
        dataList.forEach {
            L.info(TAG, "[handle] push ${it.pushID} from ${it.from} (coldStart: ${it.coldStart}, displayed: ${it.hasDisplay}): ${it.content}")
        }
    }

    override fun clear(pid: String): Completable = Completable.fromAction {
        L.info(TAG, "[clear] $pid")
    }

    companion object {
        private const val TAG = "PushLogHandler"

        /** The push type of the log pushes. */
        const val TYPE = 100
    }
}
