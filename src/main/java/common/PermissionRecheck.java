/*
 * Each run checks the permission once and either closes the dialog or reposts this same instance
 * on the handler one second later.
 */
package common;

import android.app.AlertDialog;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dramerix.tn.SystemHelper;

/**
 * Re-checks WRITE_SECURE_SETTINGS every second while the permission dialog shows, and closes the
 * dialog once the permission is granted.
 */
public final class PermissionRecheck implements Runnable {
    public final FragmentActivity activity;
    public final AlertDialog dialog;
    public final Handler handler;

    public PermissionRecheck(FragmentActivity activity, AlertDialog dialog, Handler handler) {
        this.activity = activity;
        this.dialog = dialog;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Stops the polling once the dialog has been closed some other way. Without this check the
        // loop would go on forever.
        if (!dialog.isShowing()) {
            return;
        }
        if (SystemHelper.askWriteSecureSettingsPermission()) {
            dialog.dismiss();
            Toast.makeText(activity, "Permission granted!", Toast.LENGTH_SHORT).show();
        } else {
            // Posting this instance again reuses the same activity, dialog and handler on each
            // pass.
            handler.postDelayed(this, 1000);
        }
    }
}
