package app.launch;

/**
 * State the startup tasks read at launch.
 */
public class LaunchState {

    /**
     * 1 when the video upload queue is to be started at launch (UploadServiceStarter).
     */
    public static int uploadFlag;
}
