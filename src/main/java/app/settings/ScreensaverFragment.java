/*
 * Lists each installed dream service as one row in a single check set, with the active service
 * checked. A click writes the chosen service to the secure setting "screensaver_components" and
 * shows its label on the guidance status line. buildRows takes row ids from idGenerator and
 * records the first one in firstId, so O can turn a clicked id back into an index in dreams. The
 * guidance views used by O and R are filled by PageGuidanceStylist type 9.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.b_2;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.dramerix.tn.SystemHelper;

import java.util.ArrayList;

import app.remap.ui.DialogClickListener;
import app.ui.DialogCloser;
import app.util.PendingRequest;
import model.DreamEntry;

/**
 * The screensaver chooser: the dream services with the active one checked. While the ambient
 * experience is on, it first asks to turn that off.
 */
public final class ScreensaverFragment extends b_2 {
    /**
     * Read by buildRows, so it must be set before any rows are built. Each build moves it forward
     * by the number of dreams.
     */
    public PendingRequest idGenerator;
    public Context context;
    public SystemHelper helper;
    public View panel;
    public TextView titoloView;
    public TextView statusText;
    public ImageView iconView;
    /**
     * Kept in the same order as the rows of the latest build, which lets O index it by id offset.
     */
    public ArrayList dreams;
    /**
     * First id of the latest build. With current at 100 and three dreams the rows get ids 100, 101
     * and 102, so a click on 102 maps to dreams index 2.
     */
    public long firstId;

    @Override
    public void L(ArrayList actions) {
        actions.addAll(buildRows());
    }

    public ArrayList buildRows() {
        dreams = SystemHelper.getDreamServices(context);
        // Only class names are compared against the active one, not package names.
        String active = SystemHelper.getActiveScreensaver().getClassName();
        firstId = idGenerator.current;
        ArrayList rows = new ArrayList();
        for (Object item : dreams) {
            DreamEntry dream = (DreamEntry) item;
            // All rows share the default check set, so they act as one radio group. The row whose
            // class matches the active class starts checked.
            rows.add(LauncherSettingsFragment.rowBuilder(idGenerator.nextId(), dream.getLabel(), dream.getPackageName(), null)
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(dream.getClassName().equals(active))
                    .build());
        }
        return rows;
    }

    public void reloadRows() {
        // Rebuilding refreshes dreams and firstId together with the rows, so click ids keep
        // mapping to the right entries.
        V(buildRows());
    }

    @Override
    public View M(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558456, container, false);
        view.setBackground(ResourcesCompat.getDrawable(j(), 2131165263, null));
        return view;
    }

    @Override
    public GuidanceStylist N() {
        return new PageGuidanceStylist(this, 9);
    }

    @Override
    public void O(GuidedAction action) {
        if (Settings.Secure.getInt(context.getContentResolver(), "amazon_ambient_enabled", 0) == 1) {
            new AlertDialog.Builder(y())
                    .setTitle("Ambient Experience is on")
                    .setMessage("The screensaver can only be chosen while the Ambient Experience is off. Turn it off?")
                    .setPositiveButton("Turn Off", new DialogClickListener(6, this))
                    .setNegativeButton("Cancel", new DialogCloser(2))
                    .show();
            // Rows are rebuilt from the stored setting, so their checks show the active dream
            // again, which this click did not change.
            reloadRows();
            return;
        }
        // The index is valid only while dreams and the row ids come from the same build.
        DreamEntry dream = (DreamEntry) dreams.get((int) (action.getId() - firstId));
        // Stored in flattened "package/class" form, for example
        // com.example.aurora/com.example.aurora.Dream.
        Settings.Secure.putString(context.getContentResolver(), "screensaver_components",
                new ComponentName(dream.getPackageName(), dream.getClassName()).flattenToString());
        statusText.setText(dream.getLabel());
    }

    @Override
    public void R(GuidedAction action) {
        // The status line shows the label of the screensaver that is active now, not the selected
        // row's dream.
        titoloView.setText(action.getTitle());
        statusText.setText(SystemHelper.getActiveScreensaver().getLabel());
        iconView.setImageDrawable(ResourcesCompat.getDrawable(j(), 2131165301, null));
    }
}
