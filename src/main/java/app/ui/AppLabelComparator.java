/*
 * Orders apps alphabetically by their visible label, ignoring case, using the PackageManager given
 * at construction to load each label. Kind 0 expects ResolveInfo elements and any other kind
 * expects ApplicationInfo, so an element of the other type throws ClassCastException.
 */
package app.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

public final class AppLabelComparator implements Comparator {

    public final int kind;
    public final PackageManager packageManager;

    public AppLabelComparator(PackageManager packageManager, int kind) {
        this.kind = kind;
        this.packageManager = packageManager;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        switch (this.kind) {
            case 0 -> {
                ResolveInfo left = (ResolveInfo) lhs;
                ResolveInfo right = (ResolveInfo) rhs;
                PackageManager pm = this.packageManager;
                // String.valueOf turns a null label into the text "null" rather than throwing.
                return String.valueOf(left.loadLabel(pm)).compareToIgnoreCase(String.valueOf(right.loadLabel(pm)));
            }
            default -> {
                ApplicationInfo app1 = (ApplicationInfo) lhs;
                ApplicationInfo app2 = (ApplicationInfo) rhs;
                PackageManager pm = this.packageManager;
                return pm.getApplicationLabel(app1).toString().compareToIgnoreCase(pm.getApplicationLabel(app2).toString());
            }
        }
    }
}
