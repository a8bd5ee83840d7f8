package com.tencent.blackkey.data.storage

/**
 * Where a storage lives: the app's own files, the shared external storage, or the external one
 * when it can be written and the app's own files otherwise.
 */
enum class StorageLocation {
    INNER,
    EXTERNAL,
    EXTERNAL_OR_INNER
}
