/*
 * Describes one node of a media path tree: it carries its id and exposes its children as a
 * read-only list by delegation, so nodes can nest to any depth.
 */
package com.tencent.blackkey.backend.frameworks.statistics.path

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 一个 MediaPathNode 代表路径上的一个节点，可以包含子节点。
 *
 * @param nodes 子节点。
 * @param nodeId 节点 id。
 */
@Parcelize
class MediaPathNode(
    private val nodes: List<MediaPathNode>,
    val nodeId: MediaBrowserId
) : Parcelable, List<MediaPathNode> by nodes {

    override fun toString(): String {
        // The child list's own string is wrapped in a second pair of brackets, so two children
        // print as nodes: [[a, b]].
        return "MediaPathNode:{id: $nodeId, nodes: [$nodes]}"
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

    override fun describeContents(): Int {
        return 0
    }

    companion object
}
