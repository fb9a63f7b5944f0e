/*
 * Gives the app a single Room database over the play-record table, stored in the file play.db and
 * built lazily on the first request.
 */
package com.ixrorel.promise.library.dao.play;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.playhistory.PlayDao;
import app.playhistory.PlayRecord;

@Database(entities = {PlayRecord.class}, version = 1, exportSchema = false)
public abstract class PlayDatabase extends RoomDatabase {

    public volatile static PlayDatabase instance;

    public static PlayDatabase getInstance(final Context context) {
        // The volatile field lets later calls skip the lock. The second null check stops two
        // threads that both passed the first check from each building a database. Using the
        // application context keeps an Activity from being held.
        if (instance == null) {
            synchronized (PlayDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), PlayDatabase.class, "play.db").build();

                }
            }
        }
        return instance;
    }
    /**
     * 清空数据库数据
     */
    public static void clearDatabase(final Context context) {
        // clearAllTables throws on the main thread because the builder does not enable main-thread
        // queries, so call this from a background thread.
        getInstance(context).clearAllTables();
    }

    public abstract PlayDao playDao();

}
