package common;

import app.model.ActivityEntry;
import app.model.InstalledApp;
import app.model.RecentApp;

import java.util.Comparator;

/**
 * Kind 1 orders recent apps newest first, kind 2 activities by label ignoring case, and any other
 * kind installed apps system apps first, then by label.
 */
public final class ItemComparator implements Comparator {
    public final int kind;

    public ItemComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        switch (kind) {
            case 1:
                return Long.compare(((RecentApp) rhs).time, ((RecentApp) lhs).time);
            case 2:
                return ((ActivityEntry) lhs).getLabel().compareToIgnoreCase(((ActivityEntry) rhs).getLabel());
            default:
                InstalledApp left = (InstalledApp) lhs;
                InstalledApp right = (InstalledApp) rhs;
                if (left.systemApp != right.systemApp) {
                    return left.systemApp ? -1 : 1;
                }
                return left.label.compareToIgnoreCase(right.label);
        }
    }
}
