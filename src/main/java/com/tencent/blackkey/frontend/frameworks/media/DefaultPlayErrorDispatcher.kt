/*
 * Handles a playback failure by its root cause. A cellular-restriction error asks a handler on the
 * top activity and turns its Boolean into a temporary or permanent media-play restriction. Other
 * errors are reported to RecommendLoader, and a failed song-id URI also starts a background force
 * sync of that song's info. handleError relies on the RuntimeContext saved in onCreate, so
 * onCreate must run first. Outside the cellular case, the returned Flowable re-emits the original
 * error.
 */
package com.tencent.blackkey.frontend.frameworks.media

import android.app.Activity
import android.net.Uri

import com.tencent.blackkey.apn.restrict.RestrictType
import com.tencent.blackkey.apn.restrict.exception.CellularRestrictedException
import com.tencent.blackkey.backend.frameworks.media.MediaConfig
import com.tencent.blackkey.backend.frameworks.media.error.MediaPlayException
import com.tencent.blackkey.backend.frameworks.songinfo.SongInfoRepository
import com.tencent.blackkey.usecase.network.restrict.CellularRestrictUseCase
import com.tencent.blackkey.common.frameworks.moduler.Implementation
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.frameworks.usecase.UseCaseHandler
import com.tencent.blackkey.common.utils.ThrowableUtils
import com.tencent.blackkey.media.player.error.UriPlayException
import com.tencent.component.song.SongInfo

import io.reactivex.Single
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import dordara.paradox.data.entity.PlayMediaInfo

@Implementation
class DefaultPlayErrorDispatcher : IPlayErrorDispatcher {

    /**
     * Set only in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var context: RuntimeContext

    override fun handleError(error: Throwable, info: PlayMediaInfo?): Flowable<Any> {
        // Branching uses the innermost cause, so a wrapped CellularRestrictedException is still
        // caught, while the fallback report and the final error use the outer throwable.
        val parsed = ThrowableUtils.rootCause(error)
        if (parsed is CellularRestrictedException) {
            // This branch returns early, with no report and no song sync, and the caller gets the
            // restriction result instead of the error.
            return Flowable
                .create<Boolean>({
                    // The owner may be null; the handler gets it, the original error and the
                    // emitter, and the Boolean it emits drives the flatMap below.
                    val owner: Activity? = context.topActivityOwner.get()
                    context
                        .getConfig(CellularRestrictHandler::class.java)
                        .handle(owner, error, it)
                }, BackpressureStrategy.LATEST)
                .flatMap { shouldGoOn ->
                    val duration = when {
                        // true picks the temporary period and false the eternal one, e.g. true
                        // gives TemporaryRestrict(MediaPlay, Temporary).
                        shouldGoOn -> CellularRestrictUseCase.RestrictPolicy.Period.Temporary
                        else -> CellularRestrictUseCase.RestrictPolicy.Period.Eternal
                    }
                    val policy = when (duration) {
                        CellularRestrictUseCase.RestrictPolicy.Period.Eternal -> CellularRestrictUseCase.RestrictPolicy.PermanentRestrict(
                            RestrictType.MediaPlay,
                            false
                        )

                        CellularRestrictUseCase.RestrictPolicy.Period.Temporary -> CellularRestrictUseCase.RestrictPolicy.TemporaryRestrict(
                            RestrictType.MediaPlay,
                            duration
                        )
                    }
                    context
                        .getManager(UseCaseHandler::class.java)
                        .execute(CellularRestrictUseCase(), policy)
                        .toFlowable<Any>()
                }
        } else if (parsed is MediaPlayException) {
            // The exception itself decides whether it is worth reporting.
            if (parsed.shouldReport())
                RecommendLoader.reportPlayError(
                    info,
                    parsed
                )
        } else {
            RecommendLoader.reportPlayError(
                info,
                error
            )
        }

        val songIdUri = context.getConfig(MediaConfig::class.java).songIdUri()

        if (parsed is UriPlayException) {
            // 如果是songid，需要触发歌曲信息同步
            val playUrl = parsed.uriString
            // Only URIs in the song-id scheme carry an id to resync; other URLs are left alone.
            if (playUrl.startsWith(songIdUri.prefix())) {
                val songId = Uri.parse(parsed.uriString).let {
                    songIdUri.parseSongId(it)
                }
                val repository = BaseContext.get().getManager(SongInfoRepository::class.java)
                // The subscription is not kept, the synced list is dropped and errors are
                // swallowed, so the sync has no effect on what handleError returns.
                repository
                    .song(songId)
                    .flatMap(ForceSyncMapper(repository))
                    .subscribe(EmptyListConsumer, IgnoreErrorConsumer)
            }
        }
        // Re-emits the original throwable, not the root cause, so downstream sees what it passed
        // in.
        return Flowable.error<Any>(error)
    }

    override fun onCreate(context: RuntimeContext) {
        this.context = context
    }

    override fun onDestroy(context: RuntimeContext) {

    }

    private object EmptyListConsumer : Consumer<List<SongInfo>> {
        override fun accept(t: List<SongInfo>?) {
            // do nothing
        }
    }

    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            // do nothing
        }
    }

    private class ForceSyncMapper(val repository: SongInfoRepository) : Function<SongInfo, Single<List<SongInfo>>> {
        override fun apply(t: SongInfo): Single<List<SongInfo>> {
            return repository.forceSync(listOf(t))
        }
    }
}
