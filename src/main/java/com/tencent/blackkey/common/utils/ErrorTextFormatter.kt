package com.tencent.blackkey.common.utils

/** The text under an error's title. */
object ErrorTextFormatter {
    /** The hint the page gives for its error, else the error's own message. */
    @JvmStatic
    fun format(hint: CharSequence?, message: CharSequence): CharSequence = if (hint.isNullOrEmpty()) message else hint
}
