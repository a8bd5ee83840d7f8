/*
 * Checks MediaUploadManager's cancelUpload against fake tasks that record whether cancel was
 * called. onNewUploadTask registers tasks and onUploadEnd removes them, and the tests cancel by
 * key within a group or across a whole group.
 */
package com.tencent.blackkey.backend.usecase.upload

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MediaUploadManagerTest {
    /**
     * A fake UploadTask: canCancel answers with the constructor flag, and cancelled becomes true
     * only when the manager calls cancel.
     */
    private class Task(override val key: String?, override val group: String?, val cancellable: Boolean) : UploadTask {
        var cancelled = false
        override fun canCancel() = cancellable
        override fun cancel() {
            cancelled = true
        }
    }

    @Test
    fun cancelsByKeyOrWholeGroupButNotATaskThatRefuses() {
        val manager = MediaUploadManager()
        val song = Task("song", "g", true)
        val cover = Task("cover", "g", false)
        val other = Task("song2", "h", true)
        listOf(song, cover, other).forEach { manager.onNewUploadTask(it) }

        // The cover task refuses, so cancelling it by key returns false and cancel is never called
        // on it.
        assertFalse(manager.cancelUpload("cover", "g"))
        assertFalse(cover.cancelled)

        // A null key cancels across group g. The song task is cancelled, while other, which is in
        // group h, is left alone.
        manager.cancelUpload(null, "g")
        assertTrue(song.cancelled)
        assertFalse(other.cancelled)

        // Once onUploadEnd has removed the song task, cancelling it again by key finds nothing and
        // returns false.
        manager.onUploadEnd(song)
        assertFalse(manager.cancelUpload("song", "g"))
        assertFalse(other.cancelled)
    }

    @Test
    fun cancelsTheKeysTaskOfTheGivenGroupAndReportsAGroupCancelled() {
        val manager = MediaUploadManager()
        val inG = Task("song", "g", true)
        val inH = Task("song", "h", true)
        listOf(inG, inH).forEach { manager.onNewUploadTask(it) }

        // Two tasks share the key song. Only the one in the named group g is cancelled, and the
        // call returns true.
        assertTrue(manager.cancelUpload("song", "g"))
        assertTrue(inG.cancelled)
        assertFalse(inH.cancelled)

        // A null key over group h returns true and cancels the task left in that group.
        assertTrue(manager.cancelUpload(null, "h"))
        assertTrue(inH.cancelled)
    }
}
