/*
 * Formats counts and decimals for display, shortening large numbers with the 万 (ten thousand)
 * unit.
 */
package app.display;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

public class NumberFormatter {
    /**
     * 不足一万原样返回，否则以万为单位并保留一位小数
     */
    public static String formatCompact(long num) {
        if (num <= 0) {
            return String.valueOf(num);
        }
        if (num < 10000) {
            return String.valueOf(num);
        }
        // Moving the point four places divides by 10000. For example, 12345 becomes 1.2345, rounds
        // half-up to 1.2 and gives "1.2万". 10000 gives "1.0万" because the double keeps its ".0".
        return BigDecimal.valueOf(num).movePointLeft(4).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "万";
    }

    /**
     * 去除小数尾部的零
     */
    public static String formatDecimal(double num) {
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        return decimalFormat.format(num);
    }

    /**
     * 数字整除万
     */
    public static String formatWanInt(long num) {
        // The comparison is strict and the division truncates. For example, 19999 gives "1万",
        // while exactly 10000 is returned as "10000".
        if (num > 10000) {
            return String.format(Locale.CHINA, "%d万", num / 10000);
        }
        return String.valueOf(num);
    }
}
