package com.tencent.blackkey.backend.frameworks.fingerprint

import com.tencent.blackkey.common.frameworks.moduler.Import
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.data.storage.FileStorage
import com.tencent.blackkey.data.storage.StorageLocation
import java.io.File

/**
 * What DeviceInfoManager needs from the app: the folder of its records, never cleared with the
 * cache, and the file that keeps the device's uuid once it is made.
 */
@Import(defaultImpl = DefaultDeviceInfoConfig::class)
interface DeviceInfoConfig {
    val storage: FileStorage

    val config: File
}

class DefaultDeviceInfoConfig : DeviceInfoConfig {
    override val storage: FileStorage
        get() = BaseContext.instance().storage.obtain(StorageLocation.INNER, "fingerprint")

    override val config: File
        get() = storage.fileFor("uuid")
}
