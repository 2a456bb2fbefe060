/*
 * Copies a resolved service's package, class name and loaded label at construction, so later reads
 * need no PackageManager call.
 */
package model;

import android.content.Context;
import android.content.pm.ResolveInfo;

/**
 * One screensaver (dream) service: its package, class and label.
 */
public final class DreamEntry {
    public final String packageName;
    public final String className;
    public final String label;

    public DreamEntry(Context context, ResolveInfo info) {
        // Reads serviceInfo, so only ResolveInfo objects from service queries are accepted. For
        // other ResolveInfo objects serviceInfo is null and this line throws.
        this.packageName = info.serviceInfo.packageName;
        this.className = info.serviceInfo.name;
        this.label = String.valueOf(info.loadLabel(context.getPackageManager()));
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
}
