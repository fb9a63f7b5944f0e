/*
 * Reads device identity, display, storage and navigation-bar facts from Android system services
 * and settings. getFinalSystemId builds on getAndroidId and keeps its result in MMKV, and
 * getNavigationBarHeight builds on getRealDisplayMetrics. androidId is a static cache shared by
 * all callers. Most methods need a Context, and several return 0, -1, false or null when a lookup
 * fails rather than throwing.
 */
package app.dimen;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 设备工具类
 * <p>
 * 提供设备信息、存储空间、导航栏等相关方法
 * 部分方法需要上下文才能调用
 * </p>
 */
public class DeviceUtils {
    /**
     * Static cache filled by the first lookup that returns non-null. A null result leaves it null,
     * so the next call tries again.
     */
    public static String androidId;
    /**
     * 获取 Android ID
     *
     * @param context 应用上下文
     * @return 设备的 Android ID，失败返回 null
     */
    public static String getAndroidId(Context context) {
        if (androidId == null) {
            try {
                // Any Throwable from the settings lookup is printed and leaves the cache as it
                // was.
                androidId = Settings.System.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return androidId;
    }
    /**
     * 获取可用的外部存储空间
     *
     * @return 可用字节数，若外部存储不可用返回 -1
     */
    public static long getAvailableExternalStorage() {
        if (isExternalStorageMounted()) {
            File baseDir = Environment.getExternalStorageDirectory();
            StatFs state = new StatFs(baseDir.getPath());
            long blockSize = state.getBlockSize();
            long availableBlocks = state.getAvailableBlocks();
            // Multiplies in long, so large volumes do not overflow an int. For example, 4096-byte
            // blocks × 1,000,000 free blocks gives 4,096,000,000.
            return blockSize * availableBlocks;
        }
        return -1;
    }
    /**
     * 获取最终系统 ID
     * <p>
     * 若无法获取持久化的 android_id，则生成并缓存一个 UUID
     * </p>
     *
     * @param context 应用上下文
     * @return 系统唯一标识
     */
    public static String getFinalSystemId(Context context) {
        String tag = "final_system_id";
        // A stored id is returned first, which keeps the value the same across calls and app
        // restarts. MMKV must already be initialized for defaultMMKV to work.
        String id = MMKV.defaultMMKV().getString(tag, null);
        if(!TextUtils.isEmpty(id)){
            return id;
        }
        try {
            id = getAndroidId(context);
            // 判断AndroidId是否可用
            if (TextUtils.isEmpty(id) || id.equals("9774d56d682e549c")) {
                // 默认的AndroidId是这个9774d56d682e549c，如果是这个，也需要重新生成。
                // 生成uuid储存
                id = UUID.randomUUID().toString();
            }
        } finally {
            if (!TextUtils.isEmpty(id)) {
                // Only a non-empty id is stored, so a failed lookup is not cached as empty.
                MMKV.defaultMMKV().encode(tag, id);
            }
        }

        return id;
    }
    /**
     * 获取导航栏高度
     *
     * @param context 应用上下文
     * @return 导航栏高度（像素），0 表示无导航栏或强制全屏手势启用
     */
    public static int getNavigationBarHeight(Context context) {
        // 开启全面屏手势时直接返回 0
        boolean force_fsg_nav_bar = Settings.Global.getInt(context.getContentResolver(),
                "force_fsg_nav_bar", 0) != 0;
        // A non-zero force_fsg_nav_bar global setting short-circuits to 0 without measuring.
        if (force_fsg_nav_bar) {
            return 0;
        }
        DisplayMetrics displayMetrics = getRealDisplayMetrics(context);
        int realHeight = displayMetrics.heightPixels;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics appDisplayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(appDisplayMetrics);
        // The full display height minus the height available to the app. For example, 2400 real
        // pixels minus 2274 app pixels gives 126.
        return realHeight - appDisplayMetrics.heightPixels;
    }
    /**
     * 获取真实的显示指标（包含导航栏）
     *
     * @param context 应用上下文
     * @return DisplayMetrics 对象
     */
    public static DisplayMetrics getRealDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager =   (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        // getRealMetrics includes system decorations, unlike getMetrics, which is why
        // getNavigationBarHeight subtracts one from the other.
        defaultDisplay.getRealMetrics(displayMetrics);
        return displayMetrics;
    }
    /**
     * 获取状态栏高度
     *
     * @param context 应用上下文
     * @return 状态栏高度（像素），无法获取时返回 0
     */
    public static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        try {
            // Reads the internal dimension id by reflection, then resolves it to pixels. Any
            // failure, such as a missing class or field, leaves the result at 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
    /**
     * 获取外部存储总空间
     *
     * @return 总字节数，若外部存储不可用返回 -1
     */
    public static long getTotalExternalStorage() {
        if (isExternalStorageMounted()) {
            File baseDir = Environment.getExternalStorageDirectory();
            StatFs state = new StatFs(baseDir.getPath());
            long blockSize = state.getBlockSize();
            // Despite its name, this variable holds the total block count, so the result is the
            // full volume size rather than the free space.
            long availableBlocks = state.getBlockCount();
            return blockSize * availableBlocks;
        }
        return -1;
    }
    /**
     * 判断设备是否存在华为刘海屏
     *
     * @param context 应用上下文
     * @return true 存在刘海屏
     */
    public static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // Loads the vendor class by name at runtime, so the code has no compile-time
            // dependency on it. On devices without the class, the exception is printed and false
            // is returned.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the receiver passed to invoke is not used.
            ret = (boolean)get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * 判断是否存在底部导航栏
     *
     * @param context 应用上下文
     * @return true 存在导航栏
     */
    public static boolean hasNavigationBar(Context context) {
        // For the manufacturer named in this string (ignoring case), the result comes from the
        // notch check. For all others, it comes from the force_fsg_nav_bar setting.
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return hasHuaweiNotch(context);
        }
        return Settings.Global.getInt(context.getContentResolver(),
                "force_fsg_nav_bar", 0) != 0;
    }
    /**
     * 判断外部存储是否已装入并可读
     */
    public static boolean isExternalStorageMounted() {
        // MEDIA_MOUNTED means mounted with read and write access. Both storage methods return -1
        // when this is false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取屏幕信息
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Unlike getRealDisplayMetrics, these resource metrics exclude system decorations.
        return context.getResources().getDisplayMetrics();
    }

}
