package cache;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * RequestDao in the form Room generates it (the build runs no annotation processor).
 */
public final class RequestDao_Impl implements RequestDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<RequestModel> __insertionAdapterOfRequestModel;

    public RequestDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRequestModel = new EntityInsertionAdapter<RequestModel>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `network` (`id`,`path`,`update_time`,`expiration`,`response`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RequestModel value) {
                stmt.bindLong(1, value.id);
                if (value.path == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.path);
                }
                stmt.bindLong(3, value.updateTime);
                stmt.bindLong(4, value.expiration);
                if (value.response == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.response);
                }
            }
        };
    }

    @Override
    public void insert(RequestModel model) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfRequestModel.insert(model);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public RequestModel query(String path) {
        final String _sql = "SELECT * FROM network WHERE path = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            RequestModel _result = null;
            if (_cursor.moveToFirst()) {
                _result = new RequestModel();
                _result.id = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
                _result.path = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "path"));
                _result.updateTime = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "update_time"));
                _result.expiration = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "expiration"));
                _result.response = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "response"));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
