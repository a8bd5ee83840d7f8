package com.tencent.blackkey.backend.frameworks.download.exception

/**
 * The transfer was cancelled; the task keeps no error for it.
 */
class CancelException : Exception("cancelled")
