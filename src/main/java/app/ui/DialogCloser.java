/*
 * Closes the dialog whose button was clicked: kind 2 dismisses it, and every other kind cancels
 * it, which also fires the dialog's cancel listener.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogCloser implements DialogInterface.OnClickListener {

    public final int kind;

    public DialogCloser(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0 -> dialog.cancel();
            case 1 -> dialog.cancel();
            case 2 -> dialog.dismiss();
            case 3 -> dialog.cancel();
            case 4 -> dialog.cancel();
            case 5 -> dialog.cancel();
            default -> dialog.cancel();
        }
    }
}
