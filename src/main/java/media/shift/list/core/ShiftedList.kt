package media.shift.list.core

import dordara.paradox.data.entity.PlayMediaInfo

/** A list of media that a player steps through, under its own id. */
interface ShiftedList {
    var shiftedListId: Long
    var shiftedList: List<PlayMediaInfo>
}
