/*
 * Carries out the grant chosen by kind, then ends SettingsActivity with the outcome. Every branch
 * calls finishWithPermissionResult, so the screen always closes after a click.
 */
package app.settings;

import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.Toast;

import com.dramerix.tn.SystemHelper;
import com.dramerix.tn.ui.SettingsActivity;

/**
 * The Grant button of SettingsActivity's permission dialogs. Kind 0 allows the app-op permission
 * for the package through the shell (first the package, then the permission); kind 1 adds the
 * notification listener (second) to the enabled listeners (first).
 */
public final class SettingsGrantClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final String first;
    public final String second;
    public final String name;
    public final int kind;

    public SettingsGrantClickListener(SettingsActivity activity, String first, String second, String name, int kind) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            // With first "com.example.app" and second "SYSTEM_ALERT_WINDOW" the command is "appops
            // set com.example.app SYSTEM_ALERT_WINDOW allow".
            String result = SystemHelper.runShellCommand(activity, "appops set " + first + " " + second + " allow");
            // Any output from the command counts as a failure. Only empty output counts as a
            // grant.
            if (!result.isEmpty()) {
                Toast.makeText(activity, "Failed: " + result, Toast.LENGTH_LONG).show();
                activity.finishWithPermissionResult(false);
            } else {
                Toast.makeText(activity, second + " permission granted for " + first, Toast.LENGTH_SHORT).show();
                activity.finishWithPermissionResult(true);
            }
        } else {
            // With first "a/.X" and second "b/.Y" this gives "a/.X:b/.Y". A null or empty first
            // gives just second, and second is appended even if first already contains it.
            String listeners = first == null || first.isEmpty() ? second : first + ":" + second;
            Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners", listeners);
            // name is used only in this message.
            Toast.makeText(activity, "Notification access granted for " + name, Toast.LENGTH_SHORT).show();
            activity.finishWithPermissionResult(true);
        }
    }
}
