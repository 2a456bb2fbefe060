/*
 * Snapshots one resolved activity into a value object. The label and icon are loaded from the
 * PackageManager once, in the constructor, and a ComponentName is rebuilt from the stored package
 * and class on each request.
 */
package app.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One launchable activity: its package, class, label and icon. Custom activities, added by the
 * user, show their class name beside the label.
 */
public final class ActivityEntry {
    public final String packageName;
    public final String className;
    public final String label;
    public final Drawable icon;
    public final boolean customActivity;
    public final boolean showClassName;

    public ActivityEntry(Context context, ResolveInfo info) {
        this(context, info, false);
    }

    /**
     * custom sets both customActivity and showClassName; the two-argument form passes false.
     */
    public ActivityEntry(Context context, ResolveInfo info, boolean custom) {
        PackageManager pm = context.getPackageManager();
        this.packageName = info.activityInfo.packageName;
        this.className = info.activityInfo.name;
        this.label = String.valueOf(info.loadLabel(pm));
        this.icon = info.loadIcon(pm);
        this.customActivity = custom;
        this.showClassName = custom;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * ComponentName equality compares package and class, which is how the launcher settings find
     * the current choice.
     */
    public ComponentName getComponentName() {
        return new ComponentName(packageName, className);
    }
}
