package com.tencent.blackkey.backend.frameworks.streaming.audio.url

/**
 * The stream link of a song file: the one for Wi-Fi or the one for mobile data, by the network in
 * use when it is read.
 */
interface FetchResult {
    val url: String
}
