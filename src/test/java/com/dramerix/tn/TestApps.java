package com.dramerix.tn;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/** Makes other apps' activities visible to the package manager, for the tests and the start command. */
public final class TestApps {

    /** Installs pkg/cls with the label, shown as a launcher app when launcher is set. */
    public static ComponentName install(String component, String label, boolean launcher) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = ComponentName.unflattenFromString(component);
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        ActivityInfo info = new ActivityInfo();
        info.packageName = name.getPackageName();
        info.name = name.getClassName();
        info.exported = true;
        info.enabled = true;
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo;
        try {
            packageInfo = app.getPackageManager().getPackageInfo(name.getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            packageInfo = new PackageInfo();
            packageInfo.packageName = info.packageName;
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = info.packageName;
            packageInfo.applicationInfo.enabled = true;
            packageInfo.applicationInfo.nonLocalizedLabel = label;
            packageInfo.activities = new ActivityInfo[] {info};
        } else {
            ActivityInfo[] activities = java.util.Arrays.copyOf(packageInfo.activities, packageInfo.activities.length + 1);
            activities[activities.length - 1] = info;
            packageInfo.activities = activities;
        }
        info.applicationInfo = packageInfo.applicationInfo;
        packages.installPackage(packageInfo);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = info;
        resolve.nonLocalizedLabel = label;
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).setComponent(name), resolve);
        if (launcher) {
            packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER), resolve);
            packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
        }
        return name;
    }
}
