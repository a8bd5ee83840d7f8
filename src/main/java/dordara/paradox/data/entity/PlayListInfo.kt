/*
 * Keeps a list of PlayMediaInfo with a current position and works out which item comes next or
 * before it. In most shift modes this is index arithmetic over shiftedList that stops or wraps at
 * the ends. When the owning session's shiftMode is 3, it follows two bounded id histories and
 * falls back to a random pick that avoids recently played ids. Candidates from getNextMedia and
 * getPreviousMedia are cached in a Frame. changeCurrent compares the chosen item with that cache
 * to decide which history to extend, then clears the cache. Navigation is synchronized on the
 * instance, and session must be assigned before either getter runs.
 */
package dordara.paradox.data.entity

import android.os.Parcel
import android.os.Parcelable

import common.util.collection.filter.IdFilter

import java.util.ArrayDeque
import java.util.Deque
import java.util.Random

import kotlin.jvm.JvmField

import media.shift.list.core.ShiftedList
import dordara.paradox.data.store.model.PlayListStore
import dordara.paradox.utils.KParcelable

class PlayListInfo constructor(
    override var shiftedListId: Long,
    override var shiftedList: List<PlayMediaInfo>
) : ShiftedList, KParcelable {

    /**
     * Position of the current item in shiftedList, or -1 when there is none; changeCurrent also
     * sets -1 when the media is not in the list.
     */
    var shiftedIndex: Int = -1

    var playListName: String? = ""

    /**
     * Read for shiftMode and repeatMode on every navigation call. It is not written to the parcel,
     * so an instance rebuilt from one has it unset until PlaySessionInfo assigns it.
     */
    lateinit var session: PlaySessionInfo

    /**
     * backIds gets the id left behind on each move to the cached previous item, so its newest
     * entry is where getNextMedia returns to. forwardIds is the mirror used by getPreviousMedia.
     * Each keeps at most 100 ids and drops the oldest when full.
     */
    private val backIds = BoundedDeque<Long>(100)
    private val forwardIds = BoundedDeque<Long>(100)
    /**
     * Ids of items moved away from, at most 50; pickNext excludes them, and clear leaves them in
     * place.
     */
    private val playedIds = BoundedDeque<Long>(50)

    private val random = Random()

    /**
     * Cached candidates, so repeated calls give the same answer until changeCurrent or clear
     * resets them.
     */
    private val frame = Frame(null, null)

    private var store: PlayListStore? = null

    private var currentMedia: PlayMediaInfo? = null

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.createTypedArrayList(PlayMediaInfo.CREATOR) as MutableList<PlayMediaInfo>
    ) {
        shiftedIndex = parcel.readInt()
        playListName = parcel.readString()
    }

    fun isEmpty(): Boolean {
        return shiftedList.isEmpty()
    }

    @Synchronized
    fun clear() {
        frame.clear()
        backIds.clear()
        forwardIds.clear()
    }

    @Synchronized
    fun size(): Int = shiftedList.size

    @Synchronized
    fun getNextMedia(wrapping: Boolean): PlayMediaInfo? {
        // An item right after the current one that is flagged isNextPlay wins over every mode,
        // shift mode 3 included.
        val selected = shiftedList.getOrNull(shiftedIndex + 1)
        if (selected != null && selected.isNextPlay) {
            return selected
        }

        // shift mode 3: follow the history deques, else pick at random
        if (session.shiftMode == 3) {
            if (frame.next != null) {
                return frame.next
            }

            // Trace: playing A, previous yields B, and changeCurrent(B) pushes A onto backIds.
            // getNextMedia then finds A here, and changeCurrent(A) pushes B onto forwardIds and
            // pops A, so previous finds B again. Only the newest id is checked; if that item left
            // the list, the random pick is used.
            val nextPicked = findMediaByLastId(backIds)
            frame.next = nextPicked

            if (nextPicked != null) {
                return nextPicked
            }

            val simplePick = pickNext()
            frame.next = simplePick
            return simplePick
        }

        var nextIndex = shiftedIndex + 1
        // repeatMode 3 stops at the end whatever wrapping says; otherwise, for example, size 5 and
        // index 4 give nextIndex 5, which wraps to 0.
        if (nextIndex >= shiftedList.size) {
            if (session.repeatMode == 3) {
                return null
            }
            if (wrapping) {
                nextIndex = 0
            } else {
                return null
            }
        }

        // Catches an empty list, where wrapping to 0 is still out of range.
        if (nextIndex >= shiftedList.size) {
            return null
        }

        return shiftedList[nextIndex]
    }

    @Synchronized
    fun getMediaAt(index: Int): PlayMediaInfo? {
        if (isEmpty()) {
            return null
        }
        val list = shiftedList
        if (index >= 0 && index < list.size) {
            return list[index]
        }
        return null
    }

    /**
     * Computes an index without changing shiftedIndex; without wrapping the result can fall
     * outside the list, so callers must range-check it, for example through getMediaAt.
     */
    @Synchronized
    fun offsetIndex(shift: Int, offset: Int, wrapping: Boolean = false): Int {
        var newIndex = shiftedIndex

        // shift: -1 backward, 0 stay, 1 forward
        when (shift) {
            -1 -> newIndex -= offset
            0 -> newIndex = shiftedIndex
            1 -> newIndex += offset
            else -> newIndex = -1
        }

        // Kotlin's % keeps the dividend's sign, hence the loop: index 1, size 4, shift -1, offset
        // 3 gives -2, -2 % 4 is -2, and adding 4 gives 2. The -1 from an unknown shift becomes
        // size - 1.
        if (wrapping && shiftedList.isNotEmpty()) {
            newIndex %= shiftedList.size
            while (newIndex < 0) {
                newIndex += shiftedList.size
            }
        }

        return newIndex
    }

    /**
     * Matching uses equals, which compares ids, and takes the first hit. currentMedia is replaced
     * even when the index is unchanged and false is returned; in that case history and frame are
     * left alone.
     */
    @Synchronized
    fun changeCurrent(media: PlayMediaInfo): Boolean {
        val oldMedia = currentMedia
        currentMedia = media

        val beforeIndex = shiftedIndex

        shiftedIndex = -1

        for (i in 0 until shiftedList.size) {
            if (shiftedList[i] == media) {
                shiftedIndex = i
                break
            }
        }

        if (beforeIndex == shiftedIndex) {
            return false
        }

        if (oldMedia != null) {
            // Only a move to a cached candidate extends back or forward history; a jump to any
            // other item only adds to playedIds. Popping the matching tail stops a return trip
            // from leaving the same id on both sides.
            if (frame.next == media) {
                forwardIds.addLast(oldMedia.id)
                if (!backIds.isEmpty() && backIds.peekLast() == media.id) {
                    backIds.removeLast()
                }
            } else if (frame.previous == media) {
                backIds.addLast(oldMedia.id)
                if (!forwardIds.isEmpty() && forwardIds.peekLast() == media.id) {
                    forwardIds.removeLast()
                }
            }
            playedIds.addLast(oldMedia.id)
        }

        // The cached candidates were chosen for the old position, so they are dropped.
        frame.clear()

        return true
    }

    @Synchronized
    fun getPreviousMedia(wrapping: Boolean): PlayMediaInfo? {
        // Mirrors getNextMedia using forwardIds. With no history the fallback is the same random
        // pickNext, so the previous item can be any unblocked item.
        if (session.shiftMode == 3) {
            if (frame.previous != null) {
                return frame.previous
            }

            val previousPicked = findMediaByLastId(forwardIds)
            frame.previous = previousPicked

            if (previousPicked != null) {
                return previousPicked
            }

            val simplePick = pickNext()
            frame.previous = simplePick
            return simplePick
        }

        if (shiftedList.isEmpty()) {
            return null
        }

        // With shiftedIndex -1, previousIndex is -2 and, when wrapping, becomes the last item,
        // just as at index 0.
        var previousIndex = shiftedIndex - 1
        if (previousIndex < 0) {
            if (session.repeatMode == 3) {
                return null
            }
            if (wrapping) {
                previousIndex = shiftedList.size - 1
            } else {
                return null
            }
        }

        if (previousIndex < 0) {
            return null
        }

        if (previousIndex >= shiftedList.size) {
            return null
        }

        return shiftedList[previousIndex]
    }

    /**
     * Meant for after the list changes: a cached candidate whose id is no longer in shiftedList is
     * replaced by a fresh random pick.
     */
    @Synchronized
    fun validateFrame() {
        if (frame.next != null && !shiftedList.contains(frame.next)) {
            frame.next = pickNext()
        }
        if (frame.previous != null && !shiftedList.contains(frame.previous)) {
            frame.previous = pickNext()
        }
    }

    /**
     * Returns the first list item whose id equals the deque's newest id; older ids are not
     * consulted.
     */
    @Synchronized
    private fun findMediaByLastId(deque: Deque<Long>): PlayMediaInfo? {
        // An empty deque yields nothing.
        if (deque.isEmpty()) {
            return null
        }
        val lastId = deque.peekLast()
        for (media in shiftedList) {
            if (lastId != null && media.id == lastId) {
                return media
            }
        }
        return null
    }

    /**
     * Random choice that skips playedIds and the current item. A single-item list returns that
     * item even if it was just played.
     */
    @Synchronized
    private fun pickNext(): PlayMediaInfo? {
        if (shiftedList.isEmpty()) {
            return null
        }

        if (shiftedList.size == 1) {
            return shiftedList[0]
        }

        val blocked = IdFilter(playedIds)

        val current = getMediaAt(shiftedIndex)
        if (current != null) {
            blocked.add(current.id)
        }

        val filteredList = shiftedList.filter { !blocked.contains(it.id) }
        // When every item is blocked, repeatMode 3 gives null. Otherwise the retry runs after
        // trimming: 50 played ids keep 25, and with one id keep is 0, so the history empties.
        if (filteredList.isEmpty()) {
            if (session.repeatMode == 3) {
                return null
            }
            // forget the older half of the history and try again
            val keep = playedIds.size / 2
            while (playedIds.size > keep && !playedIds.isEmpty()) {
                playedIds.removeFirst()
            }

            return pickNext()
        }

        if (filteredList.size == 1) {
            return filteredList[0]
        }

        return filteredList[random.nextInt(filteredList.size)]
    }

    override fun toString(): String {
        return "PlayListInfo(shiftedListId=$shiftedListId, shiftedList=$shiftedList, store=$store, shiftedIndex=$shiftedIndex,playListName=$playListName)"
    }

    /**
     * Field order must match the Parcel constructor. Session, histories, frame and currentMedia
     * are not saved, so a restored list starts with no history.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(shiftedListId)
        dest.writeTypedList(shiftedList)
        dest.writeInt(shiftedIndex)
        dest.writeString(playListName)
        //Do not save store
    }

    companion object {
        /**
         * Copies the list and sets shiftedIndex directly without changeCurrent, so currentMedia
         * stays null and the first changeCurrent records no history.
         */
        fun fromList(list: List<PlayMediaInfo>, index: Int): PlayListInfo {
            return PlayListInfo(0, ArrayList(list)).also { it.shiftedIndex = index }
        }

        fun createEmpty(): PlayListInfo {
            return PlayListInfo(0, ArrayList())
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<PlayListInfo> {
            override fun createFromParcel(parcel: Parcel): PlayListInfo {
                return PlayListInfo(parcel)
            }

            override fun newArray(size: Int): Array<PlayListInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds the candidates last returned for the previous and next moves in the current position.
     */
    data class Frame(
        var previous: PlayMediaInfo?,
        var next: PlayMediaInfo?
    ) {
        fun clear() {
            previous = null
            next = null
        }
    }

    /**
     * When full, addLast evicts from the head and addFirst from the tail; for example, the 101st
     * addLast to a capacity-100 deque drops the oldest id.
     */
    class BoundedDeque<E>(private val capacity: Int) : ArrayDeque<E>() {
        override fun addFirst(element: E) {
            if (size == capacity) {
                removeLast()
            }
            super.addFirst(element)
        }

        override fun addLast(element: E) {
            if (size == capacity) {
                removeFirst()
            }
            super.addLast(element)
        }

        override val size: Int
            get() = super.size
    }
}
