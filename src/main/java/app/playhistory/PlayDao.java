/*
 * Room DAO for the play table: replace-on-conflict inserts, delete by id, and lookup of one record
 * by path.
 */
package app.playhistory;

import androidx.room.Insert;
import androidx.room.Query;

@androidx.room.Dao
public interface PlayDao {
    @Insert(onConflict = 1)
    void insertAll(PlayRecord... playRecords);

    @Query("DELETE FROM play WHERE id = :id")
    void deleteById(int id);

    @Query("SELECT * FROM play WHERE path = :path")
    PlayRecord findByPath(String path);
}
