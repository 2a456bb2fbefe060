/*
 * Holds one installed package's display data, enabled and system flags, and data, cache and APK
 * sizes, with equals, hashCode and toString over all eight fields.
 */
package app.model;

import android.graphics.drawable.Drawable;

import java.util.Objects;

public final class InstalledApp {
    public final String packageName;
    public final String label;
    public final Drawable icon;
    /**
     * enabled and the three sizes can change after construction. Changing them while the object
     * sits in a hash-based set or map changes its hash and can make it unfindable.
     */
    public boolean enabled;
    public final boolean systemApp;
    public long dataSize;
    public long cacheSize;
    public long apkSize;

    public InstalledApp(String packageName, String label, Drawable icon, boolean enabled, boolean systemApp, long dataSize, long cacheSize, long apkSize) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.enabled = enabled;
        this.systemApp = systemApp;
        this.dataSize = dataSize;
        this.cacheSize = cacheSize;
        this.apkSize = apkSize;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InstalledApp)) {
            return false;
        }
        InstalledApp installedApp = (InstalledApp) other;
        String string = installedApp.packageName;
        if (!Objects.equals(packageName, string)) {
            return false;
        }
        if (!Objects.equals(this.label, installedApp.label)) {
            return false;
        }
        // Drawable does not override equals, so icons match only when both objects hold the same
        // Drawable instance; two separately loaded icons make otherwise identical apps unequal.
        if (!Objects.equals(this.icon, installedApp.icon)) {
            return false;
        }
        if (this.enabled != installedApp.enabled) {
            return false;
        }
        if (this.systemApp != installedApp.systemApp) {
            return false;
        }
        if (this.dataSize != installedApp.dataSize) {
            return false;
        }
        if (this.cacheSize != installedApp.cacheSize) {
            return false;
        }
        return this.apkSize == installedApp.apkSize;
    }

    @Override
    public int hashCode() {
        // Uses the same fields in the same order as equals, multiplying the running total by 31 at
        // each step; overflow wraps, which is harmless for a hash. packageName, label and icon are
        // dereferenced here, so they must be non-null before hashing.
        int result = this.packageName.hashCode() * 31;
        result = (this.label.hashCode() + result) * 31;
        result = (this.icon.hashCode() + result) * 31;
        // Booleans count as 1 when true and 0 when false.
        result = (result + (this.enabled ? 1 : 0)) * 31;
        result = (result + (this.systemApp ? 1 : 0)) * 31;
        result = (Long.hashCode(this.dataSize) + result) * 31;
        result = (Long.hashCode(this.cacheSize) + result) * 31;
        return Long.hashCode(this.apkSize) + result;
    }

    @Override
    public String toString() {
        String name = this.packageName;
        String appLabel = this.label;
        Drawable appIcon = this.icon;
        boolean isEnabled = this.enabled;
        boolean isSystemApp = this.systemApp;
        long data = this.dataSize;
        long cache = this.cacheSize;
        long apk = this.apkSize;
        return "InstalledApp(packageName=" + name + ", label=" + appLabel + ", icon=" + appIcon + ", enabled=" + isEnabled + ", systemApp=" + isSystemApp + ", dataSize=" + data + ", cacheSize=" + cache + ", apkSize=" + apk + ")";
    }
}
