/*
 * Stores each song column in its own property delegate, whose setter adds the column's name to the
 * snapshot set whenever the value really changes. Columns are filled from a server SongEntity,
 * which copies its fields and stamps lastModified with the current time. They can also be filled
 * from a parcel, which restores them through a JSON copy and then puts back the sender's snapshot.
 * Equality, hashing and the cache key all rest on the packed key alone, and the companion packs
 * and unpacks it.
 */
package com.tencent.component.song

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.tencent.component.song.definition.Singer
import com.tencent.component.song.definition.SongDefinitions
import com.tencent.component.song.definition.SongFileInfo
import com.tencent.component.song.definition.SongMatchState
import com.tencent.component.song.definition.SongType
import com.tencent.component.song.remote.gson.SongEntity
import dordara.paradox.data.store.model.LocalFileInfo
import java.util.Collections
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A song as the app keeps it: one row of the "Song" table, found by its key (made from id and
 * type, see [makeSongKey]). Changes to its columns are noted in its snapshot (the names of the
 * changed columns), which tells listeners what changed when it is saved.
 */
class SongInfo(
    private val songKey: Long,
    private val songId: Long,
    private val songType: SongType
) : Parcelable {

    /**
     * Derives the key from id and type, so any two songs built from the same pair are equal.
     */
    constructor(id: Long, type: SongType) : this(makeSongKey(id, type), id, type)

    /**
     * The body runs after the primary constructor has set up the snapshot and every column
     * delegate, and assigning through the entity setter fills the columns from it.
     */
    constructor(entity: SongEntity) : this(entity.id, SongType.fromValue(entity.type)) {
        this.entity = entity
    }

    /**
     * The server's form of this song; setting it takes over its fields.
     */
    @Transient
    var entity: SongEntity? = null
        set(value) {
            field = value
            // A null entity leaves the columns as they are.
            if (value != null) {
                apply(value)
            }
        }

    /**
     * Writes through the column setters, so each field that differs from the current value is
     * added to the snapshot. belongCD, cdIndex, msgPay, msgShare, msgFav, msgDownload, sosoUrl,
     * docId, tryPlayStartTime, tryPlayEndTime, songFlag and localFileInfo are not touched and keep
     * their values.
     */
    private fun apply(entity: SongEntity) {
        name = entity.name
        albumId = entity.albumId
        albumMid = entity.albumMid
        albumName = entity.albumName
        albumDisplayName = entity.albumDisplayName
        // A missing singer list becomes empty because the column is not nullable.
        singers = entity.singers ?: emptyList()
        mid = entity.mid
        // Taken from the file info, so it is null when the entity has no file, while file below
        // falls back to an empty SongFileInfo.
        mediaMid = entity.file?.mediaMid
        mvid = entity.mvid
        mvWatchId = entity.mvWatchId
        mvWatchType = entity.mvWatchType
        file = entity.file ?: SongFileInfo()
        duration = entity.duration
        volumeGain = entity.volumeGain
        volumePeak = entity.volumePeak
        volumeLra = entity.volumeLra
        tryBegin = entity.tryBegin
        tryEnd = entity.tryEnd
        songSwitch = entity.songSwitch
        actionIcons = entity.actionIcons
        payPlay = entity.payPlay
        payDownload = entity.payDownload
        alert = entity.alert
        msgId = entity.msgId
        payTrackMonth = entity.payTrackMonth
        payTrackPrice = entity.payTrackPrice
        payAlbumPrice = entity.payAlbumPrice
        payStatus = entity.payStatus
        genre = entity.genre
        trace = entity.trace
        tjReport = entity.tjReport
        // This is the fill time, not a server value: once it is non-zero,
        // SongIdConverter.isPending is false, and isStale turns true more than 24 hours after this
        // call.
        lastModified = System.currentTimeMillis()
    }

    /**
     * Guarded by the synchronized set itself; getSnapshot also locks it while copying, since
     * iterating such a set needs the lock.
     */
    @Transient
    private var snapshot: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /**
     * Each column gets a fresh delegate from column() holding its own value, starting at the
     * default passed here.
     */
    var name: String? by column(null)
    var albumId: Long by column(0L)
    var albumMid: String? by column(null)
    var albumName: String? by column(null)
    var albumDisplayName: String? by column(null)
    var singers: List<Singer> by column(emptyList())
    var mid: String? by column(null)
    var mediaMid: String? by column(null)
    var mvid: String? by column(null)
    var mvWatchId: Long by column(0L)
    var mvWatchType: Int by column(0)
    var file: SongFileInfo by column(SongFileInfo())
    var duration: Long by column(0L)
    var volumeGain: Double by column(0.0)
    var volumePeak: Double by column(0.0)
    var volumeLra: Double by column(0.0)
    var tryBegin: Int by column(0)
    var tryEnd: Int by column(0)
    var belongCD: Int by column(0)
    var cdIndex: String? by column(null)
    var songSwitch: Int by column(0)
    var actionIcons: Int by column(0)
    var payPlay: Int by column(0)
    var payDownload: Int by column(0)
    var alert: Int by column(0)
    var msgId: Long by column(0L)
    var msgPay: Int by column(0)
    var msgShare: Int by column(0)
    var msgFav: Int by column(0)
    var msgDownload: Int by column(0)
    var payTrackMonth: Int by column(0)
    var payTrackPrice: Int by column(0)
    var payAlbumPrice: Int by column(0)
    var payStatus: Int by column(0)
    var sosoUrl: String? by column(null)
    var docId: String? by column(null)
    var tryPlayStartTime: Long by column(0L)
    var tryPlayEndTime: Long by column(0L)
    var songFlag: Int by column(0)
    /**
     * Stays 0 until apply stamps it or a parcel carries a value.
     */
    var lastModified: Long by column(0L)
    var genre: Int by column(0)
    var trace: String? by column(null)
    var tjReport: String? by column(null)
    var localFileInfo: LocalFileInfo? by column(null)

    /**
     * Which qualities the server holds for this song (SongDefinitions flags).
     */
    val definition: Int
        get() = SongDefinitions.of(file)

    /**
     * The key of this song's row and cache entry.
     */
    val dbKey: Long
        get() = songKey

    fun key(): Long = songKey

    fun id(): Long = songId

    fun type(): SongType = songType

    fun name(): String? = name

    /**
     * The id by which older relation rows name the song.
     */
    fun localId(): Long = songId

    fun singers(): List<Singer> = singers

    /**
     * The first singer's id, or 0 when there are no singers.
     */
    fun singerId(): Long = singers.firstOrNull()?.id ?: 0L

    fun albumId(): Long = albumId

    fun albumMid(): String? = albumMid

    /**
     * Falls back to albumName when no display name is set.
     */
    fun albumDisplayName(): String? = albumDisplayName ?: albumName

    fun duration(): Long = duration

    fun tjReport(): String? = tjReport

    /**
     * The message that explains why the song is blocked.
     */
    fun blockCode(): Long = msgId

    fun alertId(): Int = alert

    fun qualityInfo(): SongFileInfo = file

    /**
     * A local song is matched to the catalogue until matching by fingerprint has failed; force
     * matches it again anyway.
     */
    fun needMatch(force: Boolean): Boolean =
        songType == SongType.LOCAL && (force || !SongMatchState.isFingerMatchFailed(this))

    /**
     * The path of the song's file on this device, or "".
     */
    fun filePath(): String = localFileInfo?.localPath ?: ""

    /**
     * The names of the columns changed since the snapshot was last set.
     */
    fun getSnapshot(): Set<String> = synchronized(snapshot) { HashSet(snapshot) }

    /**
     * Replaces the recorded names; passing an empty set starts recording afresh.
     */
    fun setSnapshot(columns: Set<String>) {
        snapshot.clear()
        snapshot.addAll(columns)
    }

    /**
     * Columns play no part: a refetched copy with new data equals the old one, which is why
     * SongCache.put compares by identity to decide whether to notify.
     */
    override fun equals(other: Any?): Boolean = other is SongInfo && other.songKey == songKey

    override fun hashCode(): Int = songKey.hashCode()

    override fun toString(): String = "SongInfo(key=$songKey, id=$songId, type=$songType, name=$name)"

    override fun describeContents(): Int = 0

    /**
     * The write order (key, id, type value, column JSON, snapshot names) must match the reads in
     * createFromParcel; entity is not written, so the receiving copy has none.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(songKey)
        dest.writeLong(songId)
        dest.writeInt(songType.value)
        // The column values live inside delegate objects, so Columns copies them into plain fields
        // for Gson to write.
        dest.writeString(GSON.toJson(Columns.of(this)))
        dest.writeStringList(ArrayList(snapshot))
    }

    /**
     * setValue compares with != (equals), so writing an equal value, such as the same name string,
     * marks nothing. A different value adds the property's name, e.g. "name", to the snapshot.
     */
    private fun <T> column(initial: T): ReadWriteProperty<SongInfo, T> = object : ReadWriteProperty<SongInfo, T> {
        private var value = initial

        override fun getValue(thisRef: SongInfo, property: KProperty<*>): T = value

        override fun setValue(thisRef: SongInfo, property: KProperty<*>, value: T) {
            if (this.value != value) {
                thisRef.snapshot.add(property.name)
            }
            // Stored even when equal, so the new instance replaces the old without marking the
            // column.
            this.value = value
        }
    }

    /**
     * The columns as plain fields, for the parcel.
     */
    private class Columns {
        /**
         * Mirrors every column of SongInfo with the same defaults, so fields absent from the JSON
         * keep the defaults.
         */
        var name: String? = null
        var albumId = 0L
        var albumMid: String? = null
        var albumName: String? = null
        var albumDisplayName: String? = null
        var singers: List<Singer> = emptyList()
        var mid: String? = null
        var mediaMid: String? = null
        var mvid: String? = null
        var mvWatchId = 0L
        var mvWatchType = 0
        var file = SongFileInfo()
        var duration = 0L
        var volumeGain = 0.0
        var volumePeak = 0.0
        var volumeLra = 0.0
        var tryBegin = 0
        var tryEnd = 0
        var belongCD = 0
        var cdIndex: String? = null
        var songSwitch = 0
        var actionIcons = 0
        var payPlay = 0
        var payDownload = 0
        var alert = 0
        var msgId = 0L
        var msgPay = 0
        var msgShare = 0
        var msgFav = 0
        var msgDownload = 0
        var payTrackMonth = 0
        var payTrackPrice = 0
        var payAlbumPrice = 0
        var payStatus = 0
        var sosoUrl: String? = null
        var docId: String? = null
        var tryPlayStartTime = 0L
        var tryPlayEndTime = 0L
        var songFlag = 0
        var lastModified = 0L
        var genre = 0
        var trace: String? = null
        var tjReport: String? = null
        var localFileInfo: LocalFileInfo? = null

        /**
         * Assigns through the setters of s, so each value that differs from the current one in s
         * is marked in its snapshot.
         */
        fun applyTo(s: SongInfo) {
            s.name = name; s.albumId = albumId; s.albumMid = albumMid; s.albumName = albumName
            s.albumDisplayName = albumDisplayName; s.singers = singers; s.mid = mid; s.mediaMid = mediaMid
            s.mvid = mvid; s.mvWatchId = mvWatchId; s.mvWatchType = mvWatchType; s.file = file
            s.duration = duration; s.volumeGain = volumeGain; s.volumePeak = volumePeak; s.volumeLra = volumeLra
            s.tryBegin = tryBegin; s.tryEnd = tryEnd; s.belongCD = belongCD; s.cdIndex = cdIndex
            s.songSwitch = songSwitch; s.actionIcons = actionIcons; s.payPlay = payPlay; s.payDownload = payDownload
            s.alert = alert; s.msgId = msgId; s.msgPay = msgPay; s.msgShare = msgShare; s.msgFav = msgFav
            s.msgDownload = msgDownload; s.payTrackMonth = payTrackMonth; s.payTrackPrice = payTrackPrice
            s.payAlbumPrice = payAlbumPrice; s.payStatus = payStatus; s.sosoUrl = sosoUrl; s.docId = docId
            s.tryPlayStartTime = tryPlayStartTime; s.tryPlayEndTime = tryPlayEndTime; s.songFlag = songFlag
            s.lastModified = lastModified; s.genre = genre; s.trace = trace; s.tjReport = tjReport
            s.localFileInfo = localFileInfo
        }

        companion object {
            /**
             * Reads every column, including those apply leaves alone, so the parcel carries all of
             * them.
             */
            fun of(s: SongInfo) = Columns().apply {
                name = s.name; albumId = s.albumId; albumMid = s.albumMid; albumName = s.albumName
                albumDisplayName = s.albumDisplayName; singers = s.singers; mid = s.mid; mediaMid = s.mediaMid
                mvid = s.mvid; mvWatchId = s.mvWatchId; mvWatchType = s.mvWatchType; file = s.file
                duration = s.duration; volumeGain = s.volumeGain; volumePeak = s.volumePeak; volumeLra = s.volumeLra
                tryBegin = s.tryBegin; tryEnd = s.tryEnd; belongCD = s.belongCD; cdIndex = s.cdIndex
                songSwitch = s.songSwitch; actionIcons = s.actionIcons; payPlay = s.payPlay; payDownload = s.payDownload
                alert = s.alert; msgId = s.msgId; msgPay = s.msgPay; msgShare = s.msgShare; msgFav = s.msgFav
                msgDownload = s.msgDownload; payTrackMonth = s.payTrackMonth; payTrackPrice = s.payTrackPrice
                payAlbumPrice = s.payAlbumPrice; payStatus = s.payStatus; sosoUrl = s.sosoUrl; docId = s.docId
                tryPlayStartTime = s.tryPlayStartTime; tryPlayEndTime = s.tryPlayEndTime; songFlag = s.songFlag
                lastModified = s.lastModified; genre = s.genre; trace = s.trace; tjReport = s.tjReport
                localFileInfo = s.localFileInfo
            }
        }
    }

    companion object {
        /**
         * Used only for the column JSON of the parcel.
         */
        private val GSON = Gson()
        private const val TYPE_SHIFT = 48
        /**
         * The low 48 bits set, 2^48 - 1; the type sits above them.
         */
        private const val ID_MASK = (1L shl TYPE_SHIFT) - 1

        /**
         * The key of a song: its type in the top bits, its id below (ids up to 2^48).
         */
        @JvmStatic
        fun makeSongKey(id: Long, type: SongType): Long = (type.value.toLong() shl TYPE_SHIFT) or (id and ID_MASK)

        /**
         * Keeps the low 48 bits: for a type of value 1 and id 123, makeSongKey gives 2^48 + 123 =
         * 281474976710779, and this returns 123.
         */
        @JvmStatic
        fun idOfKey(key: Long): Long = key and ID_MASK

        /**
         * ushr fills with zeros, so the top 16 bits come back as a non-negative number; for the
         * key above it is 1.
         */
        @JvmStatic
        fun typeOfKey(key: Long): SongType = SongType.fromValue((key ushr TYPE_SHIFT).toInt())

        @JvmField
        val CREATOR = object : Parcelable.Creator<SongInfo> {
            override fun createFromParcel(source: Parcel): SongInfo {
                // Arguments are evaluated left to right, so the reads take key, id and type in the
                // order they were written.
                val info = SongInfo(source.readLong(), source.readLong(), SongType.fromValue(source.readInt()))
                // A null string gives null from Gson, and the columns then keep their defaults.
                GSON.fromJson(source.readString(), Columns::class.java)?.applyTo(info)
                val snapshot = ArrayList<String>()
                source.readStringList(snapshot)
                // Must come after applyTo, which marks every column that differs from its default;
                // this puts the sender's set back in its place.
                info.setSnapshot(snapshot.toSet())
                return info
            }

            override fun newArray(size: Int): Array<SongInfo?> = arrayOfNulls(size)
        }
    }
}
