package app.build;

/**
 * 键值生成类
 */
public final class BuildConfig {


    /**
     * 是否调试模式
     */
    public static final boolean DEBUG = false;

    /**
     * app id 值
     */
    public static final String APPLICATION_ID = "com.example.ffmpeg";

    @Deprecated
    public static final String APPLICATION_ID_LEGACY = "com.example.ffmpeg";

    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";

    /**
     * 版本 code
     */
    public static final int VERSION_CODE = -1;

    /**
     * 版本名
     */
    public static final String VERSION_NAME = "";
}
