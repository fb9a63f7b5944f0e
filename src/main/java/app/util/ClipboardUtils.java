/*
 * Puts the text on the system clipboard as plain text labelled "text"; the success toast still
 * shows when no clipboard service is returned.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import toast.ToastUtil;

public final class ClipboardUtils {

    /** 复制文字到剪贴板并提示 */
    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
        ToastUtil.show(context, "复制成功");
    }
}
