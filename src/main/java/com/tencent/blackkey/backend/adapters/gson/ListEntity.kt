package com.tencent.blackkey.backend.adapters.gson

/**
 * One page of a list answer: the whole list's size, this page's items and the list's title.
 */
data class ListEntity<T>(val total: Int, val list: List<T>, val title: String)
