/*
 * Ends SettingsActivity with a denied permission result, whichever dialog button it is attached
 * to.
 */
package app.settings;

import android.content.DialogInterface;

import com.dramerix.tn.ui.SettingsActivity;

/**
 * The Cancel button of SettingsActivity's permission dialogs: answers "denied" and closes.
 */
public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final int kind;

    public SettingsDialogClickListener(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and which arguments are ignored.
        activity.finishWithPermissionResult(false);
    }
}
