/*
 * Walks a request path one segment at a time; each step yields a new node built from a copy of the
 * queue with its head removed.
 */
package com.tencent.jsengine.request

import androidx.annotation.Keep
import java.util.LinkedList
import java.util.Queue

/**
 * 用于遍历请求路径的各级节点
 */
@Keep
class PathNode(private val pathList: Queue<String>) {

    fun getNextNode(): PathNode {
        val pathCopy = LinkedList(pathList)
        if (pathCopy.isNotEmpty()) {
            pathCopy.pop()
        }
        return PathNode(pathCopy)
    }

    fun getNodeSize() = pathList.size

    fun hasNext():Boolean{
        // This is true only when at least one segment follows the current one: for the path x, y
        // it is true, and for y alone it is false.
        return pathList.size > 1
    }

    /**
     * Needs a non-empty queue, because Kotlin's first() throws on an empty collection.
     */
    fun peekCurrentPath(): String? = pathList.first()

    fun peekFirstNotEmptyPath(): String? = pathList.first { it.isNotEmpty() }

    override fun toString(): String {
        return "path=${pathList.joinToString()}"
    }
}
