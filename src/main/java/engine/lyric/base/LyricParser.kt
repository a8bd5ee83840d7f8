package engine.lyric.base

/**
 * Base of the parsers: parse(decrypt) first decrypts the text when asked to and when it doesn't already read
 * as its format (looksPlain), then parses it. Returns null when nothing could be read.
 */
abstract class LyricParser(
    protected val text: String,
    private val decrypt: LyricDecrypt?
) {

    fun parse(decryptIfNeeded: Boolean): Lyric? {
        var source: String? = text
        if (decryptIfNeeded && !looksPlain(text) && decrypt != null) {
            source = decrypt.decrypt(text)
        }
        if (source.isNullOrEmpty()) {
            return null
        }
        return parseText(source)
    }

    protected abstract fun looksPlain(text: String): Boolean

    protected abstract fun parseText(text: String): Lyric?

    companion object {
        /** "mm:ss", "mm:ss.xx" or "mm:ss:xx" as milliseconds; -1 when it isn't a time. */
        @JvmStatic
        fun parseTime(tag: String): Long {
            val parts = tag.trim().split(':', '.')
            if (parts.size < 2) {
                return -1
            }
            return try {
                val minutes = parts[0].toLong()
                val seconds = parts[1].toLong()
                var millis = 0L
                if (parts.size > 2 && parts[2].isNotEmpty()) {
                    val fraction = parts[2]
                    millis = when (fraction.length) {
                        1 -> fraction.toLong() * 100
                        2 -> fraction.toLong() * 10
                        else -> fraction.substring(0, 3).toLong()
                    }
                }
                (minutes * 60 + seconds) * 1000 + millis
            } catch (e: NumberFormatException) {
                -1
            }
        }
    }
}
