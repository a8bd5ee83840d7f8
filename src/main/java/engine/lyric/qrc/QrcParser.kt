/*
 * Turns QRC lyric text into a Lyric of timed sentences, each carrying per-word timings as
 * character ranges into its sentence text. parseText takes the LyricContent attribute out of the
 * XML and unescapes it when there is one, then reads each line that begins with a [start,duration]
 * tag and splits its body at the (start,duration) word markers. It returns null when no line
 * qualifies.
 */
package engine.lyric.qrc

import engine.lyric.base.Lyric
import engine.lyric.base.LyricCharacter
import engine.lyric.base.LyricDecrypt
import engine.lyric.base.LyricParser
import engine.lyric.base.Sentence

/**
 * QRC: the text of the LyricContent attribute when the lyric comes as XML, with lines
 * "[start,duration]word(start,duration)word(start,duration)..." (milliseconds). Tag lines ([ti:], ...) are
 * skipped.
 */
class QrcParser(text: String, decrypt: LyricDecrypt?) : LyricParser(text, decrypt) {

    override fun looksPlain(text: String): Boolean = text.contains("LyricContent") || LINE_TAG.containsMatchIn(text)

    override fun parseText(text: String): Lyric? {
        // Without a LyricContent attribute the whole text is read as QRC.
        val content = CONTENT.find(text)?.groupValues?.get(1)?.let { unescape(it) } ?: text
        val sentences = ArrayList<Sentence>()
        for (rawLine in content.split('\n')) {
            val line = rawLine.trim()
            val tag = LINE_TAG.find(line) ?: continue
            // The tag must open the line; a line with the tag further in is skipped, and so is a
            // tag line like [ti:], because the pattern needs digits.
            if (tag.range.first != 0) {
                continue
            }
            val start = tag.groupValues[1].toLong()
            val duration = tag.groupValues[2].toLong()
            val body = line.substring(tag.range.last + 1)
            val words = ArrayList<LyricCharacter>()
            val textBuilder = StringBuilder()
            var last = 0
            for (word in WORD.findAll(body)) {
                // Each marker times the text since the previous marker: "Hi(0,400)you(400,500)"
                // gives "Hi" as range 0..2 with (0,400) and "you" as 2..5 with (400,500).
                val piece = body.substring(last, word.range.first)
                val from = textBuilder.length
                textBuilder.append(piece)
                words.add(LyricCharacter(word.groupValues[1].toLong(), word.groupValues[2].toLong(), from, textBuilder.length))
                last = word.range.last + 1
            }
            // Text after the last marker joins the sentence but gets no word timing.
            if (last < body.length) {
                textBuilder.append(body.substring(last))
            }
            sentences.add(Sentence(textBuilder.toString(), start, duration, words))
        }
        if (sentences.isEmpty()) {
            return null
        }
        // sortBy is stable, so sentences with equal start times keep their order in the text.
        sentences.sortBy { it.mStartTime }
        return Lyric(Lyric.TYPE_QRC, sentences)
    }

    /**
     * "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
     */
    private fun unescape(s: String): String = s.replace("&#10;", "\n").replace("&#13;", "")
        .replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")

    companion object {
        private val LINE_TAG = Regex("\\[(\\d+),(\\d+)]")
        private val WORD = Regex("\\((\\d+),(\\d+)\\)")
        private val CONTENT = Regex("LyricContent=\"([^\"]*)\"", RegexOption.DOT_MATCHES_ALL)
    }
}
