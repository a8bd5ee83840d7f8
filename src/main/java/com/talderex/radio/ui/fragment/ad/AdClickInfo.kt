/*
 * Holds the down and up coordinates of an ad click, a matching re-prefixed set, and a width and
 * height, all defaulting to 0.
 */
package com.talderex.radio.ui.fragment.ad

data class AdClickInfo(
    var upX: Float = 0f,
    var upY: Float = 0f,
    var downX: Float = 0f,
    var downY: Float = 0f,
    var reUpX: Float = 0f,
    var reUpY: Float = 0f,
    var reDownX: Float = 0f,
    var reDownY: Float = 0f,
    var width: Float = 0f,
    var height: Float = 0f
)
