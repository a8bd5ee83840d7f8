package com.tencent.blackkey.backend.adapters.ipc

/**
 * Handles the events one process sends the other, bound in ModularConfigMapping. Nothing asks it
 * for anything yet, so it names no members.
 */
interface IpcEventHandler
