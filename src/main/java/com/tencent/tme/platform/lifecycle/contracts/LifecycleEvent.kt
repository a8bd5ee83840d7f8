package com.tencent.tme.platform.lifecycle.contracts

/**
 * An event published through the LifecycleDispatcher. Each event is one object; classes marked
 * with LifecycleAware name the event whose class loads them.
 */
interface LifecycleEvent
