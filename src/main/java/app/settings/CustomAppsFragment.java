/*
 * Builds a guided list with one add row, whose sub-actions are the launcher apps, followed by one
 * row per saved custom activity. Row ids come from two PendingRequest ranges created fresh on each
 * build, together with the lists they index, so an id minus its range's start gives the list
 * position. Choosing an app (T) lists that package's other exported activities and passes the pick
 * to a listener. Clicking a saved row (O) offers to open or remove it.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.b_2;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.dramerix.tn.SystemHelper;

import java.util.ArrayList;
import java.util.List;

import app.model.ActivityEntry;
import app.ui.ClickDispatcher;
import app.ui.DialogCloser;
import app.util.PendingRequest;

/**
 * Custom activities: other activities of an app, saved in the CL_SW_APPS preferences (class name
 * to package) so that they can be chosen wherever launcher apps are offered.
 */
public final class CustomAppsFragment extends b_2 {
    /**
     * This id must stay outside both id ranges, so that neither O nor T mistakes the add row for
     * an app or a saved entry.
     */
    public static final long ADD_ID = 1L;

    public final SharedPreferences prefs;
    public final FragmentActivity activity;
    public View rootView;
    public TextView titoloView;
    public TextView statusbarView;
    public ImageView icona;
    public ArrayList appList;
    public ArrayList savedList;
    public PendingRequest appIds;
    public PendingRequest savedIds;

    public CustomAppsFragment(FragmentActivity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("CL_SW_APPS", FragmentActivity.MODE_PRIVATE);
    }

    @Override
    public void L(ArrayList actions) {
        actions.addAll(buildRows());
    }

    /** The add row, with the launcher apps as its choices, then one row per saved activity. */
    public ArrayList buildRows() {
        // Ids and lists are replaced together; a range reused against a newer list would point at
        // the wrong entries.
        appIds = new PendingRequest(100);
        savedIds = new PendingRequest(100000);
        appList = SystemHelper.getLauncherApps(activity);
        savedList = SystemHelper.loadSwitchApps(activity);
        ArrayList rows = new ArrayList();
        List<GuidedAction> choices = new ArrayList<>();
        for (Object item : appList) {
            ActivityEntry entry = (ActivityEntry) item;
            // Choices get their ids in appList order, so T can map an id back to its entry.
            choices.add(LauncherSettingsFragment.rowBuilder(appIds.nextId(), entry.getLabel(), entry.getPackageName(), entry.getIcon()).build());
        }
        rows.add(LauncherSettingsFragment.rowBuilder(ADD_ID, "Add Custom Activity", "Choose an app, then one of its activities", null)
                .subActions(choices)
                .build());
        for (Object item : savedList) {
            ActivityEntry entry = (ActivityEntry) item;
            rows.add(LauncherSettingsFragment.rowBuilder(savedIds.nextId(), entry.getLabel(), entry.getClassName(), entry.getIcon()).build());
        }
        return rows;
    }

    public void reloadRows() {
        // Rebuilding rereads the launcher apps and the saved activities, so ids handed out before
        // the reload no longer apply.
        V(buildRows());
    }

    public void openIntent(Intent intent) {
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public View M(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558456, container, false);
        view.setBackground(ResourcesCompat.getDrawable(j(), 2131165263, null));
        return view;
    }

    @Override
    public GuidanceStylist N() {
        return new PageGuidanceStylist(this, 1);
    }

    /** A saved activity: open it or remove it. */
    @Override
    public void O(GuidedAction action) {
        if (!savedIds.contains(action.getId())) {
            return;
        }
        // If savedIds.start were 100000, id 100002 would select savedList index 2; this holds only
        // while ids are issued consecutively in list order.
        ActivityEntry entry = (ActivityEntry) savedList.get((int) (action.getId() - savedIds.start));
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(entry.getComponentName());
        // Remove hands the package and class to the listener with kind 0, and Open passes the
        // prepared MAIN intent with kind 3.
        new AlertDialog.Builder(y())
                .setTitle(entry.getLabel())
                .setMessage(entry.getClassName())
                .setPositiveButton("Open", new ClickDispatcher(this, 3, intent))
                .setNegativeButton("Remove", new PermissionDialogClickListener(this, entry.getPackageName(), entry.getClassName(), 0))
                .setNeutralButton("Cancel", new DialogCloser(2))
                .show();
    }

    @Override
    public void R(GuidedAction action) {
        // Nothing here assigns the three views, so they must already be set before any row gets
        // focus.
        titoloView.setText(action.getTitle());
        statusbarView.setText(action.getDescription());
        icona.setImageDrawable(action.getIcon());
    }

    /** An app was chosen: offer its other activities; the one picked is saved. */
    @Override
    public void T(GuidedAction action) {
        if (!appIds.contains(action.getId())) {
            return;
        }
        ActivityEntry entry = (ActivityEntry) appList.get((int) (action.getId() - appIds.start));
        String packageName = entry.getPackageName();
        ActivityInfo[] activities;
        try {
            // A package removed since the list was built throws NameNotFoundException; it is
            // treated as having no activities and ends in the toast.
            activities = y().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            activities = null;
        }
        ArrayList<String> classNames = new ArrayList<>();
        if (activities != null) {
            for (ActivityInfo info : activities) {
                // Only exported activities can be started from here, and the launcher entry's own
                // class is dropped. For example, an app with exported Main and Settings, where
                // Main is the launcher entry, offers just Settings.
                if (info.exported && !info.name.equals(entry.getClassName())) {
                    classNames.add(info.name);
                }
            }
        }
        if (classNames.isEmpty()) {
            Toast.makeText(y(), "No other activities found", Toast.LENGTH_SHORT).show();
            return;
        }
        // The same array is given to the listener, so the clicked position selects the class name.
        String[] items = classNames.toArray(new String[0]);
        new AlertDialog.Builder(y())
                .setTitle(entry.getLabel())
                .setItems(items, new PermissionDialogClickListener(this, packageName, items, 4))
                .show();
    }
}
