/*
 * Interface with two no-argument void callbacks, onConfirm and onCancel, for an implementer to
 * supply.
 */
package app.university;

public interface ConfirmCallback {

    void onConfirm();

    void onCancel();
}
