package app.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

/**
 * Closes the dialog and then finishes the host activity; both kinds do the same thing.
 */
public final class DialogFinisher implements DialogInterface.OnClickListener {

    public final int kind;
    public final FragmentActivity host;

    public DialogFinisher(FragmentActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0 -> {
                // The dialog window is dismissed before its activity is finished.
                dialog.dismiss();
                this.host.finish();
            }
            default -> {
                dialog.dismiss();
                this.host.finish();
            }
        }
    }
}
