/*
 * Routes one dialog button click to one of six actions chosen by kind, casting target and payload
 * to the types that kind expects. The actions are a permission check, a delayed action after
 * finishing a task, a shell-based permission grant, an intent launch, a permission list dialog,
 * and a secure-permission check. A kind paired with the wrong objects fails with
 * ClassCastException at its first cast.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.common.DelayedAction;
import app.model.InstalledApp;
import app.settings.CustomAppsFragment;
import app.settings.PermissionDialogClickListener;
import app.settings.AppInfoFragment;
import app.settings.SettingsFragment;
import app.settings.DeviceSettingsFragment;
import app.settings.StyledListAdapter;

import com.dramerix.tn.SystemHelper;
import com.dramerix.tn.remap.RemapDialogActivity;
import com.dramerix.tn.ui.SettingsActivity;

public final class ClickDispatcher implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object payload;

    public ClickDispatcher(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0 -> {
                SystemHelper helper = (SystemHelper) target;
                // getClass() here only forces a NullPointerException when target is null, before
                // any other work.
                helper.getClass();
                dialog.dismiss();
                SystemHelper.getInstance().getClass();
                boolean granted = SystemHelper.askWriteSecureSettingsPermission();
                FragmentActivity activity = (FragmentActivity) payload;
                if (granted) {
                    Toast.makeText(activity, "Permission granted!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Permission still missing.", Toast.LENGTH_SHORT).show();
                    // The dialog is already gone at this point, and the instance method is called
                    // with the same activity to request the permission again.
                    helper.askWriteSecureSettingsPermission(activity);
                }
            }
            case 1 -> {
                RemapDialogActivity activity = (RemapDialogActivity) target;
                activity.finishAndRemoveTask();
                // The action is posted after finishAndRemoveTask, so it runs from the decor view's
                // message queue after this click returns, carrying the payload string.
                activity.getWindow().getDecorView().post(new DelayedAction(activity, 3, (String) payload));
            }
            case 2 -> {
                SettingsActivity activity = (SettingsActivity) target;
                activity.getClass();
                String packageName = (String) payload;
                String result = SystemHelper.runShellCommand(activity, "pm grant " + packageName + " android.permission.WRITE_SECURE_SETTINGS");
                // Empty shell output counts as success; any text returned is shown as the failure
                // reason.
                if (!result.isEmpty()) {
                    Toast.makeText(activity, "Failed: " + result, Toast.LENGTH_LONG).show();
                    activity.finishWithPermissionResult(false);
                } else {
                    String key = "w".toUpperCase() + "rite_secure_settings";
                    // key is "Write_secure_settings", which contains an underscore, so the toast
                    // always shows WRITE_SECURE_SETTINGS.
                    Toast.makeText(activity, "" + (key.contains("_") ? "WRITE_SECURE_SETTINGS".toUpperCase() : key) + " permission granted for " + packageName, Toast.LENGTH_SHORT).show();
                    activity.finishWithPermissionResult(true);
                }
            }
            case 3 -> {
                Intent intent = (Intent) payload;
                CustomAppsFragment fragment = (CustomAppsFragment) target;
                fragment.getClass();
                try {
                    // Any exception from opening the intent is reported in a short toast instead
                    // of leaving the click handler.
                    fragment.openIntent(intent);
                } catch (Exception e) {
                    Toast.makeText(fragment.activity, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            case 4 -> {
                InstalledApp installedApp = (InstalledApp) payload;
                AppInfoFragment fragment = (AppInfoFragment) target;
                fragment.getClass();
                try {
                    // A package that is missing at lookup time lands in the NameNotFoundException
                    // branch below.
                    PackageInfo packageInfo = fragment.appContext.getPackageManager().getPackageInfo(installedApp.packageName, 4096);
                    String[] permissions = packageInfo.requestedPermissions;
                    // A null or empty permission array ends here with a toast and no dialog.
                    if (permissions == null || permissions.length == 0) {
                        Toast.makeText(fragment.appContext, "No permissions found", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The builder and the adapter both use this themed wrapper around the host
                    // context; choosing a row is handled by PermissionDialogClickListener with
                    // kind 1.
                    ContextThemeWrapper context = new ContextThemeWrapper(fragment.requireHostContext(), 2131821029);
                    StyledListAdapter adapter = new StyledListAdapter(fragment, context, permissions);
                    new AlertDialog.Builder(context)
                            .setTitle(installedApp.label + " Permissions")
                            .setAdapter(adapter, new PermissionDialogClickListener(fragment, permissions, installedApp, 1))
                            .create().show();
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(fragment.appContext, "Failed to get permissions", Toast.LENGTH_SHORT).show();
                }
            }
            default -> {
                DeviceSettingsFragment fragment = (DeviceSettingsFragment) target;
                fragment.getClass();
                // The dialog is cancelled before the permission check runs with the payload as the
                // settings fragment.
                dialog.cancel();
                fragment.ensureSecurePermission((SettingsFragment) payload);
            }
        }
    }
}
