package com.tencent.blackkey.backend.frameworks.streaming.audio.error

import android.os.Bundle
import com.tencent.blackkey.backend.frameworks.streaming.audio.PlayerType

/**
 * Files that a player failed to decode. Each item's flags say what to do with it: 2 report it,
 * 4 delete it, 1 delete it when it is a cached song (see MediaDecodeErrorManager).
 */
class ErrorReport(val items: List<Item>, val playerType: PlayerType, val bundle: Bundle) {

    class Item(val filePath: String, val flags: Int)
}
