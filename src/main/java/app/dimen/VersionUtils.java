package app.dimen;

/**
 * 版本号比较工具类
 * <p>
 * 提供比较两个版本号字符串大小的方法
 * 支持形如 "1.2.3"、"2.0.1_3" 等格式
 * </p>
 */
public class VersionUtils {
    /**
     * 比较两个版本号
     * <p>
     * 按 "." 和 "_" 分隔后逐段按数值比较，不足部分视为 0
     * </p>
     *
     * @param version   版本号1
     * @param otherVersion  版本号2
     * @return 0 相等，1 version 大于 otherVersion，-1 version 小于 otherVersion
     */
    public static int compareVersions(String version, String otherVersion) {
        // 如果相等，则直接返回
        if (version.equals(otherVersion)) {
            // Identical strings return here without parsing.
            return 0;
        }

        String[] arrVersToken1 = version.split("[._]");
        String[] arrVersToken2 = otherVersion.split("[._]");

        long result = 0;
        int i;

        for (i = 0; i < arrVersToken1.length && i < arrVersToken2.length; i++) {
            // Segments compare as numbers, so "1.10" is above "1.9"; a non-numeric segment throws
            // NumberFormatException.
            result = Long.parseLong(arrVersToken1[i]) - Long.parseLong(arrVersToken2[i]);
            if (0 != result) {
                break;
            }
        }

        // Extra trailing segments count only when nonzero: "1.2.0" equals "1.2", while "1.2_1" is
        // above "1.2".
        if (0 == result) {
            for (int j = i; j < arrVersToken1.length; j++) {
                if (Long.parseLong(arrVersToken1[j]) > 0) {
                    return 1;
                }
            }

            for (int k = i; k < arrVersToken2.length; k++) {
                if (Long.parseLong(arrVersToken2[k]) > 0) {
                    return -1;
                }
            }

            return 0;
        } else {
            return result > 0 ? 1 : -1;
        }

    }
}
