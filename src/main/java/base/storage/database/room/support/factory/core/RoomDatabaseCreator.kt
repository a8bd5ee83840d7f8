package base.storage.database.room.support.factory.core

/** The app's database builder. */
typealias RoomDatabaseCreator = storage.room.RoomDatabaseCreator
