/*
 * Holds five optional strings, five longs and a JSON string as parcelable session extras with Gson
 * names, and merges a newer record into itself field by field. Strings go through applyUpdate from
 * ExtraInfo, so an update can replace a value or rewrite it by regex. Longs use -1 to mean unset.
 */
package com.tencent.blackkey.backend.frameworks.statistics.path

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class AudioSessionExtraInfo(
    @SerializedName("firstString")
    var firstString: String? = null,

    @SerializedName("secondString")
    private var secondString: String? = null,

    @SerializedName("thirdString")
    private var thirdString: String? = null,

    @SerializedName("fourthString")
    private var fourthString: String? = null,

    @SerializedName("fifthString")
    private var fifthString: String? = null,

    @SerializedName("firstLong")
    var firstLong: Long = -1L,

    @SerializedName("secondLong")
    private var secondLong: Long = -1L,

    @SerializedName("thirdLong")
    private var thirdLong: Long = -1L,

    @SerializedName("fourthLong")
    private var fourthLong: Long = -1L,

    @SerializedName("fifthLong")
    private var fifthLong: Long = -1L,

    @SerializedName("infoJson")
    private var infoJson: String? = null
) : ExtraInfo() {

    /** every field in one line, for logs **/
    val summary: String
        get() = "[$firstString, $secondString, $thirdString, $fourthString, $fifthString, " +
            "$firstLong, $secondLong, $thirdLong, $fourthLong, $fifthLong, $infoJson]"

    override fun merge(info: ExtraInfo) {
        // Merging with any other ExtraInfo subtype does nothing and leaves every field unchanged.
        if (info !is AudioSessionExtraInfo) {
            return
        }

        info.firstString?.let { firstString = applyUpdate(firstString, it) }
        info.secondString?.let { secondString = applyUpdate(secondString, it) }
        info.thirdString?.let { thirdString = applyUpdate(thirdString, it) }
        info.fourthString?.let { fourthString = applyUpdate(fourthString, it) }
        info.fifthString?.let { fifthString = applyUpdate(fifthString, it) }
        // infoJson follows the same rule as the other strings, so a plain update replaces the
        // whole JSON text rather than merging keys.
        info.infoJson?.let { infoJson = applyUpdate(infoJson, it) }

        // The -1 default marks a long as unset, so a default-built info keeps the recorded values.
        // For example, firstLong 5 merged with a default-built info stays 5.
        if (info.firstLong != -1L) {
            firstLong = info.firstLong
        }

        if (info.secondLong != -1L) {
            secondLong = info.secondLong
        }

        if (info.thirdLong != -1L) {
            thirdLong = info.thirdLong
        }

        if (info.fourthLong != -1L) {
            fourthLong = info.fourthLong
        }

        if (info.fifthLong != -1L) {
            fifthLong = info.fifthLong
        }
    }
}
