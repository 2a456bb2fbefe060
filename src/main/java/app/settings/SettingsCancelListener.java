package app.settings;

import android.content.DialogInterface;

import com.dramerix.tn.ui.SettingsActivity;

/**
 * Back on a permission dialog. Kind 3 (AccessibilityServicesFragment) closes the screen's task;
 * any other kind (SettingsActivity) answers "denied" and closes.
 */
public final class SettingsCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public SettingsCancelListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (kind == 3) {
            ((AccessibilityServicesFragment) target).y().finishAffinity();
        } else {
            ((SettingsActivity) target).finishWithPermissionResult(false);
        }
    }
}
