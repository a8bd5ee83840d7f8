package engine.lyric.base

/**
 * A parsed lyric: its sentences in time order (times in milliseconds) and, once set, the text it was parsed
 * from.
 */
open class Lyric(
    @JvmField val mType: Int,
    @JvmField val mSentences: ArrayList<Sentence>
) {
    @JvmField
    var mOriginalText: String? = null

    /** Whether mOriginalText is still encrypted. */
    @JvmField
    var mOriginalEncrypted: Boolean = false

    fun setOriginalText(text: String, encrypted: Boolean) {
        mOriginalText = text
        mOriginalEncrypted = encrypted
    }

    /** Index of the sentence playing at time (ms), -1 before the first. */
    fun findSentence(time: Long): Int {
        var found = -1
        for (i in mSentences.indices) {
            if (mSentences[i].mStartTime <= time) {
                found = i
            } else {
                break
            }
        }
        return found
    }

    override fun toString(): String = "Lyric(type=$mType, sentences=${mSentences.size})"

    companion object {
        const val TYPE_LRC = 10
        const val TYPE_QRC = 20
        const val TYPE_FAKE = 30
    }
}

/**
 * One line of a lyric. A QRC line also has the timing of each of its words (mCharacters).
 */
class Sentence(
    @JvmField var mText: String,
    @JvmField var mStartTime: Long,
    @JvmField var mDuration: Long,
    @JvmField val mCharacters: ArrayList<LyricCharacter>? = null
) {
    override fun toString(): String = "Sentence($mStartTime+$mDuration: $mText)"
}

/**
 * A word of a QRC line: its time (ms) and where it stands in the line's text (mStart until mEnd).
 */
class LyricCharacter(
    @JvmField val mStartTime: Long,
    @JvmField val mDuration: Long,
    @JvmField val mStart: Int,
    @JvmField val mEnd: Int
)
