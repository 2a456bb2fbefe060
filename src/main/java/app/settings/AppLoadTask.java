/*
 * Runs one of two jobs for AppInfoFragment. Kind 0 selects the first row and shows its details, so
 * the given list must be non-empty. Any other kind lists installed applications with their sizes,
 * sorts them, stores them in the fragment, turns each into a row with a fresh id and passes the
 * list to V. Sizes depend on usage access; without it, they stay 0.
 */
package app.settings;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.leanback.widget.GuidedAction;

import app.model.InstalledApp;
import app.ui.StringKeyFunction;
import com.dramerix.tn.BaseClass;
import com.dramerix.tn.SystemHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class AppLoadTask implements Runnable {
    public final int kind;
    public final AppInfoFragment fragment;
    public final ArrayList list;

    public AppLoadTask(AppInfoFragment fragment, ArrayList arrayList, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.list = arrayList;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                AppInfoFragment fragment = this.fragment;
                // Uses index 0 without a size check; an empty list throws
                // IndexOutOfBoundsException.
                fragment.getGuidedActionsStylist().getActionsGridView().setSelectedPosition(0);
                fragment.bindDetails((GuidedAction) this.list.get(0));
                break;
            }

            default: {
                AppInfoFragment fragment = this.fragment;
                Context context = fragment.y();
                fragment.appContext = context.getApplicationContext();

                SystemHelper helper = SystemHelper.getInstance();
                helper.getClass();
                // The per-uid storage queries below need usage access for other apps' uids; when a
                // query throws, that app's sizes stay 0.
                SystemHelper.grantUsageStatsPermission(fragment.y());

                View view;

                if ((view = fragment.buttonsLayout) != null) {
                    view.setVisibility(View.VISIBLE);
                }

                if ((view = fragment.infoLayout) != null) {
                    view.setVisibility(View.VISIBLE);
                }

                SystemHelper settings = fragment.settingsHelper;
                Context context3 = fragment.y();
                settings.getClass();

                PackageManager pm = context3.getPackageManager();
                List<ApplicationInfo> packages = pm.getInstalledApplications(131072);
                ArrayList appList = new ArrayList();

                for (ApplicationInfo appInfo : packages) {
                    String packageName = appInfo.packageName;
                    // Skips the core "android" package, the system UI, the shell and this app's
                    // own package, so none of them can be disabled or cleared from the list.
                    if (!"android".equals(packageName) && !"com.android.systemui".equals(packageName) && !BaseClass.context.getPackageName().equals(packageName) && !"com.android.shell".equals(packageName)) {
                        String appLabel = pm.getApplicationLabel(appInfo).toString();
                        Drawable icon = pm.getApplicationIcon(appInfo);
                        boolean enabled = appInfo.enabled;
                        boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

                        long dataSize = 0;
                        long cacheSize = 0;
                        long apkSize = 0;

                        // Sizes start at 0 and stay 0 below API 26 or when the query throws.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            try {
                                StorageStatsManager statsManager = (StorageStatsManager) context3.getSystemService(Context.STORAGE_STATS_SERVICE);
                                StorageStats stats = statsManager.queryStatsForUid(appInfo.storageUuid, appInfo.uid);
                                dataSize = stats.getDataBytes();
                                cacheSize = stats.getCacheBytes();
                                apkSize = stats.getAppBytes();
                            } catch (Exception e) {
                                // Permission not granted or API not available
                            }
                        }

                        InstalledApp app = new InstalledApp(packageName, appLabel, icon, enabled, isSystemApp, dataSize, cacheSize, apkSize);
                        appList.add(app);
                    }
                }

                // Sorted by the string key StringKeyFunction(1) extracts from each InstalledApp
                // before the rows are made, so the row order and fragment.items match.
                appList.sort(Comparator.comparing(new StringKeyFunction(1)));

                fragment.items = appList;
                Iterator iterator = appList.iterator();

                while (iterator.hasNext()) {
                    InstalledApp installedApp = (InstalledApp) iterator.next();
                    // Each row takes the next id from the fragment's shared PendingRequest.
                    fragment.addAppItem(this.list, fragment.pendingRequest.nextId(), installedApp);
                }

                fragment.V(this.list);
                break;
            }
        }
    }
}
