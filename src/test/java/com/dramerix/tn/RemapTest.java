/*
 * Robolectric tests for remote-button remapping and for the "Remote & System Buttons" settings
 * page. A button press reaches VeneziaActivity as a VIEW intent with a referrer. A press from
 * another app is forwarded to the store package. A press from "android" is looked up by a button
 * id: it launches the mapped app or asks for a mapping, and on a second press it opens the
 * remapper in a way chosen by the overlay app-op mode. Mappings live in BaseClass.preferences
 * under that id with "_package", "_class" and "_last_tap" suffixes. boxCommands() reads the shell
 * log for HudTest and AppsTest too.
 */
package com.dramerix.tn;

import static com.dramerix.tn.HomeTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import com.dramerix.tn.remap.AMZHudMapper;
import com.dramerix.tn.remap.AppPickerActivity;
import com.dramerix.tn.remap.RemapDialogActivity;
import com.dramerix.tn.remap.VeneziaActivity;
import com.dramerix.tn.ui.SettingsActivity;

import app.settings.AmbientFragment;
import app.settings.CustomAppsFragment;
import app.settings.RemapSettingsFragment;
import app.ui.LauncherState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemapTest {
    static final Uri BUTTON = Uri.parse("amzn://apps/android?p=com.example.tv");
    /**
     * The id is the String hash of "p|" followed by the link's p value, written as decimal text.
     * The "uniqueId" extras and preference keys below use this exact string.
     */
    static final String BUTTON_ID = String.valueOf("p|com.example.tv".hashCode());
    private Application app;

    @Before
    public void reset() throws Exception {
        LauncherState.instance = null;
        // pendingTask is static on VeneziaActivity, so clearing it stops a task left by an earlier
        // test from carrying into this one.
        VeneziaActivity.pendingTask = null;
        app = RuntimeEnvironment.getApplication();
        Files.deleteIfExists(new File("target/box-commands.log").toPath());
    }

    private Intent nextStarted() {
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    private static void press(Uri button, String referrer) {
        Intent intent = new Intent(Intent.ACTION_VIEW, button).putExtra(Intent.EXTRA_REFERRER, Uri.parse(referrer));
        Robolectric.buildActivity(VeneziaActivity.class, intent).setup();
    }

    /**
     * Returns "" when no command has run, since reset() deletes the file. Otherwise it returns the
     * whole log, one command per line.
     */
    static String boxCommands() throws Exception {
        File log = new File("target/box-commands.log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
    }

    /**
     * Sets the SYSTEM_ALERT_WINDOW app-op for this app's own uid and package, which decides the
     * path a double press takes.
     */
    private void overlayMode(int mode) {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        Shadows.shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    @Test
    public void pressFromAnotherAppIsForwardedToTheStore() {
        // The amzns scheme becomes amzn, and the intent is aimed at the com.amazon.venezia package
        // with the rest of the link kept.
        press(Uri.parse("amzns://apps/android?asin=B01"), "android-app://com.example.other");
        Intent forwarded = nextStarted();
        assertEquals("com.amazon.venezia", forwarded.getPackage());
        assertEquals("amzn://apps/android?asin=B01", forwarded.getData().toString());
    }

    @Test
    public void mappedButtonLaunchesItsAppAndUnmappedOneAsksToMap() {
        // With nothing stored under the id, the press opens RemapDialogActivity carrying the id as
        // "uniqueId".
        press(BUTTON, "android-app://android");
        Intent ask = nextStarted();
        assertEquals(RemapDialogActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(BUTTON_ID, ask.getStringExtra("uniqueId"));

        // A _last_tap of 0 puts the previous tap far in the past, so this press counts as a single
        // press. A package that is not installed gives a toast.
        BaseClass.preferences.edit().putString(BUTTON_ID + "_package", "com.example.gone").putLong(BUTTON_ID + "_last_tap", 0).commit();
        press(BUTTON, "android-app://android");
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());

        ComponentName tv = TestApps.install("com.example.tv/.Home", "TV Home", true);
        // The stored _class is not an activity of the package, yet the launch still reaches its
        // installed TV Home activity.
        BaseClass.preferences.edit().putString(BUTTON_ID + "_package", "com.example.tv").putString(BUTTON_ID + "_class", "com.example.tv.Renamed")
                .putLong(BUTTON_ID + "_last_tap", 0).commit();
        press(BUTTON, "android-app://android");
        assertEquals(tv, nextStarted().getComponent());
    }

    @Test
    public void doublePressWithOverlayAllowedShowsTheRemapDialog() {
        overlayMode(AppOpsManager.MODE_ALLOWED);
        // The first press on the unmapped button queues the dialog activity, which is drained. The
        // second press is the double press.
        press(BUTTON, "android-app://android");
        nextStarted();
        press(BUTTON, "android-app://android");
        // With overlays allowed, a toast appears and an AlertDialog titled "Button Remap" is shown
        // in place. Its positive button opens AppPickerActivity with the id and dismisses the
        // dialog.
        assertTrue(ShadowToast.showedToast("Opening Remapper..."));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Button Remap", Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent picker = nextStarted();
        assertEquals(AppPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(BUTTON_ID, picker.getStringExtra("uniqueId"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void doublePressOpensRemapDialogActivityOrOverlaySettingsByOverlayMode() {
        // With the mode ignored, nothing starts right away. After 2 s of looper time,
        // RemapDialogActivity starts instead.
        overlayMode(AppOpsManager.MODE_IGNORED);
        press(BUTTON, "android-app://android");
        nextStarted();
        press(BUTTON, "android-app://android");
        assertNull(nextStarted());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(RemapDialogActivity.class.getName(), nextStarted().getComponent().getClassName());

        // In errored mode, writing _last_tap as now makes a single press count as the double
        // press, and it opens the overlay permission settings.
        overlayMode(AppOpsManager.MODE_ERRORED);
        BaseClass.preferences.edit().putLong(BUTTON_ID + "_last_tap", System.currentTimeMillis()).commit();
        press(BUTTON, "android-app://android");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());
    }

    @Test
    public void remapDialogYesOpensPickerAndNoCancels() {
        Intent intent = new Intent(app, RemapDialogActivity.class).putExtra("uniqueId", BUTTON_ID);
        RemapDialogActivity yes = Robolectric.buildActivity(RemapDialogActivity.class, intent).setup().get();
        // Positive finishes the activity and starts the picker with the id. Negative shows a toast
        // and finishes.
        yes.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(yes.isFinishing());
        assertEquals(BUTTON_ID, nextStarted().getStringExtra("uniqueId"));

        RemapDialogActivity no = Robolectric.buildActivity(RemapDialogActivity.class, intent).setup().get();
        no.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Remap cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(no.isFinishing());

        // Without the "uniqueId" extra the dialog activity finishes at once.
        assertTrue(Robolectric.buildActivity(RemapDialogActivity.class).setup().get().isFinishing());
    }

    @Test
    public void pickedAppIsWhatTheButtonLaunches() {
        ComponentName tv = TestApps.install("com.example.tv/.Home", "TV Home", true);
        Intent intent = new Intent(app, AppPickerActivity.class).putExtra("uniqueId", BUTTON_ID);
        // The title is a custom TextView in the action bar; a missing custom view makes this
        // comparison fail.
        AppPickerActivity picker = Robolectric.buildActivity(AppPickerActivity.class, intent).setup().get();
        assertEquals("Select app to map to this button", picker.getSupportActionBar().getCustomView() == null ? null
                : ((android.widget.TextView) picker.getSupportActionBar().getCustomView()).getText().toString());
        // The list is the first child of the content view. The loop keeps the last position whose
        // entry is TV Home, or -1 if there is none.
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (tv.equals(((app.model.ActivityEntry) list.getAdapter().getItem(i)).getComponentName())) {
                position = i;
            }
        }
        // Clicking the row saves the mapping, shows a toast and finishes the picker.
        Shadows.shadowOf(list).performItemClick(position);
        assertEquals("Mapped to TV Home", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());

        AppPickerActivity again = Robolectric.buildActivity(AppPickerActivity.class, intent).setup().get();
        ListView againList = (ListView) ((android.view.ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        // After the looper runs, a picker reopened for the same id preselects the mapped app at
        // the same position.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position, againList.getSelectedItemPosition());

        // A single press on the button now launches the picked app.
        press(BUTTON, "android-app://android");
        assertEquals(tv, nextStarted().getComponent());

        // Without the "uniqueId" extra the picker finishes at once.
        assertTrue(Robolectric.buildActivity(AppPickerActivity.class).setup().get().isFinishing());
    }

    /**
     * The buttons page is pushed by a fragment transaction, so pending transactions and
     * main-looper work must run before the current guided step is that page.
     */
    static GuidedStepSupportFragment buttonsPage(SettingsActivity activity) {
        GuidedStepSupportFragment main = HomeTest.page(activity);
        main.onGuidedActionClicked(row(main, "Remote & System Buttons"));
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    @Test
    public void buttonsPageTogglesComponentsAndDoubleTap() {
        ComponentName tv = TestApps.install("com.example.tv/.Home", "TV Home", true);
        GuidedStepSupportFragment page = buttonsPage(Robolectric.setupActivity(SettingsActivity.class));
        assertEquals(RemapSettingsFragment.class, page.getClass());

        // Row titles carry their current state, so after a click a row is looked up again under
        // its new title. The proxy rows disable VeneziaActivity and AMZHudMapper, and after the
        // factory-reset click FactoryResetHelper is enabled.
        page.onGuidedActionClicked(row(page, "Venezia Deeplink Proxy : On"));
        assertFalse(SystemHelper.isComponentEnabled(VeneziaActivity.class));
        assertNotNull(row(page, "Venezia Deeplink Proxy : Off"));
        page.onGuidedActionClicked(row(page, "Long Home Press : On"));
        assertFalse(SystemHelper.isComponentEnabled(AMZHudMapper.class));
        page.onGuidedActionClicked(row(page, "Factory Reset : Enabled"));
        assertTrue(SystemHelper.isComponentEnabled(com.dramerix.tn.ui.FactoryResetHelper.class));

        // "Selected App" stays disabled until "Home Double Tap" is turned on, which also stores
        // LM_DOUBLE_TAP_HANDLER_STATE as true.
        GuidedAction selected = row(page, "Selected App : ");
        assertFalse(selected.isEnabled());
        page.onGuidedActionClicked(row(page, "Home Double Tap : Off"));
        assertTrue(BaseClass.preferences.getBoolean("LM_DOUBLE_TAP_HANDLER_STATE", false));
        assertTrue(selected.isEnabled());
        // Choosing TV Home stores its flattened component, shows a toast and sets the row
        // description to its label.
        for (GuidedAction choice : selected.getSubActions()) {
            if ("TV Home".contentEquals(choice.getTitle())) {
                page.onSubGuidedActionClicked(choice);
            }
        }
        assertEquals("TV Home is now the Selected App", ShadowToast.getTextOfLatestToast());
        assertEquals(tv.flattenToString(), BaseClass.preferences.getString("LM_DOUBLE_TAP_HANDLER_APP", null));
        assertEquals("TV Home", selected.getDescription().toString());
    }

    @Test
    public void buttonsPageRowsNeedThePermissionThenRebootAndOpenPages() throws Exception {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        GuidedStepSupportFragment page = buttonsPage(activity);
        // Without WRITE_SECURE_SETTINGS, Soft Reboot opens a "Permissions Needed" dialog instead
        // of acting.
        page.onGuidedActionClicked(row(page, "Soft Reboot"));
        assertEquals("Permissions Needed", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Shadows.shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        // With the permission, the ADB row writes 1 to Settings.Global "adb_enabled" and is
        // retitled "On".
        page.onGuidedActionClicked(row(page, "ADB Debugging : Off"));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "adb_enabled", 0));
        assertNotNull(row(page, "ADB Debugging : On"));

        // Hard Reboot asks first; confirming logs "svc power reboot" to the shell log.
        page.onGuidedActionClicked(row(page, "Hard Reboot"));
        AlertDialog reboot = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hard Reboot", Shadows.shadowOf(reboot).getTitle().toString());
        reboot.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(boxCommands().contains("svc power reboot"));

        // The Keyboard row opens AmbientFragment as the next guided step.
        page.onGuidedActionClicked(row(page, "Keyboard"));
        activity.getSupportFragmentManager().executePendingTransactions();
        GuidedStepSupportFragment keyboard = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        assertEquals(AmbientFragment.class, keyboard.getClass());
    }

    @Test
    public void companionAppSetupGrantsThroughTheShellThenOpensIt() throws Exception {
        Shadows.shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        ComponentName companion = TestApps.install("com.dramerix.lms/.Main", "LM Companion", true);
        // Reinstalls the companion so it requests WRITE_SECURE_SETTINGS with flags 0. That means
        // the permission is requested but lacks the REQUESTED_PERMISSION_GRANTED bit.
        PackageInfo info = app.getPackageManager().getPackageInfo("com.dramerix.lms", android.content.pm.PackageManager.GET_ACTIVITIES);
        info.requestedPermissions = new String[] {"android.permission.WRITE_SECURE_SETTINGS"};
        info.requestedPermissionsFlags = new int[] {0};
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.dramerix.lms");
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = info.activities[0];
        // Registers the package's first activity for a MAIN/LAUNCHER query aimed at the package,
        // so a launch intent for it resolves.
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, resolve);

        GuidedStepSupportFragment page = buttonsPage(Robolectric.setupActivity(SettingsActivity.class));
        // The row is labelled with the app's label. Clicking it shows a toast and logs a pm grant.
        // After a second of looper time the companion starts; the nextStarted before that drains a
        // start queued earlier.
        page.onGuidedActionClicked(row(page, "Setup \"LM Companion\""));
        assertEquals("Setting Up \"LM Companion\"", ShadowToast.getTextOfLatestToast());
        assertTrue(boxCommands().contains("pm grant com.dramerix.lms android.permission.WRITE_SECURE_SETTINGS"));
        nextStarted();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(companion, nextStarted().getComponent());
    }

    @Test
    public void customActivityIsSavedOfferedOpenedAndRemoved() {
        Shadows.shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        ComponentName main = TestApps.install("com.example.tv/.Home", "TV Home", true);
        ComponentName extra = TestApps.install("com.example.tv/.Guide", "TV Guide", false);
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        GuidedStepSupportFragment buttons = buttonsPage(activity);
        buttons.onGuidedActionClicked(row(buttons, "Custom Apps"));
        activity.getSupportFragmentManager().executePendingTransactions();
        CustomAppsFragment page = (CustomAppsFragment) GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());

        // The loop variable app hides the test's app field only inside this loop; later lines use
        // the field again.
        for (GuidedAction app : row(page, "Add Custom Activity").getSubActions()) {
            if ("TV Home".contentEquals(app.getTitle())) {
                page.onSubGuidedActionClicked(app);
            }
        }
        // The dialog lists activity class names of the chosen package, and its first item is the
        // Guide activity.
        AlertDialog activities = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(extra.getClassName(), activities.getListView().getAdapter().getItem(0));
        // Picking saves the class name as key and the package as value in "CL_SW_APPS". A row then
        // appears with the activity's label as title and the class name as description.
        Shadows.shadowOf(activities).clickOnItem(0);
        SharedPreferences saved = app.getSharedPreferences("CL_SW_APPS", Context.MODE_PRIVATE);
        assertEquals("com.example.tv", saved.getString(extra.getClassName(), null));
        GuidedAction savedRow = row(page, "TV Guide");
        assertEquals(extra.getClassName(), savedRow.getDescription().toString());
        boolean offered = false;
        // The saved activity is now among the entries SystemHelper.getLauncherApps offers.
        for (Object entry : SystemHelper.getLauncherApps(app)) {
            offered |= extra.equals(((app.model.ActivityEntry) entry).getComponentName());
        }
        assertTrue(offered);

        // In the row dialog, positive starts the saved activity. Negative removes the saved entry
        // and its row, leaving one action on the page.
        page.onGuidedActionClicked(savedRow);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(extra, nextStarted().getComponent());
        page.onGuidedActionClicked(row(page, "TV Guide"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(saved.getString(extra.getClassName(), null));
        assertEquals(1, page.getActions().size());
        assertNotNull(main);
    }
}
