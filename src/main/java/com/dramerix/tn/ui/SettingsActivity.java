/*
 * Hosts the settings screens and permission-grant dialogs that SettingsHelper and LMUHandler
 * forward here. onCreate reads the navigate_node extra and does one of three things: it attaches a
 * guided-step fragment through SystemHelper; it disables a crashed component and then shows the
 * main screen; or, for permission nodes, it checks the secure-settings permission, reads a package
 * extra and shows a confirmation dialog whose listeners receive this activity.
 * finishWithPermissionResult hands a grant or denial back to the caller as the activity result.
 * The menu key is consumed here and schedules work on a visible app-info screen, and leaving the
 * app finishes the task's activities.
 */
package com.dramerix.tn.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dispatch.DispatchRunnable;
import app.settings.AccessibilityServicesFragment;
import app.settings.AmbientFragment;
import app.settings.AppInfoFragment;
import app.settings.DeviceSettingsFragment;
import app.settings.LauncherSettingsFragment;

import com.dramerix.tn.SystemHelper;
import com.dramerix.tn.remap.AMZHudMapper;

import java.util.List;

public class SettingsActivity extends FragmentActivity {
    /**
     * An alias for RESULT_CANCELED, used as the result code for a denial.
     */
    public static final int   NO_RESULT = RESULT_CANCELED;
    /**
     * Reports the outcome twice, as the result code and as a permission_status extra. true gives
     * RESULT_OK with "granted"; false gives NO_RESULT with "denied". Finishing right after
     * setResult is what delivers the result to the caller.
     */
    public final void finishWithPermissionResult(boolean granted) {
        Intent result = new Intent();
        result.putExtra("permission_status", granted ? "granted" : "denied");
        setResult(granted ? RESULT_OK : NO_RESULT, result);
        finish();
    }

    /**
     * The type picks the title, the message and the permission name handed to the grant listener.
     * An empty package or an unknown type shows a toast and finishes this activity and those below
     * it with the same affinity, with no dialog. appPackage must be non-null, since isEmpty is
     * called on it first; every caller in this class checks for null before calling.
     */
    public final void showPermissionDialog(String permissionType, String appPackage) {
        if (appPackage.isEmpty()) {
            Toast.makeText(this, "No target package specified.", Toast.LENGTH_SHORT).show();
            finishAffinity();
            return;
        }
        String title, message, permission;
        // Example: "overlay" with package p gives the draw-over-other-apps title, a message ending
        // in p, and SYSTEM_ALERT_WINDOW as the permission name.
        switch (permissionType) {
            case "write_settings":
                title = "Write Settings Permission Required";
                message = "This app needs permission to write settings.\n\nGrant permission to:\n" + appPackage;
                permission = "WRITE_SETTINGS";
                break;
            case "overlay":
                title = "Overlay Permission Required";
                message = "This app needs permission to draw over other apps." + "\n\nGrant permission to:\n" + appPackage;
                permission = "SYSTEM_ALERT_WINDOW";
                break;
            case "usage":
                title = "Usage Access Permission Required";
                message = "This app needs permission to access app usage data.\n\nGrant permission to:\n" + appPackage;
                permission = "GET_USAGE_STATS";
                break;
            default:
                Toast.makeText(this, "Unknown permission type.", Toast.LENGTH_SHORT).show();
                finishAffinity();
                return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // All three listeners here get this activity and the number 0. The write-secure-settings
        // dialog below passes 1 to its cancel listeners, and the notification-listener dialog
        // passes 2.
        builder.setPositiveButton("Grant", new app.settings.SettingsGrantClickListener(this, appPackage, permission, permissionType, 0));
        builder.setNegativeButton("Cancel", new app.settings.SettingsDialogClickListener(this, 0));
        builder.setOnCancelListener(new app.settings.SettingsCancelListener(0, this));
        builder.show();
    }

    @Override
    public final void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new SettingsBackCallback(this));
        Intent intent = getIntent();
        // With no intent or no extra, the main launcher settings screen is shown.
        // savedInstanceState is passed on with every fragment this method attaches.
        final String settingsNode = intent != null ? getIntent().getStringExtra("navigate_node") : null;
        if (settingsNode == null) {
            LauncherSettingsFragment launcherSettingsFragment = new LauncherSettingsFragment(this);
            SystemHelper.getInstance().attachGuidedStepFragment(this, savedInstanceState, launcherSettingsFragment);
            return;
        }
        // Each case attaches one fragment or shows one dialog and then returns. An unrecognised
        // node falls to default and also gets the main screen.
        switch (settingsNode) {
            case "l_settings":
                DeviceSettingsFragment settingsFragment = new DeviceSettingsFragment();
                // The context is set through a field after construction, unlike the other
                // fragments, which take the activity in their constructors.
                settingsFragment.context = this;
                SystemHelper.getInstance().attachGuidedStepFragment(this, savedInstanceState, settingsFragment);
                return;
            case "l_accessibility":
                // Get the target package from the intent
                String targetAccessibility = getIntent().getStringExtra("accessibility_package");
                // With a package extra the fragment is built for that target; without one it is
                // built with the activity alone.
                if (targetAccessibility != null) {
                    AccessibilityServicesFragment accessibilityFragment = new AccessibilityServicesFragment(this, targetAccessibility);
                    SystemHelper.getInstance().attachGuidedStepFragment(this, savedInstanceState, accessibilityFragment);
                } else {
                    AccessibilityServicesFragment accessibilityFragmentNoTarget = new AccessibilityServicesFragment(this);
                    SystemHelper.getInstance().attachGuidedStepFragment(this, savedInstanceState, accessibilityFragmentNoTarget);
                }
                return;
            case "l_input_method":
                AmbientFragment inputFragment = new AmbientFragment(this, 1); // Pass flag 1 for input mode
                SystemHelper.getInstance().attachGuidedStepFragment(this, savedInstanceState, inputFragment);
                return;
            case "l_dream_settings":
                AmbientFragment ambientFragment = new AmbientFragment(this, 0); // Pass flag 0 for ambient mode
                SystemHelper.getInstance().attachGuidedStepFragment(this, savedInstanceState, ambientFragment);
                return;
            case "l_debloat":
                AppInfoFragment debloatFragment = new AppInfoFragment(this);
                SystemHelper.getInstance().attachGuidedStepFragment(this, savedInstanceState, debloatFragment);
                return;
            case "l_handle_lmu_crash":
                // Disables LMUHandler through the package manager. DONT_KILL_APP keeps this
                // process running so the toast and the main screen that follow can still be shown.
                // The enabled state set here stays until something changes it again.
                getPackageManager().setComponentEnabledSetting(
                    new ComponentName(this, LMUHandler.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
                Toast.makeText(getApplicationContext(), "LM Proxy crashed and is now disabled.", Toast.LENGTH_LONG).show();
                LauncherSettingsFragment mainFragment = new LauncherSettingsFragment(this);
                SystemHelper.getInstance().attachGuidedStepFragment(this, savedInstanceState, mainFragment);
                return;
            case "l_handle_hud_crash":
                // Same sequence as the previous case, applied to the AMZHudMapper component.
                getPackageManager().setComponentEnabledSetting(
                    new ComponentName(this, AMZHudMapper.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
                Toast.makeText(getApplicationContext(), "HUD Proxy crashed and is now disabled.", Toast.LENGTH_LONG).show();
                LauncherSettingsFragment mainFragment1 = new LauncherSettingsFragment(this);
                SystemHelper.getInstance().attachGuidedStepFragment(this, savedInstanceState, mainFragment1);
                return;
            case "l_manage_write_secure_settings":
                // Every permission node first calls askWriteSecureSettingsPermission and stops
                // when it returns false, before the package extra is even read.
                if (!SystemHelper.getInstance().askWriteSecureSettingsPermission(SettingsActivity.this)) return;
                // Get the target package from the intent
                String targetWriteSecond = getIntent().getStringExtra("write_secure_settings_package");
                // A missing extra returns and leaves the activity open. An empty one shows a toast
                // and finishes the affinity.
                if (targetWriteSecond == null) {
                    return;
                }
                if (targetWriteSecond.isEmpty()) {
                    Toast.makeText(this, "No target package specified.", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                    return;
                }
                String message = "This app needs permission to write secure settings.\n\nGrant permission to:\n" + targetWriteSecond;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Write Secure Settings Permission Required");
                builder.setMessage(message);
                // Grant goes to a ClickDispatcher built with the number 2 and the target package.
                // The negative and cancel listeners get 1.
                builder.setPositiveButton("Grant", new app.ui.ClickDispatcher(this, 2, targetWriteSecond));
                builder.setNegativeButton("Cancel", new app.settings.SettingsDialogClickListener(this, 1));
                builder.setOnCancelListener(new app.settings.SettingsCancelListener(1, this));
                builder.show();
                return;
            case "l_manage_write_settings":
                if (!SystemHelper.getInstance().askWriteSecureSettingsPermission(SettingsActivity.this)) return;
                // Get the target package from the intent
                String targetPackage = getIntent().getStringExtra("write_settings_package");
                // Only a non-null package reaches showPermissionDialog, which then rejects an
                // empty one.
                if(targetPackage != null) {
                    showPermissionDialog("write_settings", targetPackage);
                }
                return;
            case "l_system_overlay":
                if (!SystemHelper.getInstance().askWriteSecureSettingsPermission(SettingsActivity.this)) return;
                String targetOverlay = getIntent().getStringExtra("overlay_package");
                if (targetOverlay != null) {
                    showPermissionDialog("overlay", targetOverlay);
                }
                return;
            case "l_notification_listener":
                if (!SystemHelper.getInstance().askWriteSecureSettingsPermission(SettingsActivity.this)) return;
                // Get the target package from the intent
                String targetNotificationListener = getIntent().getStringExtra("notification_listener_package");
                if(targetNotificationListener == null) {
                     return;
                }
                if (targetNotificationListener.isEmpty()) {
                    Toast.makeText(this, "No target package specified.", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                    return;
                }
                // Get all installed notification listeners
                String targetListenerComponent = null;
                // Looks for a service in the target package that declares the
                // notification-listener interface. Only the first match's class name is kept, so a
                // package with several listeners uses whichever one the query returns first.
                List<ResolveInfo> listeners = getPackageManager().queryIntentServices(
                    new Intent(android.service.notification.NotificationListenerService.SERVICE_INTERFACE),
                    PackageManager.GET_SERVICES);
                for (ResolveInfo info : listeners) {
                    if (info.serviceInfo != null && targetNotificationListener.equals(info.serviceInfo.packageName)) {
                        targetListenerComponent = info.serviceInfo.name;
                        break;
                    }
                }
                if (targetListenerComponent == null) {
                    Toast.makeText(this, "No notification listener found for " + targetNotificationListener, Toast.LENGTH_LONG).show();
                    finishAffinity();
                    return;
                }
                // Example: package p with service class p.Svc gives "p/p.Svc". The check below
                // searches for it as a substring of the whole enabled_notification_listeners
                // value, read here before the dialog opens. Both that value and this name go to
                // the grant listener.
                String fullListenerName = targetNotificationListener + "/" + targetListenerComponent;
                // Get current enabled listeners
                String enabledListeners = android.provider.Settings.Secure.getString(
                    getContentResolver(), "enabled_notification_listeners");
                // Check if already enabled
                if (enabledListeners != null && enabledListeners.contains(fullListenerName)) {
                    // Already granted: toast and finish the affinity without showing a dialog.
                    Toast.makeText(this, "Notification access already granted for " + targetNotificationListener, Toast.LENGTH_SHORT).show();
                    finishAffinity();
                    return;
                }
                // Show confirmation dialog
                new AlertDialog.Builder(this)
                    .setTitle("Enable Notification Access")
                    .setMessage("Grant notification listener access to:\n\n" + targetNotificationListener + "\n\nThis allows the app to receive notifications for automation or overlay features.")
                    .setPositiveButton("Grant", new app.settings.SettingsGrantClickListener(this, enabledListeners, fullListenerName, targetNotificationListener, 1))
                    .setNegativeButton("Cancel", new app.settings.SettingsDialogClickListener(this, 2))
                    .setOnCancelListener(new app.settings.SettingsCancelListener(2, SettingsActivity.this))
                    .show();
                return;
            case "l_usage_access":
                if (!SystemHelper.getInstance().askWriteSecureSettingsPermission(SettingsActivity.this)) return;
                String targetUsage = getIntent().getStringExtra("usage_access_package");
                if (targetUsage != null) {
                    showPermissionDialog("usage", targetUsage);
                }
                return;
            default:
                LauncherSettingsFragment launcherSettingsFragment1 = new LauncherSettingsFragment(this);
                SystemHelper.getInstance().attachGuidedStepFragment(this, savedInstanceState, launcherSettingsFragment1);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every menu key-down is consumed, whether or not an app-info screen is visible.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment f: fragments) {
                // Each visible AppInfoFragment gets a DispatchRunnable built with 6 and the
                // fragment. It is posted to the main looper to run 200 ms later, outside the key
                // event.
                if (f instanceof AppInfoFragment && f.isVisible()) {
                    final AppInfoFragment appInfoFragment = (AppInfoFragment) f;
                    android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                    handler.postDelayed(new DispatchRunnable(6, appInfoFragment), 200);
                }
            }
            return true; // consume the event
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onUserLeaveHint() {
        // Leaving by the home key or a switch to another app finishes this activity and those
        // below it with its affinity. A later entry therefore goes through onCreate again and
        // re-reads the node.
        super.onUserLeaveHint();
        finishAffinity();
    }

}
