/*
 * Room entity for the play table holding a media path with its playback progress, duration and
 * last update time. The primary key is derived from the path rather than assigned by the database,
 * so the same path always maps to the same row.
 */
package app.playhistory;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "play")
public class PlayRecord {
    @PrimaryKey
    public int id;

    @androidx.room.ColumnInfo(name = "path")
    public String path;

    @androidx.room.ColumnInfo(name = "progress")
    public long progress;

    @androidx.room.ColumnInfo(name = "duration")
    public long duration;

    @androidx.room.ColumnInfo(name = "update_time")
    public long updateTime;

    public PlayRecord(String path, long progress, long duration) {
        // id is path.hashCode(), e.g. "a" gives 97; a null path throws NullPointerException here.
        id = path.hashCode();
        this.path = path;
        this.progress = progress;
        this.duration = duration;
        // updateTime is the construction time in epoch milliseconds; the setters do not refresh
        // it.
        this.updateTime = System.currentTimeMillis();
    }

    public long getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getProgress() {
        return progress;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
