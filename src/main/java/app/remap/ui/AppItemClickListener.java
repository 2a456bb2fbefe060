/*
 * Handles a list tap whose meaning depends on kind, with owner and host cast to different types in
 * each branch. In the picker branch, the tapped ActivityEntry's package and class are saved under
 * keys prefixed by the activity's uniqueId, the adapter is refreshed and the activity finishes. In
 * the sort branch, the tapped position selects a sort type and is saved, then the fragment
 * re-sorts the items and the text field is cleared.
 */
package app.remap.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.dramerix.tn.BaseClass;
import com.dramerix.tn.remap.AppPickerActivity;

import java.util.ArrayList;

import app.model.ActivityEntry;
import app.settings.AppInfoFragment;
import app.sort.SortModeConverter;

// Kind 0 maps a picked app to the remapped button; any other kind applies the chosen sort type.
public final class AppItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Pairing a kind with the wrong owner or host type fails with ClassCastException at the first
     * cast.
     */
    public final int kind;
    public final Object owner;
    public final ArrayList items;
    public final Object host;

    public AppItemClickListener(Object owner, ArrayList items, Object host, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.items = items;
        this.host = host;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Object host = this.host;
        ArrayList items = this.items;
        Object owner = this.owner;
        switch (kind) {
        case 0:
            int marker = AppPickerActivity.UNSET;
            AppPickerActivity activity = (AppPickerActivity) owner;
            activity.getClass();
            ActivityEntry entry = (ActivityEntry) items.get(position);
            SharedPreferences.Editor edit = BaseClass.preferences.edit();
            // AppListAdapter reads this same key pair to place its check mark; for example,
            // uniqueId btn1 gives btn1_package and btn1_class.
            edit.putString(activity.uniqueId + "_package", entry.getPackageName());
            edit.putString(activity.uniqueId + "_class", entry.getClassName());
            edit.apply();
            ((AppListAdapter) host).notifyDataSetChanged();
            Toast.makeText(activity, "Mapped to " + entry.getLabel(), Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        default:
            AppInfoFragment fragment = (AppInfoFragment) owner;
            fragment.getClass();
            int[] sortTypes = new int[4];
            // Position must be 0 to 3 here, or indexing the four-element copy throws.
            System.arraycopy(SortModeConverter.sortTypes, 0, sortTypes, 0, 4);
            fragment.sortMode = sortTypes[position];
            // The list position is persisted, not the sort type value looked up from it.
            BaseClass.preferences.edit().putInt("sort_type", position).apply();
            fragment.sortAndShow(items);
            ((EditText) host).setText("");
            return;
        }
    }
}
