package com.tencent.blackkey.backend.frameworks.download

import com.tencent.blackkey.backend.frameworks.download.persistence.entity.DownloadEntity

/**
 * Rebuilds the model of a stored task, or returns null when the entity is of another model.
 */
interface ModelFactory {
    fun create(entity: DownloadEntity): DownloadModel?
}
