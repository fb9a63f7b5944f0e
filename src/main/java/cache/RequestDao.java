package cache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface RequestDao {

    @Query("SELECT * FROM network WHERE path = :path LIMIT 1")
    RequestModel query(String path);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RequestModel model);
}
