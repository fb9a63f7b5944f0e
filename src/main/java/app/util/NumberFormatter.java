/*
 * Formats counts and cent amounts for display.
 */
package app.util;

import java.util.Locale;

public class NumberFormatter {
    // 数值超过4位时以万为单位显示；
    public static String formatCount(int num) {
        // Integer division truncates: 15800 gives "1万", and 9999 stays "9999".
        if (num > 1_0000 - 1) {
            return String.format(Locale.CHINA, "%d万", num / 1_0000);
        }
        return String.valueOf(num);
    }

    // 将金额单位从分转化为元；
    public static String formatMoney(int money) {
        // Converts cents to yuan with two decimals; for example, 1999 gives "19.99".
        return String.format(Locale.CHINA, "%.2f", money / 100f);
    }
}
