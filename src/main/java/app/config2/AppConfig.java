package app.config2;

/**
 * 用于项目的配置
 */
public final class AppConfig {

  /**
   * 是否是调试模式
   */
  public static final boolean DEBUG = false;

  /**
   * 应用包名
   */
  public static final String APPLICATION_ID = "com.ixrorel.basic.video";

  /**
   * 编译类型，debug/release
   */
  public static final String BUILD_TYPE = "release";
}
