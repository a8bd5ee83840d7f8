package com.tencent.blackkey.backend.route

/**
 * A container screen that page statistics and the route stack name by its scene.
 */
interface SceneTracker {
    /** The scene's name: the screen's class name unless the screen says otherwise. */
    fun sceneName(): String = javaClass.simpleName
}
