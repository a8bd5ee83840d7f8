package com.tencent.tme.platform.lifecycle.contracts

/**
 * The kinds of events the container publishes, as the provider lists them in allLifecycleEvents.
 */
abstract class ProcessLifecycleEvent : LifecycleEvent

abstract class AppLifecycleEvent : LifecycleEvent

abstract class ComponentLifecycleEvent : LifecycleEvent

/**
 * The process has started: the first event, published by AppContainer.create.
 */
object LifecycleStage : ProcessLifecycleEvent()

/**
 * The main entrance has loaded (IMainEntrance.onLoad ran); managers may load from here on.
 */
object ManagerLifecycleEvent : AppLifecycleEvent()

/**
 * The required permissions are granted.
 */
object PermissionGrantedEvent : AppLifecycleEvent()

/**
 * The main interface (the first ContainerActivity) is created.
 */
object MainInterfaceCreatedEvent : ComponentLifecycleEvent()

/** LifecycleAware's default event: what names no event loads with the process start. */
typealias DefaultLifecycleEvent = LifecycleStage

typealias MainEntranceLoaded = ManagerLifecycleEvent

/** The app may run fully (the permissions are granted): push, issue tracking, the network hooks. */
typealias AppActivity = PermissionGrantedEvent

typealias CreateEvent = PermissionGrantedEvent

typealias AndroidLifecycleEvent = MainInterfaceCreatedEvent
