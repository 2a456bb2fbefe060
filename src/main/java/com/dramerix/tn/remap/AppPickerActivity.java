/*
 * Lists the launcher apps so the user can pick one for a button named by the "uniqueId" extra. The
 * current choice is read from the shared preferences under the keys uniqueId + "_package" and
 * uniqueId + "_class". The list is built from SystemHelper's launcher apps and shown through
 * AppListAdapter. Taps are handled by AppItemClickListener, which gets the same list and adapter.
 * The row of an existing mapping is highlighted after layout. The screen finishes whenever it
 * stops, so it never stays in the back stack.
 */
package com.dramerix.tn.remap;


import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dramerix.tn.BaseClass;
import com.dramerix.tn.R;
import com.dramerix.tn.SystemHelper;

import app.model.ActivityEntry;
import app.remap.ui.AppItemClickListener;
import app.remap.ui.AppListAdapter;
import app.remap.ui.SelectionRunnable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Objects;

public class AppPickerActivity extends AppCompatActivity {
public static final int UNSET=0;
public String uniqueId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an action bar the screen still works, only without the custom centered title.
        if (getSupportActionBar()  != null) {
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
            TextView titleView = new TextView(this);
            titleView.setText("Select app to map to this button");
            // Set text properties to match most Action Bar styles
            titleView.setTextColor(0xFFFFFFFF);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setGravity(Gravity.CENTER);
            titleView.setFocusable(false);
            titleView.setClickable(false);
            // A restricted context gets no custom font, and passing null keeps the default
            // typeface.
            titleView.setTypeface(this.isRestricted() ? null : ResourcesCompat.getFont(this, R.font.aeonik_bold));
            // Let the title fill the action bar width
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT);
            titleView.setLayoutParams(lp);
            // Inject the view into the Action Bar
            Objects.requireNonNull(getSupportActionBar()).setCustomView(titleView);
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);
        }


        // Create ListView programmatically
        ListView listView = new ListView(this);
        setContentView(listView);

        uniqueId = getIntent().getStringExtra("uniqueId");
        if (uniqueId == null) {
            finish();
        }

        // Get list of launcher apps
        ArrayList<ActivityEntry> appList = SystemHelper.getInstance().getLauncherApps(this.getApplicationContext());

        // Find existing mapping for this button
        SharedPreferences prefs = BaseClass.preferences;
        String existingPackage = prefs.getString(uniqueId + "_package", null);
        String existingClass = prefs.getString(uniqueId + "_class", null);
        // -1 means no stored mapping matched any listed app, and no row is preselected.
        int selectedPosition = -1;

        for (int i = 0; i < appList.size(); i++) {
            ActivityEntry entry = appList.get(i);
            // A row matches only when both the package and the class are stored and equal. The
            // first match wins. If the mapped app is no longer installed, nothing is selected.
            if (existingPackage != null && existingClass != null &&
                    entry.getPackageName().equals(existingPackage) &&
                    entry.getClassName().equals(existingClass)) {
                selectedPosition = i;
                break;
            }
        }

        AppListAdapter adapter = new AppListAdapter(this, appList);
        listView.setAdapter(adapter);
        // The listener gets the same list instance as the adapter, so a clicked position maps to
        // the same ActivityEntry that is shown.
        listView.setOnItemClickListener(new AppItemClickListener(this, appList, adapter, 0));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.drawable.menu_selector);
        listView.setDrawSelectorOnTop(false);
        listView.setClickable(true);
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        if (selectedPosition >= 0) {
            // The selection is posted, so it runs after the ListView has been attached and laid
            // out.
            listView.post(new SelectionRunnable(listView, selectedPosition));
        }
    }
    @Override
    public final void onStop(){
        // Finishing on stop means leaving through Home, or another app coming forward, drops the
        // picker instead of resuming it later.
        finish();
        super.onStop();
    }
}
