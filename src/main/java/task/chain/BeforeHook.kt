package task.chain

import io.reactivex.Completable

/** Work that must complete before a container stage is published (IMainEntrance hooks). */
typealias BeforeHook = Completable
