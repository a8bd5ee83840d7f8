package com.tencent.blackkey.backend.frameworks.statistics.path

/**
 * The id of a page or list in a media path; 0 is no page.
 */
typealias MediaBrowserId = Int
