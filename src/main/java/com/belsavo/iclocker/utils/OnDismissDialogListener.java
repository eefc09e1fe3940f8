/*
 * Single no-argument callback, onDismiss, for code that reacts to a dismissal.
 */
package com.belsavo.iclocker.utils;

public interface OnDismissDialogListener {
    void onDismiss();
}
