/*
 * Lists installed apps as guided rows and shows a detail panel for the focused one. sortAndShow
 * orders the InstalledApp list by the strategy SortModeConverter derives from sortMode, turns each
 * app into a row through addAppItem, and registers it in packageInfos under its row id. O and
 * bindDetails later look the app up by that same id, so both rely on rows having been built this
 * way. Sizes print in 1024-based units, and cache and data sizes of 5242880 bytes or more show in
 * red.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.b_2;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import app.model.InstalledApp;
import app.remap.ui.DialogClickListener;
import app.ui.ClickDispatcher;
import app.ui.StringKeyFunction;
import com.dramerix.tn.R;
import com.dramerix.tn.SystemHelper;
import androidx.core.content.res.ResourcesCompat;
import app.util.PendingRequest;
import common.ItemComparator;
import androidx.leanback.widget.GuidanceStylist;
import app.sort.SortModeConverter;

public final class AppInfoFragment extends b_2 {

    /**
     * Passed through SortModeConverter.convert in sortAndShow; only results 0 to 3 pick a
     * comparator, and any other value leaves the list in its incoming order.
     */
    public int sortMode = 1;
    public String filter = "";
    public Context appContext;
    public SystemHelper settingsHelper;
    public View contentView;
    public TextView titleView;
    public TextView summaryView;
    public TextView cacheSizeView;
    public TextView stateView;
    public TextView dataSizeView;
    public TextView apkSizeView;
    public ImageView iconView;
    public LinearLayout buttonsLayout;
    public LinearLayout infoLayout;
    // Data State
    public final HashMap packageInfos = new HashMap(); // Cache of InstalledApp details
    /**
     * 2001 is also the first row id sortAndShow hands out.
     */
    public final PendingRequest pendingRequest = new PendingRequest(2001);
    public ArrayList items;

    /**
     * Starts from the application context; s later replaces appContext with the activity itself,
     * so which context builds rows depends on whether s has run.
     */
    public AppInfoFragment(FragmentActivity context) {
        appContext = context.getApplicationContext();
        settingsHelper = SystemHelper.getInstance();
    }

    /**
     * Appends the size to label with one decimal, e.g. 1536 gives exp = (int)(log 1536 / log 1024)
     * = 1, unit K, 1536 / 1024 = 1.5, so "1.5 KB"; anything below 1024, such as 512, prints as
     * "512 B".
     */
    public static SpannableStringBuilder formatSizeText(String label, long size) {
        // 5242880 is 5 × 1024 × 1024 and is checked on the raw byte count, so 6291456 bytes prints
        // "6.0 MB" in red.
        boolean isGb = size >= 5242880; // at least 5 MB
        String formatted;
        if (size < 1024) {
            formatted = size + " B";
        } else {
            // exp is the largest power of 1024 not above size; it is at least 1 because size is
            // 1024 or more, and a long never reaches 1024^7, so charAt(exp - 1) stays within the
            // six letters.
            int exp = (int) (Math.log(size) / Math.log(1024));
            String unit = "" + "KMGTPE".charAt(exp - 1);
            // Locale.US keeps the decimal separator a dot whatever the device locale is.
            formatted = String.format(Locale.US, "%.1f %sB", size / Math.pow(1024, exp), unit);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(label);

        if (isGb) {
            SpannableString coloredPart = new SpannableString(formatted);
            // The span covers only the number, so the label keeps its default color.
            coloredPart.setSpan(new ForegroundColorSpan(Color.RED), 0, formatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(coloredPart);
        } else {
            builder.append(formatted);
        }

        return builder;
    }

    /**
     * The load task for appList is built in mode 1 before the dialog and handed only to the
     * Proceed listener with code 3; Cancel gets code 4 and this fragment. setCancelable(false)
     * stops back presses and outside taps from dismissing it, so one of the two buttons must be
     * chosen.
     */
    @Override
    public void L(ArrayList appList) {
        AppLoadTask loadTask = new AppLoadTask(this, appList, 1);
        AlertDialog confirmDialog = new AlertDialog.Builder(y())
                .setTitle("Warning")
                .setMessage("Disabling system apps can cause problems with your device. Proceed with caution. The developer is not responsible for any damage caused.")
                .setCancelable(false)
                .setPositiveButton("Proceed", new DialogClickListener(3, loadTask))
                .setNegativeButton("Cancel", new DialogClickListener(4, this))
                .create();
        confirmDialog.show();
    }

    /**
     * Inflates with attachToRoot false, so the view is not added to container here; the background
     * is applied only when inflation returned a view.
     */
    @Override
    public View M(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_manager, container, false);
        if (view != null) {
            view.setBackground(ResourcesCompat.getDrawable(j(), R.drawable.isom_forest, null));
        }
        return view;
    }

    /**
     * Guidance uses PageGuidanceStylist with code 4; SettingsFragment uses the same class with 5.
     */
    @Override
    public GuidanceStylist N() {
        return new PageGuidanceStylist(this, 4);
    }

    /**
     * Rows not registered in packageInfos open no dialog. The positive button reads "Disable App"
     * or "Enable App" from the app's current enabled flag; AppActionListener gets code 0 for it
     * and code 1 for Clear Data, both with the row, and Permissions goes to ClickDispatcher with
     * code 4.
     */
    @Override
    public void O(GuidedAction selectedRow) {
        InstalledApp appInfo = (InstalledApp) packageInfos.get(selectedRow.getId());
        if (appInfo == null) {
            return;
        }
        String displayName = "(" + appInfo.packageName + ")\n\nChoose action for this app:";
        String disableLabel = appInfo.enabled ? "Disable" : "Enable";
        AlertDialog actionDialog = new AlertDialog.Builder(y())
                .setTitle(appInfo.label)
                .setMessage(displayName)
                .setPositiveButton(disableLabel.concat(" App"), new AppActionListener(this, appInfo, selectedRow, 0))
                .setNegativeButton("Clear Data", new AppActionListener(this, appInfo, selectedRow, 1))
                .setNeutralButton("Permissions", new ClickDispatcher(this, 4, appInfo))
                .create();
        actionDialog.show();
    }

    @Override
    public void R(GuidedAction row) {
        bindDetails(row);
    }

    /**
     * Registers appInfo under id before the row is built, so a lookup by the row's getId() finds
     * it, and a repeated id replaces the earlier app. System apps get a "# " title prefix and
     * disabled apps a red package name, e.g. a disabled system app labelled "Foo" shows as "#
     * Foo".
     */
    public final void addAppItem(ArrayList rows, long id, InstalledApp appInfo) {
        packageInfos.put(id, appInfo);
        String title = (appInfo.systemApp ? "# " : "") + appInfo.label;
        CharSequence subtitle;
        if (appInfo.enabled) {
            subtitle = appInfo.packageName;
        } else {
            SpannableString disabledName = new SpannableString(appInfo.packageName);
            disabledName.setSpan(new ForegroundColorSpan(Color.RED), 0, disabledName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            subtitle = disabledName;
        }
        // The row's intent names only the package, with no action or component.
        Intent launchIntent = new Intent().setPackage(appInfo.packageName);
        rows.add(new GuidedAction.Builder(appContext)
                .id(id)
                .title(title)
                .description(subtitle)
                .icon(appInfo.icon)
                .intent(launchIntent)
                .build());
    }

    /**
     * Sorts list in place, then numbers rows from 2001 upward in sorted order, so every call
     * reassigns ids and packageInfos entries follow the new order.
     */
    public final void sortAndShow(ArrayList list) {
        int sortStrategy = SortModeConverter.convert(sortMode);
        if (sortStrategy == 0) {
            list.sort(Comparator.comparing(new StringKeyFunction(2)));
        } else if (sortStrategy == 1) {
            list.sort(Comparator.comparingLong(new CacheSizeExtractor()).reversed()); // descending
        } else if (sortStrategy == 2) {
            list.sort(Comparator.comparing(new StringKeyFunction(3)));
        } else if (sortStrategy == 3) {
            list.sort(new ItemComparator(3));
        }
        ArrayList finalRows = new ArrayList();
        int idCounter = 2001;
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            InstalledApp app = (InstalledApp) iterator.next();
            addAppItem(finalRows, idCounter, app);
            idCounter++;
        }
        V(finalRows);
        // With rows present, an AppLoadTask in mode 0 is posted to the fragment's view and runs
        // later on the UI thread, and nothing is posted while getView() is null; an empty list
        // instead clears every detail field and shows no_results.
        if (!finalRows.isEmpty()) {
            View targetView = getView();
            if (targetView != null) {
                targetView.post(new AppLoadTask(this, finalRows, 0));
            }
        } else {
            iconView.setImageDrawable(null);
            titleView.setText(R.string.no_results);
            summaryView.setText("");
            cacheSizeView.setText("");
            dataSizeView.setText("");
            stateView.setText("");
            apkSizeView.setText("");
        }
    }

    /**
     * Title and summary always come from the row; a row without a cached app keeps its own icon,
     * or the wide placeholder when it has none, and blanks the size and state fields.
     */
    public final void bindDetails(GuidedAction row) {
        InstalledApp appInfo = (InstalledApp) packageInfos.get(row.getId());
        if (appInfo == null) {
            // Row without app details
            iconView.setImageDrawable(row.getIcon() != null ? row.getIcon() : ResourcesCompat.getDrawable(j(), R.drawable.placeholder_icon_wide, y().getTheme())
            );
            titleView.setText(row.getTitle());
            summaryView.setText(row.getDescription());
            cacheSizeView.setText("");
            dataSizeView.setText("");
            stateView.setText("");
            apkSizeView.setText("");
        } else {
            // Full details for InstalledApp
            iconView.setImageDrawable(appInfo.icon);
            titleView.setText(row.getTitle());
            summaryView.setText(row.getDescription());
            cacheSizeView.setText(formatSizeText("Cache size : ", appInfo.cacheSize));
            // APK size repeats formatSizeText's unit math but as a plain string, so unlike cache
            // and data size it is never red.
            TextView apkView = apkSizeView;
            StringBuilder sb = new StringBuilder("APK size : ");
            long sz = appInfo.apkSize;
            String fmt;
            if (sz < 1024) fmt = sz + " B";
            else {
                int exp = (int) (Math.log(sz) / Math.log(1024));
                fmt = String.format(Locale.US, "%.1f %sB", sz / Math.pow(1024, exp), "" + "KMGTPE".charAt(exp - 1));
            }
            apkView.setText(sb.append(fmt).toString());
            dataSizeView.setText(formatSizeText("Data size : ", appInfo.dataSize));
            CharSequence statusText;
            // Only the word "Disabled" gets the red span; the enabled case is a plain string.
            if (appInfo.enabled) {
                statusText = "App state : Enabled";
            } else {
                SpannableStringBuilder stateBuilder = new SpannableStringBuilder();
                stateBuilder.append("App state : ");
                SpannableString red = new SpannableString("Disabled");
                red.setSpan(new ForegroundColorSpan(Color.RED), 0, red.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stateBuilder.append(red);
                statusText = stateBuilder;
            }
            stateView.setText(statusText);
        }
    }

    /** The activity the dialogs of this screen are themed on. */
    public final Context requireHostContext() {
        return y();
    }

    /**
     * After the superclass call, appContext becomes the activity itself and the SystemHelper
     * instance is fetched again.
     */
    @Override
    public void s(FragmentActivity activity) {
        super.s(activity);
        appContext = activity;
        settingsHelper = SystemHelper.getInstance();
    }
}
