/*
 * Lets the back key cancel a remap dialog: when the key is released, a toast is shown and the
 * DialogHolder is closed.
 */
package app.remap.ui;

import app.dialog.DialogHolder;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final DialogHolder host;

    public DialogKeyListener(DialogHolder host) {
        this.host = host;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        DialogHolder holder = this.host;
        // Only a released back key cancels the remap
        if (keyCode != 4 || event.getAction() != 1) {
            // Returning false leaves every other key, and the back key's press, to the dialog's
            // normal handling.
            return false;
        }
        Toast.makeText((Activity) holder.activity, "Remap cancelled", Toast.LENGTH_SHORT).show();
        holder.close();
        return true;
    }
}
