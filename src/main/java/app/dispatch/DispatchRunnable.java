/*
 * Runs one of two deferred jobs chosen by kind. Kind 1 relaunches the target activity's own intent
 * in a cleared task after finishAffinity. Otherwise the target is an AppInfoFragment, and run
 * builds a dialog with a filter box and a list of sort names. The list of matching apps it fills
 * is the same object handed to every click listener, so they all work on one filtered view.
 */
package app.dispatch;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Locale;

import app.model.InstalledApp;
import app.remap.ui.AppItemClickListener;
import app.settings.AppInfoFragment;
import app.settings.PermissionDialogClickListener;
import app.sort.SortModeConverter;

/**
 * Kind 1 starts an activity's screen anew, in a fresh task, after the shell server refused a connection; any other kind
 * opens the apps screen's sort and filter dialog.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 1) {
            FragmentActivity activity = (FragmentActivity) target;
            // The copied intent keeps the activity's action and extras, and CLEAR_TASK together
            // with NEW_TASK starts it in a new, empty task.
            Intent again = new Intent(activity.getIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.finishAffinity();
            activity.startActivity(again);
            return;
        }
        AppInfoFragment fragment = (AppInfoFragment) target;
        // When the items are not loaded yet, no dialog is shown, since refill iterates over them.
        if (fragment.items == null) {
            return;
        }
        FragmentActivity activity = fragment.y();
        EditText filterText = new EditText(activity);
        filterText.setHint("Filter by name or package");
        filterText.setText(fragment.filter);
        ListView sortList = new ListView(activity);
        sortList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, SortModeConverter.sortNames));
        // This list is shared with the sort-list listener and both buttons, so filtering and
        // resorting act on the same list.
        ArrayList shown = new ArrayList();
        refill(shown, fragment);
        sortList.setOnItemClickListener(new AppItemClickListener(fragment, shown, filterText, 1));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(filterText);
        content.addView(sortList);
        new AlertDialog.Builder(activity)
                .setTitle("Sort and Filter")
                .setView(content)
                .setPositiveButton("Filter", new PermissionDialogClickListener(fragment, filterText, shown, 3))
                .setNeutralButton("Reset", new PermissionDialogClickListener(fragment, filterText, shown, 2))
                .show();
    }

    /** Fills shown with the apps whose label or package name contains the filter, ignoring case. */
    public static void refill(ArrayList shown, AppInfoFragment fragment) {
        // Both sides are lower-cased with Locale.ROOT, so matching does not depend on the device
        // language; filter and items must be non-null here.
        String wanted = fragment.filter.toLowerCase(Locale.ROOT);
        shown.clear();
        for (Object item : fragment.items) {
            InstalledApp app = (InstalledApp) item;
            if (app.label.toLowerCase(Locale.ROOT).contains(wanted) || app.packageName.toLowerCase(Locale.ROOT).contains(wanted)) {
                shown.add(app);
            }
        }
    }
}
