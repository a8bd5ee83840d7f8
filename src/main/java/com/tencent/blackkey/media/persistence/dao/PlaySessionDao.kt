package com.tencent.blackkey.media.persistence.dao

import androidx.room.Dao

/**
 * Access to table PlaySession of MediaPlayDatabase; no code queries it yet.
 */
@Dao
interface PlaySessionDao
