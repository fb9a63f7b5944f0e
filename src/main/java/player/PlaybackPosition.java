/*
 * Holds one shared playback record: a resource id, a position, and the wall-clock millisecond time
 * of the last save. Callers get the object through getInstance and replace all three values with
 * save.
 */
package player;

public class PlaybackPosition {

    public int resId;

    public long position;

    public long savePosition;

    public static PlaybackPosition instance = null;

    public static PlaybackPosition getInstance(){

        if (instance == null){
            synchronized (PlaybackPosition.class){
                if (instance == null){
                    instance = new PlaybackPosition();
                }
            }
        }

        return instance;
    }

    public void save(int resId,long position){
        // The timestamp is taken before the fields are written, so it marks the moment save was
        // called.
        savePosition = System.currentTimeMillis();

        this.resId = resId;
        this.position = position;
    }

    public int getResId() {
        return resId;
    }

    public long getPosition() {
        return position;
    }

    public long getSavePosition() {
        return savePosition;
    }
}
