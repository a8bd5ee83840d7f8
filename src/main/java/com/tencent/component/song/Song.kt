/*
 * Represents a song both as a Room row in the "Song" table and as an Android Parcelable. The
 * nested converter classes let Room store three kinds of value: SongType as its int value, the
 * singer list as a JSON array in a text column, and SongFileInfo as JSON. writeToParcel and
 * createFromParcel work by position only, so a new field must be written and read at the same
 * point in both. Two songs count as equal exactly when their keys match.
 */
package com.tencent.component.song

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import com.tencent.blackkey.component.logger.L
import com.tencent.component.song.definition.Singer
import com.tencent.component.song.definition.SongType
import com.tencent.component.song.definition.SongFileInfo
import dordara.paradox.data.store.model.LocalFileInfo

/**
 * key is the primary key and the only input to equals and hashCode, so changing it while the
 * instance sits in a hash set or map breaks lookups.
 */
@Entity(tableName = "Song")
class Song(
        @PrimaryKey
        @ColumnInfo(name = "songKey")
        var key: Long,

        @ColumnInfo(index = true, name = "songId")
        val id: Long,

        @ColumnInfo(index = true, name = "songType")
        val type: SongType
) : Parcelable {
    var bitDepth: Int = 0
    var channels: Int = 0
    var bitrate: Int = 0
    var codec: Int = 0
    var encoding: Int = 0

    var flags: Int = 0
    var fileType: Int = 0

    var discNumber = 0
    var trackNumber = 0

    /**
     * Room flattens LocalFileInfo's fields into columns of this table, and reads the whole object
     * back as null when those columns are all null.
     */
    @Embedded
    var localFileInfo: LocalFileInfo? = null
    var popularity = 0
    var addedTime = 0L
    var downloadState = 0
    var lastPlayed: Long = 0
    var duration: Long = 0
    var quality: Int = 0
    var size: Long = 0
    var loudness: Double = 0.toDouble()
    var gain: Double = 0.toDouble()
    var dynamicRange: Double = 0.toDouble()
    var rank: Int = 0
    var score: Int = 0
    var sequence: Int = 0
    var order: Int = 0

    var likeCount: Int = 0
    var dislikeCount: Int = 0

    /**
     * Stored through SingerListConverter as JSON text, so an unparseable column comes back as an
     * empty list.
     */
    @ColumnInfo(typeAffinity = ColumnInfo.TEXT, name = "singers")
    var singers: List<Singer> = emptyList()

    var name: String? = ""
    var album: String? = ""
    var genre: String? = ""
    var coverUrl: String? = ""
    var subtitle: String? = ""
    var imageUrl: String? = ""
    var lyricUrl: String? = ""
    /**
     * Room stores this through FileInfoConverter, but the parcel never carries it, so a parcelled
     * copy holds a fresh SongFileInfo.
     */
    var fileInfo: SongFileInfo = SongFileInfo()
    var checksum: String? = "0"
    var version = 1
    var startOffset: Int = -1

    var cacheState: Int = -1
    var downloadProgress: Int = -1

    var shareUrl: String? = ""

    var extra: String? = ""

    var sourceUrl: String? = ""
    var sourceName: String? = ""

    /**
     * Placeholder used by getPrimarySinger, with id 0 and empty strings apart from the two name
     * fields.
     */
    private fun createUnknownSinger(): Singer {
        return Singer(0, "", "未知歌手", "未知歌手",0,"")
    }

    /**
     * True as soon as either count is at least 1. For example, likeCount 0 and dislikeCount 2
     * gives true.
     */
    fun hasRating(): Boolean {
        return dislikeCount >= 1 || likeCount >= 1
    }

    /**
     * Returns the first singer in the list, so callers never have to handle an empty list.
     */
    fun getPrimarySinger(): Singer {
        if (singers.isEmpty()) {
            // Stores the placeholder in the list, so later calls return that same instance and
            // singers is no longer empty.
            return createUnknownSinger().also { singers = arrayListOf(it) }
        }
        return singers[0]
    }

    override fun equals(other: Any?): Boolean {
        return other is Song && other.key == key
    }

    override fun hashCode(): Int {
        // Keeps only the low 32 bits of the key, so keys 1 and 4294967297 share hash 1 but stay
        // unequal under equals.
        return key.toInt()
    }

    override fun toString(): String {
        return "Song{" +
                "key=" + key +
                ",id=" + id +
                ",type=" + type +
                ",name=" + name +
                "}"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * coverUrl, fileInfo, extra, addedTime, duration and quality are not written, so a copy read
     * back through CREATOR keeps their initial values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(key)
        parcel.writeLong(id)
        // Only the int value travels, and SongType.fromValue rebuilds the type on the reading
        // side.
        parcel.writeInt(type.value)
        parcel.writeString(name)
        parcel.writeLong(lastPlayed)
        parcel.writeString(album)
        parcel.writeString(genre)
        // Read back with createTypedArrayList(Singer.CREATOR), so Singer's own parcel format must
        // stay consistent with this call.
        parcel.writeTypedList(singers)
        parcel.writeString(subtitle)
        parcel.writeString(imageUrl)
        parcel.writeParcelable(localFileInfo, flags)
        parcel.writeString(lyricUrl)
        parcel.writeLong(size)
        parcel.writeDouble(loudness)
        parcel.writeDouble(gain)
        parcel.writeDouble(dynamicRange)
        parcel.writeInt(rank)
        parcel.writeInt(score)
        parcel.writeInt(sequence)
        parcel.writeString(checksum)
        parcel.writeInt(version)
        parcel.writeInt(order)
        parcel.writeInt(popularity)
        parcel.writeInt(likeCount)
        parcel.writeInt(dislikeCount)
        parcel.writeInt(startOffset)
        parcel.writeInt(cacheState)
        parcel.writeInt(downloadProgress)

        parcel.writeInt(bitDepth)
        parcel.writeInt(channels)
        parcel.writeInt(bitrate)
        parcel.writeInt(codec)
        parcel.writeInt(encoding)
        // The parameter named flags shadows the property, so this.flags is needed to write the
        // song's field and not the parcel flags.
        parcel.writeInt(this.flags)
        parcel.writeInt(fileType)

        parcel.writeString(shareUrl)
        parcel.writeInt(downloadState)

        parcel.writeString(sourceName)
        parcel.writeString(sourceUrl)

        parcel.writeInt(discNumber)
        parcel.writeInt(trackNumber)

    }

    companion object {
        /**
         * Reads back what writeToParcel writes, in the same order.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Song> {
            override fun createFromParcel(parcel: Parcel): Song {
                // Kotlin evaluates arguments left to right, so the first long becomes key and the
                // second becomes id, matching the write order.
                return Song(parcel.readLong(), parcel.readLong(), SongType.fromValue(parcel.readInt())).apply {
                    name = parcel.readString()
                    lastPlayed = parcel.readLong()
                    album = parcel.readString()
                    genre = parcel.readString()
                    singers = parcel.createTypedArrayList(Singer.CREATOR)!!
                    subtitle = parcel.readString()
                    imageUrl = parcel.readString()
                    localFileInfo = parcel.readParcelable(LocalFileInfo::class.java.classLoader)
                    lyricUrl = parcel.readString()
                    size = parcel.readLong()
                    loudness = parcel.readDouble()
                    gain = parcel.readDouble()
                    dynamicRange = parcel.readDouble()
                    rank = parcel.readInt()
                    score = parcel.readInt()
                    sequence = parcel.readInt()
                    checksum = parcel.readString()
                    version = parcel.readInt()
                    order = parcel.readInt()
                    popularity = parcel.readInt()
                    likeCount = parcel.readInt()
                    dislikeCount = parcel.readInt()
                    startOffset = parcel.readInt()
                    cacheState = parcel.readInt()
                    downloadProgress = parcel.readInt()

                    bitDepth = parcel.readInt()
                    channels = parcel.readInt()
                    bitrate = parcel.readInt()
                    codec = parcel.readInt()
                    encoding = parcel.readInt()
                    // No parameter named flags exists here, so this assigns the song's property
                    // through the apply receiver.
                    flags = parcel.readInt()
                    fileType = parcel.readInt()

                    shareUrl = parcel.readString()
                    downloadState = parcel.readInt()

                    sourceName = parcel.readString()
                    sourceUrl = parcel.readString()

                    discNumber = parcel.readInt()
                    trackNumber = parcel.readInt()
                }
            }

            override fun newArray(size: Int): Array<Song?> = arrayOfNulls(size)
        }
    }

    /**
     * Lets Room store SongType columns as their int value.
     */
    class SongTypeConverter {

        companion object {

            @JvmStatic @TypeConverter
            fun toValue(type: SongType): Int {
                return type.value
            }

            @JvmStatic @TypeConverter
            fun fromValue(value: Int): SongType {
                return SongType.fromValue(value)
            }
        }
    }

    class SingerListConverter {

        companion object {

            @JvmStatic @TypeConverter
            fun fromJson(s: String): List<Singer> {
                return try {
                    // The JSON holds an array, so it is read as Array<Singer> and then copied into
                    // a List.
                    SongGson.gson.fromJson(s, Array<Singer>::class.java).toList()
                } catch (e: Exception) {
                    // A malformed value is logged and treated as having no singers, so loading the
                    // row does not throw.
                    L.e("Song", "SingerConverter failed to parse: $s")
                    emptyList()
                }
            }

            @JvmStatic @TypeConverter
            fun toJson(list: List<Singer>): String {
                // Writes an array type so the output has the same shape that fromJson expects.
                return SongGson.gson.toJson(list.toTypedArray(), Array<Singer>::class.java)
            }
        }
    }


    class FileInfoConverter {

        companion object {

            @JvmStatic @TypeConverter
            fun toJson(fileInfo: SongFileInfo): String {
                return SongGson.gson.toJson(fileInfo)
            }

            @JvmStatic @TypeConverter
            fun fromJson(s: String): SongFileInfo {
                // Unlike the singer converter, this has no catch, so a Gson parse exception
                // propagates to the Room query.
                return SongGson.gson.fromJson(s, SongFileInfo::class.java)
            }
        }
    }

    /**
     * Has no members, but its empty companion object gives extension functions a receiver to
     * attach to.
     */
    class SongFileCompanion {
        companion object
    }

}
