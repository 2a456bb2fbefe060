/*
 * Builds a settings list and acts on the row picked. L adds a header and vendor settings rows only
 * when the device reports the hardware feature it checks, with each of those rows except id 8
 * gated on its intent resolving. It then adds a developer section when development settings
 * resolve, and last a row that opens SettingsActivity. O branches on the row id: most ids launch a
 * fixed intent, id 4 falls back to the platform's application settings, and id 8 checks
 * WRITE_SECURE_SETTINGS before passing a new SettingsFragment to D. R writes the picked row into
 * titleView, descriptionView and iconView, which must be set first.
 */
package app.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.dramerix.tn.R;
import com.dramerix.tn.ui.SettingsActivity;

import app.ui.ClickDispatcher;
import app.ui.DialogCloser;

import androidx.core.app.NotificationManagerCompat;

import androidx.leanback.widget.GuidanceStylist;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

public final class DeviceSettingsFragment extends androidx.leanback.app.b_2 {
    public TextView titleView;
    public TextView descriptionView;
    public ImageView iconView;
    public View rootView;
    /**
     * Assigned in s and then overwritten with the application context at the start of L; addHeader
     * builds with it and launchIntent's toast uses it.
     */
    public Context context;


    public static final Intent networkSettingsIntent =
            new Intent(Intent.ACTION_MAIN)
                    .setComponent(
                            new ComponentName(
                                    "com.amazon.tv.settings.v2",
                                    "com.amazon.tv.settings.v2.tv.network.NetworkActivity"));
    public static final Intent adeHomeIntent = new Intent(Intent.ACTION_MAIN)
            .setComponent(new ComponentName("com.amazon.venezia", "com.amazon.venezia.ade.ADEHomeActivity"));
    public static final Intent displayMirroringIntent = new Intent(Intent.ACTION_MAIN)
            .setComponent(new ComponentName("com.amazon.cast.sink", "com.amazon.cast.sink.DisplayMirroringSinkActivity"));
    public static final Intent deviceSettingsIntent = new Intent(Intent.ACTION_MAIN)
            .setComponent(new ComponentName("com.amazon.tv.settings.v2", "com.amazon.tv.settings.v2.tv.device.DeviceActivity"));
    public static final Intent applicationsIntent = new Intent("com.amazon.device.settings.action.APPLICATIONS")
            .setComponent(new ComponentName("com.amazon.tv.settings.v2", "com.amazon.tv.settings.v2.tv.applications.ApplicationsActivity"))
            .putExtra("parent_screen_name", "SettingsHomeScreen")
            .putExtra("parental_control_validated", true);
    /**
     * Platform settings intents with no component; they widen the Apps row check and are the
     * fallback targets in O for id 4.
     */
    public static final Intent manageAllAppsIntent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
    public static final Intent manageAppsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
    public static final Intent developmentSettingsIntent =
            new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
    public static final Intent oobeSettingsIntent = new Intent(Intent.ACTION_MAIN)
            .setComponent(new ComponentName("com.amazon.tv.devicecontrolsettings",
                    "com.amazon.tv.devicecontrolsettings.screens.main_menu.OzOobeSettingsActivity"));
    public static final Intent controllersIntent = new Intent(Intent.ACTION_MAIN)
            .setComponent(new ComponentName("com.amazon.tv.settings.v2",
                    "com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.ControllersAndBluetoothActivity"));


    @Override
    public final void L(ArrayList actions) {
        // Replaces the context from s with the application context before addHeader reads it.
        context = y().getApplicationContext();
        // Every row up to the developer section depends on this hardware feature. Without it, the
        // list holds only the developer rows, if any, and the last row.
        if (y().getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            addHeader(actions, resolveString(R.string.tn_firetv_settings));

            if (isActivityAvailable(networkSettingsIntent)) {
                addRow(actions, 0L, resolveString(R.string.tn_settings_network_title), context.getString(R.string.tn_settings_network_desc), loadIcon(R.drawable.ad_icon_wifi));
            }

            if (isActivityAvailable(adeHomeIntent)) {
                addRow(actions, 7L, resolveString(R.string.tn_settings_venezia_title), resolveString(R.string.tn_settings_venezia_desc), loadIcon(R.drawable.ad_icon_amazon));
            }

            // Added without a resolve check, because its click goes through ensureSecurePermission
            // to a fragment of this app rather than to an outside activity.
            addRow(actions, 8L, resolveString(R.string.tn_settings_desktop2_title), resolveString(R.string.tn_settings_desktop2_desc), loadIcon(R.drawable.ad_icon_desktoph_mirroring));

            // Shown when any of the three application intents resolves; O still tries
            // applicationsIntent first and uses the others only after that launch throws.
            if (isActivityAvailable(manageAllAppsIntent) || isActivityAvailable(manageAppsIntent) || isActivityAvailable(applicationsIntent)) {
                addRow(actions, 4L, resolveString(R.string.tn_settings_apps_title), resolveString(R.string.tn_settings_apps_desc), loadIcon(R.drawable.ad_icon_apps));
            }

            if (isActivityAvailable(displayMirroringIntent)) {
                addRow(actions, 2L, resolveString(R.string.tn_settings_desktop_title), resolveString(R.string.tn_settings_desktop_desc), loadIcon(R.drawable.ad_icon_desktop_mirroring));
            }

            if (isActivityAvailable(controllersIntent)) {
                addRow(actions, 1L, resolveString(R.string.tn_settings_controllers_title), resolveString(R.string.tn_settings_controllers_desc), loadIcon(R.drawable.ic_controllers_and_bluetooth_selector));
            }

            if (isActivityAvailable(oobeSettingsIntent)) {
                addRow(actions, 6L, resolveString(R.string.tn_settings_oobe_title), resolveString(R.string.tn_settings_oobe_desc), loadIcon(R.drawable.ad_icon_fireos));
            }

            if (isActivityAvailable(deviceSettingsIntent)) {
                addRow(actions, 3L, resolveString(R.string.tn_settings_device_title), resolveString(R.string.tn_settings_device_desc), loadIcon(R.drawable.ad_icon_device));
            }
        }
        // Outside the feature check, so this section can appear on any device where development
        // settings resolve.
        if (isActivityAvailable(developmentSettingsIntent)) {
            addHeader(actions, resolveString(R.string.tn_spc_tn_package_desc));

            addRow(actions, 5L, resolveString(R.string.spc_dev_option_label),
                    resolveString(R.string.spc_dev_option_desc), loadIcon(R.drawable.ad_icon_dev_settings));
        }

        // Added on every device as the final row, id 9, which O maps to SettingsActivity.
        addRow(actions, 9L, resolveString(2131755070), "Open LM's Main Page", loadIcon(R.drawable.ad_icon_lm));

    }

    // Add Header to Action List
    public final void addHeader(ArrayList actions, String desc) {
        // The spans below are set after uppercasing and use desc.length(), because toUpperCase can
        // change the length, e.g. ß becomes SS. Each header is info-only and cannot take focus.
        desc = desc.toUpperCase();

        SpannableString headerText = new SpannableString(desc);
        headerText.setSpan(new StyleSpan(Typeface.BOLD), 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        headerText.setSpan(new ForegroundColorSpan(0xFF03A9F4), 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        headerText.setSpan(new RelativeSizeSpan(1.1f), 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actions.add(new GuidedAction.Builder(context)
                .description(headerText)
                .infoOnly(true)
                .focusable(false)
                .build());
    }


    /**
     * Builds one row with the given id, title, description and icon. Everything else keeps the
     * builder's defaults, and O reads the id back.
     */
    public static void addRow(ArrayList actions, long id, String title, String desc, Drawable icon) {
        // The builder gets a null context; being static, this method reads no fragment state.
        actions.add(new GuidedAction.Builder(null)
                .id(id)
                .title(title)
                .description(desc)
                .icon(icon)
                .build());
    }

    @Override
    public final View M(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the background drawable is set only when
        // inflation returned a view.
        View view = inflater.inflate(R.layout.fire_settings_fragment_layout, container, false);
        if (view != null) {
            view.setBackground(loadIcon(R.drawable.lbcd_1080));
        }
        return view;
    }

    @Override
    public final GuidanceStylist N() {
        return new PageGuidanceStylist(this, 7);
    }

    @Override
    public final void O(GuidedAction action) {
        long id = action.getId();
        if (id == 0) {
            launchIntent(networkSettingsIntent);
        } else if (id == 7) {
            launchIntent(adeHomeIntent);
        } else if (id == 2) {
            launchIntent(displayMirroringIntent);
        } else if (id == 3) {
            launchIntent(deviceSettingsIntent);
        } else if (id == 4) {
            try {
                // This is the shared static instance, so the flags stay on applicationsIntent
                // after the first click. If C throws, the catch picks manageAppsIntent above SDK
                // 25 and manageAllAppsIntent on 25 or lower, each through launchIntent with its
                // own toast on failure.
                Intent intent = applicationsIntent;
                intent.addFlags(805339136);
                C(intent);
            } catch (Exception ex) {
                // fall back to the standard Android application settings
                if (Build.VERSION.SDK_INT > 25)
                    launchIntent(manageAppsIntent);
                else
                    launchIntent(manageAllAppsIntent);
            }
        } else if (id == 5) {
            launchIntent(developmentSettingsIntent);
        } else if (id == 8) {
            // needs the secure settings permission before it is shown
            SettingsFragment settingsFragment = new SettingsFragment();
            // The new fragment gets z()'s result as its context before the permission check
            // decides whether it is shown.
            settingsFragment.context = z();
            ensureSecurePermission(settingsFragment);
        } else if (id == 6) {
            launchIntent(oobeSettingsIntent);
        } else if (id == 1) {
            launchIntent(controllersIntent);
        } else if (id == 9){
            // An explicit intent for this app's SettingsActivity, built on each click, so the
            // flags launchIntent adds do not accumulate on a shared object.
            launchIntent(new Intent(y(), SettingsActivity.class));
        }
    }


    @Override
    public final void R(GuidedAction items) {
        titleView.setText(items.getTitle());
        descriptionView.setText(items.getDescription());
        iconView.setImageDrawable(items.getIcon());
    }

    public final void ensureSecurePermission(SettingsFragment settingsFragment) {
        int permissionGranted;
        if (context == null) {
            // without a context the check is skipped
            permissionGranted = PackageManager.PERMISSION_GRANTED;
        } else {
            permissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_SECURE_SETTINGS) ? NotificationManagerCompat.from(context).areNotificationsEnabled() ? 0 : -1 : context.checkPermission(Manifest.permission.WRITE_SECURE_SETTINGS, Process.myPid(), Process.myUid());
        }
        // checkPermission is asked for this process's own pid and uid. Any result other than
        // PERMISSION_GRANTED (0) shows the dialog and returns, so in this method only a granted
        // check or a null context reaches D.
        if (permissionGranted != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(y());
            builder2.setTitle("Permissions Needed");
            builder2.setMessage("Permission is needed to Modify System Settings\nEnter the following command in an ADB Shell and press \"RECHECK\"\n\nadb shell pm grant com.dramerix.tn android.permission.WRITE_SECURE_SETTINGS");
            builder2.setPositiveButton("Recheck", new ClickDispatcher(this, 5, settingsFragment));
            builder2.setNegativeButton("Cancel", new DialogCloser(4));
            builder2.show();
            return;
        }
        androidx.leanback.app.b_2.D(i(), settingsFragment);
    }

    public final Drawable loadIcon(int drawableId) {
        Resources resources = j();
        return ResourcesCompat.getDrawable(resources, drawableId, null);
    }

    /**
     * Reads from z()'s resources, unlike loadIcon, which uses j(); both throw
     * Resources.NotFoundException on an unknown id.
     */
    public final String resolveString(int resId) {
        return z().getResources().getString(resId);
    }

    /**
     * True when the intent resolves to an activity; for the intents with no component, this means
     * some installed activity handles the action.
     */
    public final boolean isActivityAvailable(Intent intent) {
        PackageManager packageManager = y().getPackageManager();
        return intent.resolveActivityInfo(packageManager, 0) != null;
    }

    public final void launchIntent(Intent intent) {
        // Flags are ORed onto the intent passed in, so shared static intents keep them; repeated
        // calls add the same bits and change nothing further. Unlike the home shortcuts there is
        // no fallback: any exception only shows the error-string toast.
        try {
            intent.addFlags(805339136);
            C(intent);

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(context, j().getString(R.string.tn_err_act_run), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void s(FragmentActivity context) {
        this.context = context;
        super.s(context);
    }

    @Override
    public final void u() {
        // The collapse runs only when the stylist and its grid view both exist, so it is skipped
        // when no grid view is present.
        GuidedActionsStylist stylist = getGuidedActionsStylist();

        if (stylist != null && stylist.getActionsGridView() != null) {
            stylist.collapseAction(true);
        }
        C = true;
    }
}
