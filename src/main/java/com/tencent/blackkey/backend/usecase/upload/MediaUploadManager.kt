/*
 * Tracks upload tasks in progress by key and group, so they can be cancelled one at a time or by
 * group. Tasks are added by onNewUploadTask and removed by onUploadEnd. cancelUpload only asks a
 * task to cancel and leaves its removal to onUploadEnd. Every read or write of the map happens
 * inside synchronized(this).
 */
package com.tencent.blackkey.backend.usecase.upload

import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.component.logger.L

class MediaUploadManager : IManager {

    companion object {
        const val TAG = "MediaUploadManager"
    }

    /**
     * Keyed by getUniqueKey, so key "a" with group "g" is stored under "a:g". The map holds at
     * most one task for each key and group pair.
     */
    private val uploadTaskByUniqueKey = HashMap<String, UploadTask>()

    /**
     * Returns true when no task is stored under the key or the task was asked to cancel. Returns
     * false only when the task says it can't be cancelled. The entry is never removed here.
     */
    private fun cancelWithUniqueKey(uniqueKey: String, key: String?, group: String?): Boolean {
        val task = uploadTaskByUniqueKey[uniqueKey]

        if (task != null && !task.canCancel()) {
            L.warn(TAG, "cancel upload task can not cancel key: $key, group: $group")
            return false
        }

        task?.cancel()
        return true
    }

    /**
     * A null key or group is written as the text "null".
     */
    private fun getUniqueKey(key: String?, group: String?) = "$key:$group"

    fun cancelUpload(key: String?, group: String): Boolean {
        L.info(TAG, "cancel upload key: $key, group: $group")

        synchronized(this) {
            // no key given: cancel every task of the group
            if (key == null || key.isBlank()) {
                // stays true only when every task of the group was cancelled
                var result = true
                // Compares the text after the first colon with group. Mapping the keys into a new
                // list first means changes to the map during cancel() don't disturb the loop.
                uploadTaskByUniqueKey.keys.map {
                    it to (it.split(":")[1] == group)
                }.filter {
                    it.second
                }.forEach {
                    if (!cancelWithUniqueKey(it.first, key, group)) {
                        result = false
                    }
                }
                // If no task belongs to the group, this is still true.
                return result
            } else {
                val uniqueKey = getUniqueKey(key, group).takeIf { uploadTaskByUniqueKey.containsKey(it) }
                if (uniqueKey == null) {
                    L.warn(TAG, "cancel upload can not find task key: $key, group: $group")
                    return false
                }
                return cancelWithUniqueKey(uniqueKey, key, group)
            }
        }
    }

    override fun onCreate(context: RuntimeContext) {

    }

    override fun onDestroy(context: RuntimeContext) {
        // Runs the group-wide branch with an empty group name.
        cancelUpload(null, "")
    }

    internal fun onNewUploadTask(task: UploadTask) {
        L.info(TAG, "new upload task key: ${task.key}, group: ${task.group}")

        synchronized(this) {
            val uniqueKey = getUniqueKey(task.key, task.group)
            // A second task with the same key and group is only logged and is not tracked. The
            // first task stays in the map.
            if (uploadTaskByUniqueKey[uniqueKey] != null) {
                L.warn(TAG, "new upload task already has task with key: ${task.key}, group: ${task.group}")
            } else {
                uploadTaskByUniqueKey[uniqueKey] = task
            }
        }
    }

    internal fun onUploadEnd(task: UploadTask) {
        L.info(TAG, "upload end task key: ${task.key}, group: ${task.group}")

        synchronized(this) {
            val uniqueKey = getUniqueKey(task.key, task.group)
            if (uploadTaskByUniqueKey[uniqueKey] == null) {
                L.warn(TAG, "upload end has not controller with key: ${task.key}, group: ${task.group}")
            } else {
                uploadTaskByUniqueKey.remove(uniqueKey)
            }
        }
    }
}
