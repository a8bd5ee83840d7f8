/*
 * Base for mergeable extras that are both Parcelable and Serializable; subclasses define merge and
 * use applyUpdate to combine string fields.
 */
package com.tencent.blackkey.backend.frameworks.statistics.path

import android.os.Parcelable
import com.tencent.blackkey.component.logger.L
import java.io.Serializable

abstract class ExtraInfo(
    @Transient
    val conflictStrategy: Int = 1
) : Parcelable, Serializable {

    abstract fun merge(info: ExtraInfo)

    companion object {
        private const val TAG = "ExtraInfo"
    }

    /**
     * 更新策略，string#0 => string#1，有两种模式，一是直接替换，另一个是正则表达式替换，
     * 例如，oldInfo string#0 为abc，正则表达式为a,相应的参数中的新值为"regex://a@x"，那么，最终新的值为 xbc.
     */
    protected fun applyUpdate(original: String?, update: String): String {
        if (original == null || !update.startsWith("regex://")) {
            return update
        }

        val u = update.removePrefix("regex://")

        // Only the first two pieces are used, so "a@x@y" uses pattern a and replacement x, and a
        // pattern containing @ is cut short.
        val parts = u.split("@")
        if (parts.size < 2) {
            L.w(TAG, "invalid regex update: $update. update is ignored.")
            return original
        }

        val reg = try {
            Regex(parts[0])
        } catch (e: Exception) {
            L.w(
                TAG,
                "invalid regex expression: ${parts[0]}. update is ignored."
            )
            return original
        }
        return reg.replace(original, parts[1])
    }
}
