/*
 * ResponseCallback base holding dialog settings (a Dialog, a mode, a cancelable flag) fixed by the
 * chosen constructor. It records the state passed to onStart so isSuccess can report it, and
 * leaves the progress, failure and success hooks empty for subclasses to override.
 */
package app.http2;

import android.app.Dialog;

public abstract class DialogCallback<T> implements ResponseCallback<T> {

    /**
     * Settings a constructor does not take keep Java defaults: mode 0, dialog null, cancelable
     * false.
     */
    public int mode;
    public Dialog dialog;
    public boolean cancelable;
    public int state;

    public DialogCallback(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public DialogCallback(Dialog dialog) {
        this.dialog = dialog;
    }

    public DialogCallback(boolean cancelable, Dialog dialog) {
        this.cancelable = cancelable;
        this.dialog = dialog;
    }

    public DialogCallback(int mode, Dialog dialog) {
        this.mode = mode;
        this.dialog = dialog;
    }

    public DialogCallback(boolean cancelable, Dialog dialog, int mode) {
        this.cancelable = cancelable;
        this.dialog = dialog;
        this.mode = mode;
    }

    public DialogCallback() {
    }

    @Override
    public void onStart(int state) {
        this.state = state;
    }

    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void onProgress(int currentPosition) {

    }

    public int getMode() {
        return mode;
    }

    /**
     * True only when the last onStart call passed 1; before any onStart, state is 0, so this is
     * false.
     */
    public boolean isSuccess() {
        return state == 1;
    }

    @Override
    public void onFailure(int code, String msg) {

    }

    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void onSuccess(T data) {
    }
}
