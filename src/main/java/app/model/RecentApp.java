package app.model;

import android.content.ComponentName;

/**
 * An app brought to the foreground: its package, the activity shown and when.
 */
public final class RecentApp {
    public final String packageName;
    public final ComponentName component;
    public final long time;

    public RecentApp(String packageName, String activityName, long time) {
        this.packageName = packageName;
        this.component = new ComponentName(packageName, activityName);
        this.time = time;
    }

    public String packageName() {
        return packageName;
    }

    public ComponentName component() {
        return component;
    }
}
