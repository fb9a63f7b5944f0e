package cache;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One cached response: the response JSON of the request with this cache key (path), and until
 * when it is fresh.
 */
@Entity(tableName = "network")
public class RequestModel {
    @PrimaryKey
    @ColumnInfo(name = "id")
    public int id;

    @ColumnInfo(name = "path")
    public String path;

    @ColumnInfo(name = "update_time")
    public long updateTime;

    @ColumnInfo(name = "expiration")
    public long expiration;

    @ColumnInfo(name = "response")
    public String response;

    /**
     * The row id is the hash of the cache key, so saving a key again replaces its row.
     */
    public static int idOf(String path) {
        return path == null ? 0 : path.hashCode();
    }
}
