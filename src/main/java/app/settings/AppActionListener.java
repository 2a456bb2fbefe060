/*
 * Runs the confirmed action from a dialog on an app's details page. Kind 0 toggles the package
 * between enabled and disabled through a "pm" shell command and redraws its row. Any other kind
 * clears the package's data and, on API 26 and above, reloads its storage sizes into the shared
 * InstalledApp before redrawing the details.
 */
package app.settings;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import androidx.leanback.widget.GuidedAction;

import app.model.InstalledApp;
import com.dramerix.tn.SystemHelper;

public final class AppActionListener implements DialogInterface.OnClickListener {

    /**
     * 0 means enable or disable; any other value means clear data.
     */
    public final int kind;
    public final AppInfoFragment fragment;
    public final InstalledApp appInfo;
    public final GuidedAction item;

    public AppActionListener(AppInfoFragment context, InstalledApp app, GuidedAction item, int kind) {
        this.kind = kind;
        this.fragment = context;
        this.appInfo = app;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                AppInfoFragment f = this.fragment;
                // The command inverts the cached state, e.g. an enabled app gives "pm disable
                // com.example.app".
                String cmd = "pm" + (this.appInfo.enabled ? " disable " : " enable ") + this.appInfo.packageName;
                String output = SystemHelper.runShellCommand(f.y(), cmd);
                // Any output is shown as a toast; empty output shows nothing.
                if (!output.isEmpty()) {
                    Toast.makeText(f.appContext, output, 0).show();
                }
                InstalledApp app = this.appInfo;
                SystemHelper helper = SystemHelper.getInstance();
                String packageName = app.packageName;
                helper.getClass();
                // Re-reads the real state after the command rather than flipping the cached flag,
                // so a failed command leaves the row accurate.
                app.enabled = SystemHelper.isPackageEnabled(packageName);

                CharSequence name = app.packageName;
                // Only disabled packages get the red span; enabled ones show the plain package
                // name.
                if (!app.enabled) {
                    SpannableString spannable = new SpannableString(name);
                    spannable.setSpan(new ForegroundColorSpan(-65536), 0, spannable.length(), 33); // RED
                    name = spannable;
                }

                // Update row and refresh
                this.item.setDescription(name);
                f.K(f.G(this.item.getId()));
                f.bindDetails(this.item);
                break;
            }
            default: {
                GuidedAction row = this.item;
                AppInfoFragment frag = this.fragment;
                String packageName = this.appInfo.packageName;

                String command = "pm clear " + packageName;
                String output = SystemHelper.runShellCommand(frag.y(), command);
                // Empty output or output containing "Success" counts as cleared. Anything else is
                // shown trimmed and skips the size refresh.
                if (!output.trim().isEmpty() && !output.contains("Success")) {
                    Toast.makeText(frag.appContext, output.trim(), 0).show();
                } else {
                    Toast.makeText(frag.appContext, "Package Data Cleared", 0).show();
                    // StorageStatsManager exists only from API 26; on older releases the cached
                    // sizes stay as they were.
                    if (Build.VERSION.SDK_INT >= 26) {
                        try {
                            Context ctxApp = frag.appContext;
                            StorageStatsManager storageStatsManager = (StorageStatsManager) ctxApp.getSystemService("storagestats");
                            ApplicationInfo applicationInfo = frag.appContext.getPackageManager().getApplicationInfo(packageName, 0);
                            // Any failure here, such as a missing package or denied usage access,
                            // ends in a toast of the exception message, and the details are not
                            // rebound.
                            StorageStats storageStats = storageStatsManager.queryStatsForUid(applicationInfo.storageUuid, applicationInfo.uid);
                            InstalledApp model = this.appInfo;
                            model.apkSize = storageStats.getAppBytes();
                            model.cacheSize = storageStats.getCacheBytes();
                            model.dataSize = storageStats.getDataBytes();
                            frag.bindDetails(row);
                        } catch (Exception e) {
                            Toast.makeText(frag.appContext, e.getMessage(), 0).show();
                        }
                    }
                }
                return;
            }
        }
    }
}
