package app.dlna;

/**
 * Results of the DLNA commands a DlnaControlHandler runs, by command code (1 play, 2 pause,
 * 3 resume, 4 stop, 5 seek, 6 position, 7 duration, 8 volume, 9 mute, 10 max volume, 11 state,
 * 12 set volume, 13 image).
 */
public interface DlnaListener {
    void onResult(int what, Object value);
}
