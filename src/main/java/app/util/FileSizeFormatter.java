/*
 * formatSize scales a byte count by 1024 per step and returns the number text and the unit
 * separately in a FormattedSize. For example, 1536 gives "1.50" with "K", and 950 gives "0.93"
 * with "K".
 */
package app.util;

/*
* 一个文件大小格式器。
* 将字节为单位的文件大小转换为带单位的可读字符串；
* */
public class FileSizeFormatter {
    /*
    * 根据文件大小计算合适的单位：数值大于900时切换到更高一级单位，最高为T；
    * 返回格式化后的字符串和单位；
    * */
    public static FormattedSize formatSize(long value) {
        boolean negative = value < 0;
        // Works on the magnitude as a float and restores the sign only when formatting, so -2048
        // gives "-2.00" with "K".
        float result = negative ? -value : value;
        long sizeUnit = 1;
        String unit = "B";

        if (result > 900) {
            unit = "K";
            sizeUnit = 1024;
            result = result / 1024;
        }

        if (result > 900) {
            unit = "M";
            sizeUnit = sizeUnit * 1024;
            result = result / 1024;
        }

        if (result > 900) {
            unit = "G";
            sizeUnit = sizeUnit * 1024;
            result = result / 1024;
        }

        // T is the last step, so larger values stay in T: 2000 T prints "2000".
        if (result > 900) {
            unit = "T";
            sizeUnit = sizeUnit * 1024;
            result = result / 1024;
        }

        // 以字节为单位或数值不小于100时不保留小数，否则保留两位小数
        String formatString = "%.2f";
        if (sizeUnit == 1 || result >= 100) {
            formatString = "%.0f";
        }

        // String.format uses the default locale, so the decimal separator may be a comma.
        String display = String.format(formatString, negative ? -result : result);

        return new FormattedSize(display, unit);
    }

    // 格式化后的文件大小；
    public static class FormattedSize {
        public final String value;      // 格式化后的数值；
        public final String unit;       // 文件大小单位；

        public FormattedSize(String value, String unit) {
            this.value = value;
            this.unit = unit;
        }
    }
}
