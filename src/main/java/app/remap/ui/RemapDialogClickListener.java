/*
 * Handles the remap dialog's buttons through a shared DialogHolder, whose activity and uniqueId
 * fields are cast to Activity and String.
 */
package app.remap.ui;

import app.dialog.DialogHolder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.dramerix.tn.remap.AppPickerActivity;

// Kind 0 opens the app picker for the button being remapped; any other kind cancels the remap.
public final class RemapDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DialogHolder host;

    public RemapDialogClickListener(DialogHolder host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
            DialogHolder holder = this.host;
            // The holder is closed first, then its activity starts the picker with the same
            // uniqueId passed as an extra.
            holder.close();
            Intent intent = new Intent((Activity) holder.activity, AppPickerActivity.class);
            intent.putExtra("uniqueId", (String) holder.uniqueId);
            // The new-task flag lets the picker open in a separate task from the one that launched
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Activity) holder.activity).startActivity(intent);
            return;
            default:
            DialogHolder host = this.host;
            Toast.makeText((Activity) host.activity, "Remap cancelled", Toast.LENGTH_SHORT).show();
            host.close();
        }
    }
}
