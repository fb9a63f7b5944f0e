/*
 * Bridges a view click to a DialogInterface.OnClickListener, passing the stored position as the
 * which argument; ActionSheetDialog gives each item its index and the cancel row -1.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/*一个点击事件监听器。
* 这个监听器用dialog对象和一个窗口点击监听对象初始化；
* 当窗口按钮被点击时调用，会关掉dialog并且执行DialogInterface.OnClickListener中的onClick方法；
* */
public class DismissingClickListener implements View.OnClickListener {
    public Dialog dialog;
    public int position;
    public DialogInterface.OnClickListener listener;

    public DismissingClickListener(Dialog dialog, DialogInterface.OnClickListener listener, int position) {
        this.dialog = dialog;
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback, so the listener runs with the dialog
        // already closed; a null listener means a tap only dismisses.
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(dialog, position);
        }
    }
}
