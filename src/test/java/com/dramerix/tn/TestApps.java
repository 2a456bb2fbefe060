/*
 * Fakes other apps for Robolectric tests by writing them into the shadow package, input method,
 * accessibility and usage stats managers, and into AppsTest.UidStats. An activity is installed as
 * a PackageInfo plus ResolveInfo entries for the intents the launcher queries, optionally with
 * launcher categories. A service is registered according to its kind. Usage events and storage
 * stats are seeded per component or per uid. Calls add to what earlier calls installed, so a
 * package can gain several activities or services.
 */
package com.dramerix.tn;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.service.dreams.DreamService;
import android.service.notification.NotificationListenerService;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Makes other apps' activities visible to the package manager, for the tests and the start command. */
public final class TestApps {

    /** Installs pkg/cls with the label, shown as a launcher app when launcher is set. */
    public static ComponentName install(String component, String label, boolean launcher) {
        Application app = RuntimeEnvironment.getApplication();
        // component must be in pkg/cls form, such as com.example.a/com.example.a.Main.
        ComponentName name = ComponentName.unflattenFromString(component);
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        ActivityInfo info = new ActivityInfo();
        info.packageName = name.getPackageName();
        info.name = name.getClassName();
        // Exported and enabled, so resolving and launching treat the activity as startable.
        info.exported = true;
        info.enabled = true;
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo;
        try {
            // An earlier install of the same package is extended rather than replaced; an unknown
            // package throws NameNotFoundException, which is handled as null.
            packageInfo = app.getPackageManager().getPackageInfo(name.getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            packageInfo = null;
        }
        // A new package gets its own ApplicationInfo, enabled and labelled, with this activity as
        // its only one.
        if (packageInfo == null) {
            packageInfo = new PackageInfo();
            packageInfo.packageName = info.packageName;
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = info.packageName;
            packageInfo.applicationInfo.enabled = true;
            packageInfo.applicationInfo.nonLocalizedLabel = label;
            packageInfo.activities = new ActivityInfo[] {info};
        } else {
            // Appends to the existing array, so installing two activities of com.example.a gives
            // an array of length 2.
            ActivityInfo[] activities = java.util.Arrays.copyOf(packageInfo.activities, packageInfo.activities.length + 1);
            activities[activities.length - 1] = info;
            packageInfo.activities = activities;
        }
        // The activity and its package share one ApplicationInfo, so their label and enabled state
        // agree.
        info.applicationInfo = packageInfo.applicationInfo;
        packages.installPackage(packageInfo);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = info;
        resolve.nonLocalizedLabel = label;
        // The explicit MAIN intent resolves for every install, so an activity can be started by
        // component.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).setComponent(name), resolve);
        // Launcher apps also resolve for the leanback category, for that category limited by
        // setPackage to the package, and for the phone launcher category.
        if (launcher) {
            packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER), resolve);
            packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(info.packageName), resolve);
            packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
        }
        return name;
    }

    /** Gives the box the service pkg/cls with the label, of a kind: accessibility, dream, keyboard or notification. */
    public static void service(String kind, String component, String label) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = ComponentName.unflattenFromString(component);
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        // Keyboards are listed in InputMethodManager rather than the package manager, and each one
        // is marked both installed and enabled.
        if (kind.equals("keyboard")) {
            InputMethodManager imm = app.getSystemService(InputMethodManager.class);
            List<InputMethodInfo> methods = new ArrayList<>(imm.getInputMethodList());
            methods.add(new InputMethodInfo(name.getPackageName(), name.getClassName(), label, null));
            Shadows.shadowOf(imm).setInputMethodInfoList(methods);
            Shadows.shadowOf(imm).setEnabledInputMethodInfoList(methods);
            return;
        }
        // The other kinds share one ServiceInfo and ResolveInfo pair that carries the label.
        ServiceInfo service = new ServiceInfo();
        service.packageName = name.getPackageName();
        service.name = name.getClassName();
        service.enabled = true;
        service.exported = true;
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = name.getPackageName();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = service;
        resolve.nonLocalizedLabel = label;
        if (kind.equals("accessibility")) {
            AccessibilityManager manager = app.getSystemService(AccessibilityManager.class);
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            // setResolveInfo is not public API, so it is called by reflection to tie the service
            // info to the component.
            ReflectionHelpers.callInstanceMethod(info, "setResolveInfo", ReflectionHelpers.ClassParameter.from(ResolveInfo.class, resolve));
            // The current list is copied and extended, so several accessibility services can be
            // declared.
            List<AccessibilityServiceInfo> services = new ArrayList<>(manager.getInstalledAccessibilityServiceList());
            services.add(info);
            Shadows.shadowOf(manager).setInstalledAccessibilityServiceList(services);
        } else if (kind.equals("dream")) {
            // A dream's package is installed only on its first dream, with version name 1, so
            // package lookups succeed; later dreams of that package only add services.
            if (packages.getInternalMutablePackageInfo(service.packageName) == null) {
                PackageInfo info = new PackageInfo();
                info.packageName = service.packageName;
                info.versionName = "1";
                info.applicationInfo = service.applicationInfo;
                packages.installPackage(info);
            }
            packages.addOrUpdateService(service);
            // The dream resolves both through the dream service action and explicitly by
            // component.
            packages.addResolveInfoForIntent(new Intent(DreamService.SERVICE_INTERFACE), resolve);
            packages.addResolveInfoForIntent(new Intent().setComponent(name), resolve);
        } else {
            // Any other kind, including notification, is registered as a notification listener.
            packages.addResolveInfoForIntent(new Intent(NotificationListenerService.SERVICE_INTERFACE), resolve);
        }
    }

    /** The box's usage stats record pkg/cls coming to the foreground ago milliseconds before now. */
    public static void used(String component, long ago) {
        ComponentName name = ComponentName.unflattenFromString(component);
        // The timestamp is now minus ago, so used(c, 60000) records a move to the foreground one
        // minute ago.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(name.getPackageName()).setClass(name.getClassName())
                .setTimeStamp(System.currentTimeMillis() - ago).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    /** The box's storage stats, in bytes, for the app with the uid (needs AppsTest.UidStats as a shadow). */
    public static void sizes(int uid, long data, long cache, long apk) {
        // StorageStats is built by reflection and its byte fields set directly.
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "dataBytes", data);
        ReflectionHelpers.setField(stats, "cacheBytes", cache);
        ReflectionHelpers.setField(stats, "codeBytes", apk);
        // A later call for the same uid replaces the earlier stats in the map.
        AppsTest.UidStats.BY_UID.put(uid, stats);
    }
}
