package app.dimen;

import android.content.Context;
import android.util.TypedValue;

/**
 * 屏幕密度工具类
 * <p>
 * 提供 dp、sp 与像素之间的转换方法，以及 dp 与像素互转方法。
 * 所有方法均要求传入有效的 {@link Context}，否则返回 0。
 * </p>
 */
public class DensityUtils {
    /**
     * dp 转 px
     *
     * @param context 上下文
     * @param dpVal   dp 值
     * @return 对应的像素值
     */
    public static float dpToPx(Context context, float dpVal) {
        if (context == null) {
            return 0;
        }

        // Scales by density, e.g. 16 dp at density 2.75 gives 44 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * sp 转 px
     *
     * @param context 上下文
     * @param spVal   sp 值
     * @return 对应的像素值
     */
    public static float spToPx(Context context, float spVal) {
        if (context == null) {
            return 0;
        }

        // SP also applies the user font scale, so the result differs from dpToPx when text size is
        // changed.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, context.getResources().getDisplayMetrics());
    }

    public static float dpToPixels(Context context, float dipValue) {
        return dpToPx(context, dipValue);
    }

    public static int dpToPxInt(Context context, int dipValue) {
        // The cast truncates, so 10.9 px becomes 10.
        return (int) dpToPx(context, dipValue);
    }

    /**
     * px 转 dp
     *
     * @param context 上下文
     * @param pxValue 像素值
     * @return 对应的 dp 值
     */
    public static float pxToDp(Context context, float pxValue) {
        if (context == null) {
            return 0;
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dpToPx: 44 px at density 2.75 gives 16 dp.
        return pxValue / scale;
    }
}
