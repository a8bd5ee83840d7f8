package com.tencent.blackkey.frontend.utils

import com.tencent.blackkey.R
import com.tencent.blackkey.common.frameworks.runtime.BaseContext

object ImageUrlHelper {
    /**
     * The album picture's address: the setting album_pic_url_format with the album mid (%1$s) and
     * id (%2$d). Empty when the album has no mid or no picture server is set, so the caller shows
     * no cover.
     */
    @JvmStatic
    fun albumPicUrl(albumMid: String?, albumId: Long): String {
        if (albumMid.isNullOrEmpty()) {
            return ""
        }
        val format = BaseContext.get().rootContext.getString(R.string.album_pic_url_format)
        if (format.isEmpty()) {
            return ""
        }
        return String.format(format, albumMid, albumId)
    }
}
