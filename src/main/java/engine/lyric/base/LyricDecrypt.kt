package engine.lyric.base

/**
 * Decrypts a lyric the server sends encrypted (QRC); the parsers call it before they parse. Returns null when
 * the text can't be decrypted.
 */
interface LyricDecrypt {
    fun decrypt(encrypted: String): String?
}
