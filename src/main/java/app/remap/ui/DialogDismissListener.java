/*
 * Closes the DialogHolder whenever its dialog is dismissed, whether by a button, by code or by the
 * user.
 */
package app.remap.ui;

import app.dialog.DialogHolder;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final DialogHolder host;

    public DialogDismissListener(DialogHolder host) {
        this.host = host;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.host.close();
    }
}
