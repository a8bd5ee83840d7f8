package com.tencent.blackkey.ekey.dao

import androidx.room.Dao

/**
 * Access to table EKeyFileInfo of MediaPlayDatabase; no code queries it yet.
 */
@Dao
interface EKeyFileInfoDao
