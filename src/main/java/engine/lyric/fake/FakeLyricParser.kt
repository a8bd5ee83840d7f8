package engine.lyric.fake

import engine.lyric.base.Lyric
import engine.lyric.base.LyricDecrypt
import engine.lyric.base.LyricParser
import engine.lyric.base.Sentence

/**
 * A "fake" lyric: text without usable times (what follows the "fakelyric" mark), decrypted first when it comes
 * as hex. Every non-empty line becomes a sentence; time tags and word timings, if any, are dropped, and all
 * times stay 0.
 */
class FakeLyricParser(text: String, decrypt: LyricDecrypt?) : LyricParser(text, decrypt) {

    override fun looksPlain(text: String): Boolean = !HEX.matches(text.trim())

    override fun parseText(text: String): Lyric? {
        val sentences = ArrayList<Sentence>()
        for (rawLine in text.split('\n')) {
            val line = WORDS.replace(TAGS.replace(rawLine, ""), "").trim()
            if (line.isNotEmpty()) {
                sentences.add(Sentence(line, 0L, 0L))
            }
        }
        return if (sentences.isEmpty()) null else Lyric(Lyric.TYPE_FAKE, sentences)
    }

    companion object {
        private val TAGS = Regex("\\[[^]]*]")
        private val WORDS = Regex("\\(\\d+,\\d+\\)")
        private val HEX = Regex("[0-9A-Fa-f]+")
    }
}
