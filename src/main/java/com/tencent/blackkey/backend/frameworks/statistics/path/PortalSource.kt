/*
 * Describes a portal source by uri, title, size, author, picture and an extra Bundle, and its
 * equals compares all six fields. The Bundle's class loader is set at construction, and
 * unmarshallBundle rebuilds a Bundle from raw parcel bytes.
 */
package com.tencent.blackkey.backend.frameworks.statistics.path

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
class PortalSource(
    val uri: String,
    private var title: String,
    private var size: Int,
    private var authorName: String,
    private var pic: String,
    private val bundle: Bundle
) : Parcelable, Serializable {
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is PortalSource -> false
            uri != other.uri -> false
            title != other.title -> false
            size != other.size -> false
            authorName != other.authorName -> false
            pic != other.pic -> false
            bundle != other.bundle -> false
            else -> true
        }
    }

    /**
     * Combines the same fields that equals compares, with a multiplier of 31, so objects that are
     * equal also get equal hashes.
     */
    override fun hashCode(): Int {
        var result = uri.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + size
        result = 31 * result + authorName.hashCode()
        result = 31 * result + pic.hashCode()
        result = 31 * result + bundle.hashCode()
        return result
    }

    override fun toString(): String {
        return "PortalSource(uri=$uri, title=$title, size=$size, authorName=$authorName, pic=$pic, bundle=$bundle)"
    }

    companion object {
        // 用于从序列化数据中获取 bundle
        @JvmStatic
        fun unmarshallBundle(bs: ByteArray): Bundle {
            val parcel = Parcel.obtain()
            try {
                parcel.unmarshall(bs, 0, bs.size)
                // unmarshall leaves the read position at the end of the data, so it must be
                // rewound before the Bundle is read.
                parcel.setDataPosition(0)
                return parcel.readBundle(PortalSource::class.java.classLoader)!!
            } finally {
                // This runs even when reading throws, and it returns the parcel to the pool.
                parcel.recycle()
            }
        }
    }

    init {
        // Lets the Bundle resolve this package's classes when its contents are unparcelled later.
        bundle.classLoader = PortalSource::class.java.classLoader!!
    }
}
