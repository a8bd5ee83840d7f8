package com.tencent.blackkey.media.player.radio

import com.tencent.blackkey.backend.frameworks.media.audio.action.RadioAction
import dordara.paradox.data.entity.PlayMediaInfo
import io.reactivex.Single

/**
 * A radio station: an endless play list that the player extends from it when it reaches its end.
 */
interface Radio {
    val id: Long

    /** the next songs of the station; an empty list when it has no more **/
    fun fetchMore(): Single<List<PlayMediaInfo>>

    /** carries out an action asked of this station (ChangeRadioActionRequest) **/
    fun onAction(action: RadioAction)
}
