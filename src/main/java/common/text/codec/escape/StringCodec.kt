package common.text.codec.escape

import java.io.ByteArrayOutputStream

/** Escaping of encoded text: each escape sequence turned into the text it stands for. */
object StringCodec {
    /**
     * Replaces in the UTF-8 bytes every occurrence of from[i] with to[i], one pair after the other in
     * the given order.
     */
    @JvmStatic
    fun replace(data: ByteArray, from: Array<String>, to: Array<String>): ByteArray {
        var result = data
        for (i in from.indices) {
            result = replace(result, from[i].toByteArray(Charsets.UTF_8), to[i].toByteArray(Charsets.UTF_8))
        }
        return result
    }

    private fun replace(data: ByteArray, from: ByteArray, to: ByteArray): ByteArray {
        if (from.isEmpty()) {
            return data
        }
        val out = ByteArrayOutputStream(data.size)
        var i = 0
        while (i < data.size) {
            if (matches(data, i, from)) {
                out.write(to)
                i += from.size
            } else {
                out.write(data[i].toInt())
                i++
            }
        }
        return out.toByteArray()
    }

    private fun matches(data: ByteArray, at: Int, pattern: ByteArray): Boolean {
        if (at + pattern.size > data.size) {
            return false
        }
        for (j in pattern.indices) {
            if (data[at + j] != pattern[j]) {
                return false
            }
        }
        return true
    }
}
