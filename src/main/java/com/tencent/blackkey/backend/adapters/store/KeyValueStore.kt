package com.tencent.blackkey.backend.adapters.store

/**
 * The key-value store of the app, bound in ModularConfigMapping. Nothing asks it for anything yet,
 * so it names no members.
 */
interface KeyValueStore
