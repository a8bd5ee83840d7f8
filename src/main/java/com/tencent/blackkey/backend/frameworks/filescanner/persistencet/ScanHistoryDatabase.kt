/*
 * Declares the Room database that holds scan records and scanned files. Room generates the
 * implementation and both DAO accessors, and callers reach either table only through those DAOs.
 */
package com.tencent.blackkey.backend.frameworks.filescanner.persistencet

import androidx.room.Database
import androidx.room.RoomDatabase
import com.tencent.blackkey.backend.frameworks.filescanner.persistencet.dao.FileScanDao
import com.tencent.blackkey.backend.frameworks.filescanner.persistencet.dao.ScanRecordDao
import com.tencent.blackkey.backend.frameworks.filescanner.persistencet.entity.ScanFile
import com.tencent.blackkey.backend.frameworks.filescanner.persistencet.entity.ScanRecord

/**
 * Both entities live at schema version 1. If either entity's columns change, the version must be
 * bumped and a migration supplied, or Room rejects the existing database when it opens.
 */
@Database(entities = arrayOf(ScanRecord::class, ScanFile::class), version = 1)
abstract class ScanHistoryDatabase : RoomDatabase() {
    abstract fun scanRecordDao(): ScanRecordDao

    abstract fun fileScanDao(): FileScanDao
}
