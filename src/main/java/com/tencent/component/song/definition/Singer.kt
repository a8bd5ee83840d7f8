/*
 * Holds one singer record that Gson fills from JSON by the SerializedName keys and that also
 * passes between Android components as a Parcelable. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them: id, mid, name, title, type, uin, iden. Adding a
 * field therefore means changing both methods in the same position.
 */
package com.tencent.component.song.definition

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Singer() : Parcelable, Serializable {

    @SerializedName("mid")
    var mid: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("title")
    var title: String = ""

    /**
     * Outside code cannot assign uin, because its setter is private. It is set only by the
     * secondary constructor, by the parcel constructor, or by Gson through reflection.
     */
    @SerializedName("uin")
    var uin: String = ""
        private set

    @SerializedName("id")
    var id: Long = 0L

    @SerializedName("type")
    var type: Int = 0

    @SerializedName("iden")
    private var iden: Int = 0

    constructor(
        id: Long,
        mid: String,
        name: String,
        title: String,
        type: Int,
        uin: String,
        iden: Int = 0
    ) : this() {
        this.id = id
        this.mid = mid
        this.name = name
        this.title = title
        this.type = type
        this.uin = uin
        this.iden = iden
    }

    /**
     * Null strings read from the parcel become empty strings, so the non-null properties never
     * hold null.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        mid = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        type = parcel.readInt()
        uin = parcel.readString() ?: ""
        iden = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(mid)
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeInt(type)
        parcel.writeString(uin)
        parcel.writeInt(iden)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = SingerCreator()
    }

    class SingerCreator : Parcelable.Creator<Singer> {
        override fun createFromParcel(parcel: Parcel): Singer {
            return Singer(parcel)
        }

        override fun newArray(size: Int): Array<Singer?> {
            return arrayOfNulls(size)
        }
    }
}
