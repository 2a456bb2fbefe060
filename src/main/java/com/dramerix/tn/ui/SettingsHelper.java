/*
 * Translates system settings actions into this app's screens. onCreate matches the incoming action
 * and, where it applies, finds a target package. It then starts SettingsActivity with the matching
 * navigate_node and package extra, hands Wi-Fi actions to the platform Wi-Fi settings, or sends
 * anything unmatched to a fixed external settings component. Activity-not-found and security
 * failures fall back to SettingsActivity's device-settings node, and other exceptions end in a
 * toast. The activity always finishes, so it never stays on screen.
 */
package com.dramerix.tn.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsHelper extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();
            // action is null when there is no intent, and a null action matches no branch, so it
            // reaches the final else.
            final String action = intent != null ? getIntent().getAction() : null;
            // The lookup order is the data URI first, then the referrer. If both fail, no package
            // extra is sent and SettingsActivity handles the missing extra itself.
            String targetPackage = null;
            if ("android.settings.ACCESSIBILITY_SETTINGS".equals(action)) {
                Intent launchIntent = new Intent(getApplicationContext(), SettingsActivity.class)
                        .putExtra("navigate_node", "l_accessibility");
                // Extract package from URI data if present
                Uri dataUri = intent.getData();
                // Example: a data URI of package:p.q has scheme "package" and scheme-specific part
                // p.q, the bare package name.
                if (dataUri != null && "package".equals(dataUri.getScheme())) {
                    targetPackage = dataUri.getSchemeSpecificPart();
                }
                // If not found, try to get from referrer URI
                if (targetPackage == null) {
                    Uri referrer = getReferrer();
                    if (referrer != null && "android-app".equals(referrer.getScheme())) {
                        targetPackage = referrer.getHost();
                    }
                }
                if (targetPackage != null) {
                    launchIntent.putExtra("accessibility_package", targetPackage);
                }
                // Started from this activity without FLAG_ACTIVITY_NEW_TASK, so SettingsActivity
                // joins this activity's task.
                startActivity(launchIntent);
                finish(); return;
            } else if ("android.settings.action.MANAGE_OVERLAY_PERMISSION".equals(action)) {
                // Same lookup as above, stored as overlay_package for the l_system_overlay node.
                Intent launchIntent = new Intent(getApplicationContext(), SettingsActivity.class)
                        .putExtra("navigate_node", "l_system_overlay");
                // Extract package from URI data if present
                Uri dataUri = intent.getData();
                if (dataUri != null && "package".equals(dataUri.getScheme())) {
                    targetPackage = dataUri.getSchemeSpecificPart();
                }
                // If not found, try to get from referrer URI
                if (targetPackage == null) {
                    Uri referrer = getReferrer();
                    if (referrer != null && "android-app".equals(referrer.getScheme())) {
                        targetPackage = referrer.getHost();
                    }
                }
                if (targetPackage != null) {
                    launchIntent.putExtra("overlay_package", targetPackage);
                }
                startActivity(launchIntent);
                finish(); return;
            } else if ("android.settings.USAGE_ACCESS_SETTINGS".equals(action)) {
                // Same lookup, stored as usage_access_package for the l_usage_access node.
                Intent launchIntent = new Intent(getApplicationContext(), SettingsActivity.class)
                        .putExtra("navigate_node", "l_usage_access");
                // Extract package from URI data if present
                Uri dataUri = intent.getData();
                if (dataUri != null && "package".equals(dataUri.getScheme())) {
                    targetPackage = dataUri.getSchemeSpecificPart();
                }
                // If not found, try to get from referrer URI
                if (targetPackage == null) {
                    Uri referrer = getReferrer();
                    if (referrer != null && "android-app".equals(referrer.getScheme())) {
                        targetPackage = referrer.getHost();
                    }
                }
                if (targetPackage != null) {
                    launchIntent.putExtra("usage_access_package", targetPackage);
                }
                startActivity(launchIntent);
                finish(); return;
            } else if ("android.settings.WIFI_ADD_NETWORKS".equals(action) ||
                    "android.settings.panel.action.INTERNET_CONNECTIVITY".equals(action) ||
                    "android.settings.panel.action.WIFI".equals(action)) {
                // All three Wi-Fi and connectivity actions open the platform Wi-Fi settings in a
                // new task instead of an in-app node.
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); finish(); return;
            } else if ("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS".equals(action) ||
                    "android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS".equals(action)) {
                // Both notification-listener actions map to the same node and package extra.
                Intent launchIntent = new Intent(getApplicationContext(), SettingsActivity.class)
                        .putExtra("navigate_node", "l_notification_listener");
                // Extract package from URI data if present
                Uri dataUri = intent.getData();
                if (dataUri != null && "package".equals(dataUri.getScheme())) {
                    targetPackage = dataUri.getSchemeSpecificPart();
                }
                // If not found, try to get from referrer URI
                if (targetPackage == null) {
                    Uri referrer = getReferrer();
                    if (referrer != null && "android-app".equals(referrer.getScheme())) {
                        targetPackage = referrer.getHost();
                    }
                }
                if (targetPackage != null) {
                    launchIntent.putExtra("notification_listener_package", targetPackage);
                }
                startActivity(launchIntent);
                finish(); return;
            } else if ("android.settings.INPUT_METHOD_SETTINGS".equals(action) ||
                    "android.settings.INPUT_METHOD_SUBTYPE_SETTINGS".equals(action)) {
                // The input-method and dream screens take no package, so no lookup runs for them.
                Intent launchIntent = new Intent(getApplicationContext(), SettingsActivity.class)
                        .putExtra("navigate_node", "l_input_method");
                startActivity(launchIntent);
                finish(); return;
            } else if ("android.settings.DREAM_SETTINGS".equals(action)) {
                Intent launchIntent = new Intent(getApplicationContext(), SettingsActivity.class)
                        .putExtra("navigate_node", "l_dream_settings");
                startActivity(launchIntent);
                finish(); return;
            } else if ("android.settings.action.MANAGE_WRITE_SETTINGS".equals(action)) {
                // Extract package from URI data if present
                Uri dataUri = intent.getData();
                // Here the lookup runs before the intent is built, which gives the same result as
                // in the branches above.
                if (dataUri != null && "package".equals(dataUri.getScheme())) {
                    targetPackage = dataUri.getSchemeSpecificPart();
                }
                // If not found, try to get from referrer URI
                if (targetPackage == null) {
                    Uri referrer = getReferrer();
                    if (referrer != null && "android-app".equals(referrer.getScheme())) {
                        targetPackage = referrer.getHost();
                    }
                }
                Intent launchIntent = new Intent(getApplicationContext(), SettingsActivity.class).putExtra("navigate_node", "l_manage_write_settings");
                if (targetPackage != null) {
                    launchIntent.putExtra("write_settings_package", targetPackage);
                }
                startActivity(launchIntent);
                finish();
                return;
            } else if ("android.settings.action.MANAGE_WRITE_SECURE_SETTINGS".equals(action)) {
                // Extract package from URI data if present
                Uri dataUri = intent.getData();
                // Same lookup, stored as write_secure_settings_package; SettingsActivity only
                // shows its dialog once the secure-settings check passes.
                if (dataUri != null && "package".equals(dataUri.getScheme())) {
                    targetPackage = dataUri.getSchemeSpecificPart();
                }
                // If not found, try to get from referrer URI
                if (targetPackage == null) {
                    Uri referrer = getReferrer();
                    if (referrer != null && "android-app".equals(referrer.getScheme())) {
                        targetPackage = referrer.getHost();
                    }
                }
                Intent launchIntent = new Intent(getApplicationContext(), SettingsActivity.class).putExtra("navigate_node", "l_manage_write_secure_settings");
                if (targetPackage != null) {
                    launchIntent.putExtra("write_secure_settings_package", targetPackage);
                }
                startActivity(launchIntent);
                finish();
                return;
            } else if ("android.settings.HOME_SETTINGS".equals(action)) {
                // Home settings and role requests both open SettingsActivity with no node, which
                // shows its main launcher screen.
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class)); finish(); return;
            } else if ("android.app.role.action.REQUEST_ROLE".equals(action)) {
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class)); finish(); return;
            } else {
                // Every unmatched action goes to this fixed component in a new task. If the
                // component is not installed, the ActivityNotFoundException is caught below.
                startActivity(new Intent("amazon.intent.action.MAINSETTINGS")
                        .addCategory("android.intent.category.MAINSETTINGS")
                        .setComponent(new ComponentName("com.amazon.tv.launcher", "com.amazon.tv.launcher.ui.MainSettingsActivity"))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); finish(); return;
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            // Falls back to the device-settings node. If that launch also fails, only a toast with
            // its message remains.
            try {
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class)
                        .putExtra("navigate_node", "l_settings"));
            } catch (Exception fallbackException) {
                Toast.makeText(this, "Unable to open settings: " + fallbackException.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any other exception skips the fallback and only shows its message.
            Toast.makeText(this, "Error opening settings: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Reached only from the catch paths, because every branch of the try returns after its own
        // finish().
        finish();
    }

}
