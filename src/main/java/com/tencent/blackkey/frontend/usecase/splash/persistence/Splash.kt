/*
 * Room entity and Gson model for one splash screen, also Parcelable and Serializable so it can
 * travel in intents and bundles; getPicUrl picks one of its seven picture URLs to fit the current
 * screen.
 */
package com.tencent.blackkey.frontend.usecase.splash.persistence

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date
import kotlinx.android.parcel.Parcelize

@Entity
@Parcelize
data class Splash(
    @PrimaryKey
    @SerializedName("flashId")
    val flashId: Long,
    @SerializedName("flashName")
    val name: String,
    @SerializedName("flashSubname")
    val subName: String,
    @SerializedName("contentType")
    val contentType: Int,
    @SerializedName("jumpOver")
    val jumpOver: Int,
    @SerializedName("startTime")
    val startTime: Date?,
    @SerializedName("endTime")
    val endTime: Date?,
    @SerializedName("jumpScheme")
    val jumpScheme: String,
    @SerializedName("flashResType")
    val resType: Int,
    @SerializedName("zipPackageUrl")
    val resUrl: String,
    @SerializedName("flashTimeout")
    val displayTime: Int,
    @SerializedName("flashPic480x800")
    val pic480x800: String,
    @SerializedName("flashPic640x960")
    val pic640x960: String,
    @SerializedName("flashPic720x1280")
    val pic720x1280: String,
    @SerializedName("flashPic640x1136")
    val pic640x1136: String,
    @SerializedName("flashPic1334x750")
    val pic750x1334: String,
    @SerializedName("flashPic2436x1125")
    val pic1125x2436: String,
    @SerializedName("flashPic1920x1080")
    val pic1080x1920: String
) : Parcelable, Serializable {
    // Picks the picture by the screen's width/height ratio, then by its width
    fun getPicUrl(screenWidth: Int, screenHeight: Int): String {
        // Float division, so a zero height gives Infinity (the 4:3 branch), and 0x0 gives NaN,
        // which fails both comparisons and falls into the middle branch.
        val ratio = 1f * screenWidth / screenHeight
        // Example: 1125x2436 gives 0.462 and takes the tall picture; 1080x1920 gives 0.5625, lands
        // between the two limits and, being wider than 750, returns pic1080x1920.
        return if (ratio <= 0.5294f) {
            pic1125x2436
        } else if (ratio >= 0.5956f) {
            // Example: 480x800 gives 0.6, reaches this branch and returns pic480x800.
            if (screenWidth <= 480) {
                pic480x800
            } else {
                pic640x960
            }
        } else {
            if (screenWidth <= 640) {
                pic640x1136
            } else if (screenWidth <= 720) {
                pic720x1280 // 720p
            } else if (screenWidth <= 750) {
                pic750x1334
            } else {
                pic1080x1920 // 1080p
            }
        }
    }
}
