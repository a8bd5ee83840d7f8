/*
 * Reads LRC text line by line. Each leading time tag of a line becomes one sentence carrying the
 * line's remaining text, shifted back by the current offset and clamped at 0. The sentences are
 * then sorted, and their durations are filled from the gaps between consecutive start times.
 */
package engine.lyric.lrc

import engine.lyric.base.Lyric
import engine.lyric.base.LyricDecrypt
import engine.lyric.base.LyricParser
import engine.lyric.base.Sentence

/**
 * LRC: lines "[mm:ss.xx]text", a line may carry several time tags; "[offset:+/-ms]" shifts every time; other
 * tags ([ti:], [ar:], ...) are skipped. A sentence lasts until the next one starts (the last one 0).
 */
class LrcParser(text: String, decrypt: LyricDecrypt?) : LyricParser(text, decrypt) {

    override fun looksPlain(text: String): Boolean = TIME_TAG.containsMatchIn(text)

    override fun parseText(text: String): Lyric? {
        var offset = 0L
        val sentences = ArrayList<Sentence>()
        for (rawLine in text.split('\n')) {
            val line = rawLine.trim()
            if (line.isEmpty()) {
                continue
            }
            // An offset takes effect from its own line onward and leaves earlier lines unchanged;
            // an unreadable value resets it to 0.
            OFFSET_TAG.find(line)?.let {
                offset = it.groupValues[1].trim().toLongOrNull() ?: 0L
            }
            var rest = line
            val times = ArrayList<Long>()
            while (rest.startsWith("[")) {
                val close = rest.indexOf(']')
                if (close < 0) {
                    break
                }
                // Tags that aren't times, such as an artist tag, are stripped but add no time. For
                // example, "[00:12.50][01:02]Hi" gives two sentences, at 12500 and 62000 ms.
                val time = parseTime(rest.substring(1, close))
                if (time >= 0) {
                    times.add(time)
                }
                rest = rest.substring(close + 1)
            }
            for (time in times) {
                // With an offset of 500, a tag at 12500 ms starts at 12000; a tag earlier than the
                // offset starts at 0.
                sentences.add(Sentence(rest.trim(), maxOf(0L, time - offset), 0L))
            }
        }
        if (sentences.isEmpty()) {
            return null
        }
        sentences.sortBy { it.mStartTime }
        // Continuing the example, the sentences at 12500 and 62000 give the first one a duration
        // of 49500.
        for (i in 0 until sentences.size - 1) {
            sentences[i].mDuration = sentences[i + 1].mStartTime - sentences[i].mStartTime
        }
        return Lyric(Lyric.TYPE_LRC, sentences)
    }

    companion object {
        private val TIME_TAG = Regex("\\[\\d+:\\d+([.:]\\d+)?]")
        private val OFFSET_TAG = Regex("^\\[offset:([^]]*)]", RegexOption.IGNORE_CASE)
    }
}
