package app.settings;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dramerix.tn.SystemHelper;

/**
 * The enable/disable button of the dialog a requesting app gets for its accessibility service:
 * flips the service and closes the screen's task so the app comes back.
 */
public final class PermissionSettingClickListener implements DialogInterface.OnClickListener {
    public final AccessibilityServicesFragment fragment;
    public final String component;
    public final boolean enabled;

    public PermissionSettingClickListener(AccessibilityServicesFragment fragment, String component, boolean enabled) {
        this.fragment = fragment;
        this.component = component;
        this.enabled = enabled;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (SystemHelper.askWriteSecureSettingsPermission()) {
            fragment.setServiceEnabled(component, !enabled);
            Toast.makeText(fragment.z(), "Accessibility service " + (enabled ? "disabled" : "enabled"), Toast.LENGTH_SHORT).show();
        }
        fragment.y().finishAffinity();
    }
}
