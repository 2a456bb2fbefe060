/*
 * Runs the confirmed grant or revoke choice from a permission dialog as a shell command for one
 * package. The useAppOps flag picks between an app-op change and a runtime-permission change. The
 * result is shown as a toast, with empty output treated as success.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.model.InstalledApp;
import com.dramerix.tn.SystemHelper;

public final class PermissionClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final boolean useAppOps;
    public final AppInfoFragment fragment;
    public final InstalledApp appInfo;
    public final String permission;

    public PermissionClickListener(AppInfoFragment context, boolean useAppOps, InstalledApp app, String perm, int kind) {
        this.kind = kind;
        this.fragment = context;
        this.useAppOps = useAppOps;
        this.appInfo = app;
        this.permission = perm;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kind 0 grants or allows; every other kind revokes or denies.
        switch (kind) {
            case 0:
                AppInfoFragment f = this.fragment;
                f.getClass();

                String cmd;
                // For example, with useAppOps set, the command reads "appops set com.example.app
                // <permission> allow"; without it, "pm grant com.example.app <permission>".
                if (this.useAppOps) {
                    cmd = "appops set " + this.appInfo.packageName + " " + this.permission + " allow";
                } else {
                    cmd = "pm grant " + this.appInfo.packageName + " " + this.permission;
                }

                String res = SystemHelper.runShellCommand(f.y(), cmd);
                Context activity = f.appContext;
                // Empty output counts as "Success"; otherwise the raw output, such as an error
                // message, is shown.
                CharSequence msg = res.isEmpty() ? "Success" : res;
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                break;

            default:
                f = this.fragment;
                f.getClass();

                if (this.useAppOps) {
                    cmd = "appops set " + this.appInfo.packageName + " " + this.permission + " deny";
                } else {
                    cmd = "pm revoke " + this.appInfo.packageName + " " + this.permission;
                }

                res = SystemHelper.runShellCommand(f.y(), cmd);
                activity = f.appContext;
                msg = res.isEmpty() ? "Success" : res;
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
