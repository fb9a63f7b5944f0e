/*
 * Abstract RxJava Function that holds dialog settings (a Dialog, a mode, a cancelable flag) for
 * subclasses, while apply, mapping a T into an M, is left to each subclass.
 */
package app.http2;

import android.app.Dialog;

import io.reactivex.rxjava3.functions.Function;

public abstract class DialogRequestExecutor<T, M> implements Function<T, M> {

    /**
     * Values the chosen constructor does not set stay at defaults: dialog null, cancelable false,
     * mode 0.
     */
    public Dialog dialog;
    public boolean cancelable;
    public int mode;

    public DialogRequestExecutor(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public DialogRequestExecutor(Dialog dialog) {
        this.dialog = dialog;
    }

    public DialogRequestExecutor(boolean cancelable, Dialog dialog) {
        this.cancelable = cancelable;
        this.dialog = dialog;
    }

    public DialogRequestExecutor(int mode, Dialog dialog) {
        this.mode = mode;
        this.dialog = dialog;
    }

    public DialogRequestExecutor(boolean cancelable, Dialog dialog, int mode) {
        this.cancelable = cancelable;
        this.dialog = dialog;
        this.mode = mode;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public int getMode() {
        return mode;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
