/*
 * Room database holding the RequestModel entity at schema version 1, stored in the file
 * network_database.db and opened through one lazily created static instance.
 */
package com.ixrorel.basic.http.dao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import cache.RequestDao;
import cache.RequestModel;

/**
 * 数据库dao
 */
@Database(entities = {RequestModel.class}, version = 1, exportSchema = false)
public abstract class RequestDatabase extends RoomDatabase {

    public volatile static RequestDatabase instance;

    public static RequestDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestDatabase.class) {
                if (instance == null) {
                    // Builds from the application context so the instance does not keep whatever
                    // Activity or Service was passed in.
                    instance = Room.databaseBuilder(context.getApplicationContext(), RequestDatabase.class, "network_database.db").build();
                }
            }
        }
        return instance;
    }

    // clearAllTables throws on the main thread, so call this from a background thread.
    public static void clearAll(Context context) {
        RequestDatabase database = RequestDatabase.getInstance(context);
        database.clearAllTables();
    }

    public abstract RequestDao getRequestDao();

}
