package com.tencent.blackkey.backend.frameworks.download

/**
 * Where a download task is: not queued yet, waiting its turn, being prepared and run, or ended
 * (with or without an error).
 */
enum class TaskState {
    None,
    Queued,
    Prepared,
    Ended
}
