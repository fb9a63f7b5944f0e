/*
 * Opens the SQLite database file score.db through SQLiteOpenHelper at schema version 1.
 */
package app.viewmodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class ScoreDbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;

    public void dropTables(SQLiteDatabase sqLiteDatabase) {
    }

    public void createTables(SQLiteDatabase sqLiteDatabase) {
    }

    public ScoreDbHelper(@Nullable Context context) {
        // The null CursorFactory selects the default cursor; raising DATABASE_VERSION makes
        // SQLiteOpenHelper call onUpgrade with the stored and new versions on the next open.
        super(context, "score.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
