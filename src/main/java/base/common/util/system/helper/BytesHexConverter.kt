package base.common.util.system.helper

/**
 * Bytes as hexadecimal text, two upper-case digits per byte.
 */
object BytesHexConverter {
    private val DIGITS = "0123456789ABCDEF".toCharArray()

    @JvmStatic
    fun bytesToHexStr(bytes: ByteArray): String {
        val out = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            val v = b.toInt() and 0xFF
            out.append(DIGITS[v ushr 4]).append(DIGITS[v and 0x0F])
        }
        return out.toString()
    }
}
