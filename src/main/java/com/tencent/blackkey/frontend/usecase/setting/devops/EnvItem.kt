/*
 * A Parcelable record of one Devops environment that Gson maps from JSON. Every field is a
 * nullable String, so a key missing from the JSON is left null.
 */
package com.tencent.blackkey.frontend.usecase.setting.devops

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EnvItem(
    @SerializedName("ip")
    val ip: String?,
    @SerializedName("port")
    val port: String?,
    @SerializedName("creator")
    val creator: String?,
    @SerializedName("env_name")
    val envName: String?,
    @SerializedName("mesh_devops")
    val meshDevops: String?,
    @SerializedName("story_name")
    val storyName: String?,
    @SerializedName("current_step")
    val currentStep: String?
) : Parcelable
