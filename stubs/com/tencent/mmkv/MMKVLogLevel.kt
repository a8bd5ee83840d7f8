// Stand-in for MMKV's log levels (see com.tencent.mmkv.MMKV).
package com.tencent.mmkv

enum class MMKVLogLevel {
    LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone
}
