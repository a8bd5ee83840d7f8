package dordara.paradox.data.entity

/**
 * A media file found by a local scan; LocalSongManager makes songs of those it doesn't know by their path.
 */
open class MediaEntity(private val path: String) {
    fun filePath(): String = path
}
