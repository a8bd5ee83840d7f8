package com.tencent.blackkey.media.persistence.dao

import androidx.room.Dao

/**
 * Access to table EKeyFileInfo of AudioPlayDatabase; no code queries it yet.
 */
@Dao
interface AudioPlayDao
