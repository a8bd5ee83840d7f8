/*
 * Holds an ordered path of tree nodes and exposes it as a read-only list by delegating to the
 * wrapped node list. fromItems builds a path from statistics items and drops top-level nodes that
 * have neither children nor a non-zero id. getNodeIds flattens the whole tree into ids,
 * depth-first.
 */
package com.tencent.blackkey.backend.frameworks.statistics.path

import android.os.Parcelable
import com.tencent.blackkey.backend.frameworks.statistics.PathStatistics
import kotlinx.android.parcel.Parcelize

// Media 路径，由多个节点组成：A --> B --> C
@Parcelize
class MediaPath(
    private val nodes: List<MediaPathNode> = ArrayList()
) : Parcelable, List<MediaPathNode> by nodes {
    companion object {
        // 保留有子节点或有 id 的节点
        private val emptyFilter: (MediaPathNode) -> Boolean = { it.isNotEmpty() || it.nodeId != 0 }

        // 由 item 列表构造 path，并过滤掉空节点
        fun fromItems(ids: List<PathStatistics.MediaPathNode>): MediaPath {
            return MediaPath(ids.map { it.node }.filter(emptyFilter).toMutableList())
        }
    }

    /**
     * Ids are collected in depth-first pre-order, so [A(1, [B(0, [C(3)])]), D(4)] gives [1, 3, 4]:
     * B's zero id is skipped, but its children are still visited.
     */
    fun getNodeIds(): List<Int> {
        val ids = mutableListOf<Int>()
        nodes.forEach { collectNodeIds(it, ids) }
        return ids
    }

    override fun contains(element: MediaPathNode): Boolean {
        return nodes.contains(element)
    }

    override val size: Int
        get() = nodes.size

    override fun indexOf(element: MediaPathNode): Int {
        return nodes.indexOf(element)
    }

    override fun lastIndexOf(element: MediaPathNode): Int {
        return nodes.lastIndexOf(element)
    }

    private fun collectNodeIds(node: MediaPathNode, ids: MutableList<Int>) {
        if (node.nodeId != 0) {
            ids.add(node.nodeId)
        }

        node.filter(emptyFilter).forEach {
            collectNodeIds(it, ids)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
