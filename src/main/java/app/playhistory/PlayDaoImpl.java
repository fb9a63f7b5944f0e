/*
 * Implements PlayDao against a RoomDatabase with hand-bound SQL. The insertion adapter and the
 * shared delete statement are built once in the constructor and reused. Each write runs in its own
 * transaction; findByPath acquires a pooled query, reads at most one row and releases query and
 * cursor in finally. Every method calls assertNotSuspendingTransaction before running SQL.
 */
package app.playhistory;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

public final class PlayDaoImpl implements PlayDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<PlayRecord> __insertionAdapterOfPlayRecord;

    public final SharedSQLiteStatement __preparedStmtOfDeleteById;

    public PlayDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPlayRecord = new EntityInsertionAdapter<PlayRecord>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites any row with the same id, which PlayRecord derives
                // from the path, so saving a path again replaces its progress.
                return "INSERT OR REPLACE INTO `play` (`id`,`path`,`progress`,`duration`,`update_time`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                          PlayRecord value) {
                // Indices 1 to 5 must match the column order in createQuery; changing one without
                // the other stores values in the wrong columns.
                statement.bindLong(1, value.getId());
                if (value.getPath() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getPath());
                }
                statement.bindLong(3, value.getProgress());
                statement.bindLong(4, value.getDuration());
                statement.bindLong(5, value.getUpdateTime());
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM play WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final PlayRecord... playRecords) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All records share one transaction: if any insert throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back every row from this call.
            __insertionAdapterOfPlayRecord.insert(playRecords);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteById(final int id) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is released in finally so later deletes can reuse it; an id with no
        // row deletes nothing and raises no error.
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public PlayRecord findByPath(final String path) {
        final String _sql = "SELECT * FROM play WHERE path = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Binding NULL makes "path = ?" match no rows, since NULL never equals anything in SQL, so
        // a null path returns null.
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name and throw if missing, so the read does not depend on the
            // table's column order.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfProgress = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfUpdateTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final PlayRecord _result;
            // Only the first row is read; no match gives null.
            if (_cursor.moveToFirst()) {
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                final long _tmpProgress;
                _tmpProgress = _cursor.getLong(_cursorIndexOfProgress);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                // The constructor recomputes id and stamps the current time, so both are
                // overwritten from the row to return the stored values.
                _result = new PlayRecord(_tmpPath, _tmpProgress, _tmpDuration);
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
