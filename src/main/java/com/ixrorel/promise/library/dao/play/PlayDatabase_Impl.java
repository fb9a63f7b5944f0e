/*
 * Supplies the concrete Room database behind PlayDatabase: an open helper whose delegate creates,
 * drops and validates the `play` table, an invalidation tracker that watches that table, a method
 * that empties it, and a lazily created DAO. The delegate's callbacks run as SQLite creates or
 * opens the file. onOpen must record the database before the tracker is initialised.
 */
package com.ixrorel.promise.library.dao.play;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.playhistory.PlayDao;
import app.playhistory.PlayDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PlayDatabase_Impl extends PlayDatabase {
  public volatile PlayDao dao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 1 matches the @Database version. The open helper compares the two hash strings
    // passed at the end with the hash saved in room_master_table to decide whether the on-disk
    // schema still fits.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and nullability here must match the TableInfo built in onValidateSchema() below, or
        // opening fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `play` (`id` INTEGER NOT NULL, `path` TEXT, `progress` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Saves this schema's identity hash in the master table's single row so later opens can
        // detect a changed schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc484471ef89b916c234f21b04b1c5fe')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration. After the table is dropped, each registered callback
        // receives onDestructiveMigration; mCallbacks is null when no callbacks were added, hence
        // the null check.
        _db.execSQL("DROP TABLE IF EXISTS `play`");
        if (PlayDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PlayDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PlayDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (PlayDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PlayDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PlayDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database must be stored before internalInitInvalidationTracker uses it, and the
        // callbacks run last, after the tracker is set up.
        PlayDatabase_Impl.this.mDatabase = _db;
        PlayDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (PlayDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PlayDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PlayDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPlay = new HashMap<String, TableInfo.Column>(5);
        // The arguments are name, type, not-null, primary-key position and default. id is the only
        // key column, at position 1, and path is the only nullable column, matching the CREATE
        // TABLE statement above.
        _columnsPlay.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPlay.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsPlay.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
        _columnsPlay.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsPlay.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlay = new TableInfo("play", _columnsPlay, _foreignKeysPlay, _indicesPlay);
        // Reads the real table layout from the open file. Any difference in columns, foreign keys
        // or indices returns an invalid result whose message lists the expected and found schemas,
        // and the open then fails.
        final TableInfo _existingPlay = TableInfo.read(_db, "play");
        if (! _infoPlay.equals(_existingPlay)) {
          return new RoomOpenHelper.ValidationResult(false, "play(com.ixrorel.promise.library.dao.play.PlayModel).\n"
                  + " Expected:\n" + _infoPlay + "\n"
                  + " Found:\n" + _existingPlay);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "dc484471ef89b916c234f21b04b1c5fe", "361caa7de930cfc577d6253ad95371e2");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so only writes to `play` trigger observer
    // notifications.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "play");
  }

  @Override
  public void clearAllTables() {
    assertNotMainThread();
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      beginTransaction();
      _db.execSQL("DELETE FROM `play`");
      setTransactionSuccessful();
    } finally {
      // endTransaction runs even if the DELETE throws, and it rolls back unless
      // setTransactionSuccessful was reached. The checkpoint then writes the write-ahead log back
      // into the main file.
      endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only when none is open. It shrinks
      // the file once the rows are gone.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PlayDao playDao() {
    // Double-checked creation on the volatile field yields one PlayDaoImpl per database instance,
    // even when several threads call this at the same time.
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new PlayDaoImpl(this);
        }
        return dao;
      }
    }
  }
}
