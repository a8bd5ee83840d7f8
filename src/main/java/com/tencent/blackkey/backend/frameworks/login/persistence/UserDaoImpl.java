/*
 * Builds its three write statements once in the constructor and runs each write in its own
 * transaction, so a write that throws is rolled back. Both reads go through read, which maps each
 * cursor row to a User by column name. read always closes the cursor and releases the query, even
 * when mapping fails. query returns the first matching row, or null when none match.
 */
package com.tencent.blackkey.backend.frameworks.login.persistence;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of {@link UserDao} over the User table of {@link UserDatabase_Impl}
 * (written out as the annotation processor would). The table's columns hold the fields of
 * {@link User}: name the nick name, wxUnionId the token, refreshToken the auth code,
 * accessTokenExpiredTime the expiry, personality the region, gender the login type, birth the
 * login time, vip_flag / vip_level / vip_start_time / vip_end_time the membership.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDaoImpl implements UserDao {
    // Column order must match the bind indices 1 to 18 below and the eighteen placeholders; adding
    // a column means changing all three together.
    private static final String COLUMNS = "`openId`,`wxUnionId`,`refreshToken`,`musicKey`,`accessToken`,`accessTokenExpiredTime`,`name`,`avatar`,`personality`,`gender`,`birth`,`vip_flag`,`vip_level`,`vip_start_time`,`vip_end_time`,`refreshKey`,`uin`,`type`";

    private final RoomDatabase __db;
    private final EntityInsertionAdapter<User> __insertionAdapterOfUser;
    private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public UserDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE matches the REPLACE conflict strategy declared on
                // UserDao.insert, so a conflicting row is overwritten, not rejected.
                return "INSERT OR REPLACE INTO `User` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                // Each index is the column's position in COLUMNS, and read must fetch each value
                // from the same column; for example, level goes to vip_flag here and setLevel
                // reads vip_flag.
                stmt.bindString(1, value.getOpenId());
                stmt.bindString(2, value.getToken());
                stmt.bindString(3, value.getAuthCode());
                stmt.bindString(4, value.getMusicKey());
                stmt.bindString(5, value.getAccessToken());
                stmt.bindLong(6, value.getExpireTime());
                stmt.bindString(7, value.getNickName());
                stmt.bindString(8, value.getAvatar());
                stmt.bindString(9, value.getRegion());
                // Enums are stored as their ints and read back through fromValue; a stored type of
                // 7, for instance, reads back as DouBan.
                stmt.bindLong(10, value.getLoginType().getValue());
                stmt.bindLong(11, value.getLoginTime());
                stmt.bindLong(12, value.getLevel());
                stmt.bindLong(13, value.getSubLevel());
                stmt.bindString(14, value.getVipType());
                stmt.bindString(15, value.getVipExpire());
                stmt.bindString(16, value.getRefreshKey());
                stmt.bindString(17, value.getUin());
                stmt.bindLong(18, value.getType().getValue());
            }
        };
        this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
            @Override
            public String createQuery() {
                // Only the uin is bound, so every other field of the User passed to delete is
                // ignored.
                return "DELETE FROM `User` WHERE `uin` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                stmt.bindString(1, value.getUin());
            }
        };
        // The statement is compiled once and shared; deleteAll acquires it for each call and
        // releases it afterwards.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM User";
            }
        };
    }

    @Override
    public void insert(User user) {
        __db.assertNotSuspendingTransaction();
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfUser.insert(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(User user) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfUser.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally after endTransaction, so the
        // shared statement is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<User> getAll() {
        // No arguments are bound; read releases this query when it is done.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM User", 0);
        return read(_statement);
    }

    @Override
    public User query(String uin) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM User WHERE uin = ?", 1);
        _statement.bindString(1, uin);
        List<User> users = read(_statement);
        // Several matching rows yield only the first; an empty result yields null.
        return users.isEmpty() ? null : users.get(0);
    }

    private List<User> read(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        // No cancellation signal is passed, and the finally below closes the cursor and releases
        // the statement on every path.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // A column missing from the table throws here, before any row is read.
            final int _openId = CursorUtil.getColumnIndexOrThrow(_cursor, "openId");
            final int _wxUnionId = CursorUtil.getColumnIndexOrThrow(_cursor, "wxUnionId");
            final int _refreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
            final int _musicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "musicKey");
            final int _accessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
            final int _expired = CursorUtil.getColumnIndexOrThrow(_cursor, "accessTokenExpiredTime");
            final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _avatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
            final int _personality = CursorUtil.getColumnIndexOrThrow(_cursor, "personality");
            final int _gender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
            final int _birth = CursorUtil.getColumnIndexOrThrow(_cursor, "birth");
            final int _vipFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "vip_flag");
            final int _vipLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "vip_level");
            final int _vipStart = CursorUtil.getColumnIndexOrThrow(_cursor, "vip_start_time");
            final int _vipEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "vip_end_time");
            final int _refreshKey = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshKey");
            final int _uin = CursorUtil.getColumnIndexOrThrow(_cursor, "uin");
            final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final List<User> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The uin and account type go through the constructor; every other column is set
                // afterwards, reading the same column its getter was bound to on insert.
                User user = new User(_cursor.getString(_uin), AccountType.fromValue(_cursor.getInt(_type)));
                user.setOpenId(_cursor.getString(_openId));
                user.setToken(_cursor.getString(_wxUnionId));
                user.setAuthCode(_cursor.getString(_refreshToken));
                user.setMusicKey(_cursor.getString(_musicKey));
                user.setAccessToken(_cursor.getString(_accessToken));
                user.setExpireTime(_cursor.getLong(_expired));
                user.setNickName(_cursor.getString(_name));
                user.setAvatar(_cursor.getString(_avatar));
                user.setRegion(_cursor.getString(_personality));
                user.setLoginType(LoginType.fromValue(_cursor.getInt(_gender)));
                user.setLoginTime(_cursor.getLong(_birth));
                user.setLevel(_cursor.getInt(_vipFlag));
                user.setSubLevel(_cursor.getInt(_vipLevel));
                user.setVipType(_cursor.getString(_vipStart));
                user.setVipExpire(_cursor.getString(_vipEnd));
                user.setRefreshKey(_cursor.getString(_refreshKey));
                _result.add(user);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
