package com.tencent.blackkey.backend.frameworks.fingerprint

import android.content.Context
import android.provider.Settings
import com.tencent.blackkey.component.logger.L
import java.io.File
import java.util.UUID

/**
 * The device's uuid: made once (from ANDROID_ID where the device has a usable one, else at
 * random), kept in the given file and read back from it afterwards.
 */
object DeviceUuidGenerator {
    private const val TAG = "DeviceUuidGenerator"

    /** the ANDROID_ID that many devices of one old Android version share **/
    private const val SHARED_ANDROID_ID = "9774d56d682e549c"

    fun generate(context: Context, file: File): UUID {
        try {
            if (file.exists()) {
                return UUID.fromString(file.readText().trim())
            }
        } catch (e: Exception) {
            L.error(TAG, "[generate] kept uuid unreadable", e)
        }
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val uuid = if (androidId.isNullOrEmpty() || androidId == SHARED_ANDROID_ID) {
            UUID.randomUUID()
        } else {
            UUID.nameUUIDFromBytes(androidId.toByteArray(Charsets.UTF_8))
        }
        try {
            file.parentFile?.mkdirs()
            file.writeText(uuid.toString())
        } catch (e: Exception) {
            L.error(TAG, "[generate] failed to keep uuid", e)
        }
        return uuid
    }
}
