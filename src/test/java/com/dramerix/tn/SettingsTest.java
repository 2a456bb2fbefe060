/*
 * Robolectric tests drive the launcher's settings screens end to end: SettingsHelper's routing of
 * system settings intents, the SettingsActivity permission nodes that answer their caller through
 * a result extra, the guided device pages and the overscan editor. Each test opens an activity
 * through Robolectric, finds a dialog through ShadowAlertDialog, presses a button and idles the
 * main looper. It then checks Settings values, toasts, started intents or the shell commands that
 * RemapTest.boxCommands() reports. Nodes prompt for WRITE_SECURE_SETTINGS until the shadow
 * application holds it, so most tests grant it first. HomeTest helpers find the current guided
 * page and its rows by title.
 */
package com.dramerix.tn;

import static com.dramerix.tn.HomeTest.row;
import static com.dramerix.tn.HomeTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import com.dramerix.tn.overscan.OverscanActivity;
import com.dramerix.tn.ui.SettingsActivity;
import com.dramerix.tn.ui.SettingsHelper;

import app.settings.AccessibilityServicesFragment;
import app.settings.DeviceSettingsFragment;
import app.settings.SettingsFragment;
import app.ui.LauncherState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Until the shadow application holds this permission, nodes and the Display & Audio row show
     * the 'Permissions Needed' prompt instead of acting.
     */
    private static final String SECURE = "android.permission.WRITE_SECURE_SETTINGS";
    private Application app;

    @Before
    public void reset() throws Exception {
        // Clearing the static LauncherState and the box-commands log at the start of each test
        // keeps an earlier test's state out of the exact-match checks below.
        LauncherState.instance = null;
        app = RuntimeEnvironment.getApplication();
        java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get("target/box-commands.log"));
    }

    /**
     * Takes the oldest intent the application started that has not been read yet, or null when
     * none is left.
     */
    private Intent nextStarted() {
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs SettingsHelper through create, start and resume with the given intent, so the routing
     * decision shows up as the intent it starts.
     */
    private Intent route(Intent intent) {
        Robolectric.buildActivity(SettingsHelper.class, intent).setup();
        return nextStarted();
    }

    /**
     * Idling the main looper after the click runs whatever the button's listener posted, so
     * results, finishes and toasts are visible to the next assertion.
     */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the node named by navigate_node with the target package under the node's own extra
     * key; pages that need no target get an unused key or a null package.
     */
    private SettingsActivity node(String node, String key, String pkg) {
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("navigate_node", node).putExtra(key, pkg)).setup().get();
    }

    /**
     * A permission node must finish and report through the permission_status extra of its result
     * intent, which the tests expect to be granted or denied.
     */
    private static String answer(Activity activity) {
        assertTrue(activity.isFinishing());
        return Shadows.shadowOf(activity).getResultIntent().getStringExtra("permission_status");
    }

    @Test
    public void settingsIntentsReachTheirNodesWithTheTargetPackage() {
        // A package: URI on the accessibility action becomes accessibility_package on the
        // l_accessibility node.
        Intent accessibility = route(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS, Uri.parse("package:com.example.a")));
        assertEquals("l_accessibility", accessibility.getStringExtra("navigate_node"));
        assertEquals("com.example.a", accessibility.getStringExtra("accessibility_package"));
        // With no data URI, the overlay target is taken from EXTRA_REFERRER, an android-app URI
        // whose host is the package.
        Intent overlay = route(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.example.b")));
        assertEquals("com.example.b", overlay.getStringExtra("overlay_package"));
        // The WiFi panel action is rewritten to the full WiFi settings action.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, route(new Intent("android.settings.panel.action.WIFI")).getAction());
        // Home settings opens SettingsActivity itself without any navigate_node extra.
        Intent home = route(new Intent(Settings.ACTION_HOME_SETTINGS));
        assertEquals(SettingsActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(null, home.getStringExtra("navigate_node"));
        // An unknown action is first forwarded to an external launcher package.
        assertEquals("com.amazon.tv.launcher", route(new Intent("other")).getComponent().getPackageName());
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, and the helper then opens its own l_settings node instead.
        Shadows.shadowOf(app).checkActivities(true);
        assertEquals("l_settings", route(new Intent("other")).getStringExtra("navigate_node"));
    }

    @Test
    public void permissionNodesAskForTheirOwnPermissionFirst() {
        // Without WRITE_SECURE_SETTINGS, the node shows the permission prompt before looking at
        // its target.
        node("l_usage_access", "usage_access_package", "com.example.a");
        assertEquals("Permissions Needed", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Shadows.shadowOf(app).grantPermissions(SECURE);
        // With the permission held, an empty target package is rejected with a toast.
        node("l_manage_write_settings", "write_settings_package", "");
        assertEquals("No target package specified.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writeSecureSettingsIsGrantedThroughTheShell() throws Exception {
        Shadows.shadowOf(app).grantPermissions(SECURE);
        SettingsActivity grant = node("l_manage_write_secure_settings", "write_secure_settings_package", "com.example.a");
        // Accepting the dialog runs a single pm grant for the target package and answers granted
        // with RESULT_OK.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("pm grant com.example.a android.permission.WRITE_SECURE_SETTINGS\n", RemapTest.boxCommands());
        assertEquals("granted", answer(grant));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(grant).getResultCode());

        // A second node for the same package answers denied when the negative button dismisses its
        // dialog.
        SettingsActivity cancel = node("l_manage_write_secure_settings", "write_secure_settings_package", "com.example.a");
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("denied", answer(cancel));
    }

    @Test
    public void appOpPermissionsAreAllowedThroughTheShellOrDeniedOnBack() throws Exception {
        Shadows.shadowOf(app).grantPermissions(SECURE);
        // Overlay access is given by setting the SYSTEM_ALERT_WINDOW app op to allow through the
        // shell, not by pm grant.
        SettingsActivity overlay = node("l_system_overlay", "overlay_package", "com.example.a");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Overlay Permission Required", Shadows.shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("appops set com.example.a SYSTEM_ALERT_WINDOW allow\n", RemapTest.boxCommands());
        assertEquals("granted", answer(overlay));

        SettingsActivity usage = node("l_usage_access", "usage_access_package", "com.example.a");
        // Cancelling the dialog, as the back key does, still answers the caller, with denied.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("denied", answer(usage));
    }

    @Test
    public void notificationListenerIsAddedOnceAndMissingOneIsReported() {
        Shadows.shadowOf(app).grantPermissions(SECURE);
        node("l_notification_listener", "notification_listener_package", "com.example.n");
        // The package declares no listener service yet, so there is nothing to enable and the node
        // only toasts.
        assertEquals("No notification listener found for com.example.n", ShadowToast.getTextOfLatestToast());

        // Declares com.example.n's listener and seeds another app's entry, to show the new
        // component is appended after a colon rather than replacing the list.
        TestApps.service("notification", "com.example.n/com.example.n.Listener", "Listener");
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "com.example.o/com.example.o.L");
        SettingsActivity grant = node("l_notification_listener", "notification_listener_package", "com.example.n");
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("com.example.o/com.example.o.L:com.example.n/com.example.n.Listener",
                Settings.Secure.getString(app.getContentResolver(), "enabled_notification_listeners"));
        assertEquals("granted", answer(grant));

        // On the third visit the component is already in the list, so the node toasts instead of
        // adding a duplicate.
        node("l_notification_listener", "notification_listener_package", "com.example.n");
        assertEquals("Notification access already granted for com.example.n", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backReturnsToThePreviousPageThenClosesAndLeavingCloses() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        // Moving on to the buttons page gives the activity a previous page to return to.
        RemapTest.buttonsPage(activity);
        // The first back pops to the earlier guided page; pending transactions must run before
        // checking that it is added again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(HomeTest.page(activity).isAdded());
        // With no page left to pop, a second back finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());

        // userLeaving fires onUserLeaveHint, and the activity finishes rather than staying behind.
        SettingsActivity left = Robolectric.buildActivity(SettingsActivity.class).setup().userLeaving().get();
        assertTrue(left.isFinishing());
    }

    @Test
    public void accessibilityRowsFlipServicesAndATargetPackageGetsItsDialog() {
        Shadows.shadowOf(app).grantPermissions(SECURE);
        // Declares one accessibility service; without an accessibility_package extra the node
        // opens the service list rather than a dialog.
        TestApps.service("accessibility", "com.example.r/com.example.r.Reader", "Reader");
        SettingsActivity activity = node("l_accessibility", "unused", null);
        GuidedStepSupportFragment page = HomeTest.page(activity);
        assertEquals(AccessibilityServicesFragment.class, page.getClass());
        GuidedAction reader = row(page, "Reader");
        assertFalse(reader.isChecked());
        // Clicking the unchecked row enables the service: it is written to
        // ENABLED_ACCESSIBILITY_SERVICES and ACCESSIBILITY_ENABLED becomes 1.
        page.onGuidedActionClicked(reader);
        assertTrue(reader.isChecked());
        assertEquals("com.example.r/com.example.r.Reader", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
        assertEquals("1", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED));

        // With an already enabled service's package as target, the node offers to disable it;
        // accepting empties the enabled list and finishes the activity.
        SettingsActivity target = node("l_accessibility", "accessibility_package", "com.example.r");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disable Accessibility Service", Shadows.shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
        assertTrue(target.isFinishing());
    }

    /**
     * Opens the Display & Audio row from the device settings page and returns the guided page that
     * replaced it; the caller must hold the permission, or a prompt opens instead.
     */
    private SettingsFragment displayAndAudio(SettingsActivity activity) {
        GuidedStepSupportFragment settings = HomeTest.page(activity);
        assertEquals(DeviceSettingsFragment.class, settings.getClass());
        settings.onGuidedActionClicked(row(settings, "Display & Audio"));
        activity.getSupportFragmentManager().executePendingTransactions();
        return (SettingsFragment) GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    @Test
    public void settingsPageOpensDisplayAndAudioBehindThePermissionAndTheMainPage() {
        // The system feature flag makes the settings page list Display & Audio; the leading null
        // is a row without a title.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        SettingsActivity activity = node("l_settings", "unused", null);
        GuidedStepSupportFragment settings = HomeTest.page(activity);
        assertEquals("[null, Display & Audio, Launcher Manager]", titles(settings).toString());
        settings.onGuidedActionClicked(row(settings, "Display & Audio"));
        // Without the permission, Display & Audio only prompts, while Launcher Manager still
        // starts a new SettingsActivity.
        assertEquals("Permissions Needed", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        settings.onGuidedActionClicked(row(settings, "Launcher Manager"));
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Granting before pressing the prompt's positive button lets the recheck pass, and the
        // pending Display & Audio page opens.
        Shadows.shadowOf(app).grantPermissions(SECURE);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(SettingsFragment.class, GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                activity.getSupportFragmentManager()).getClass());
    }

    @Test
    public void displayAndAudioWritesChoicesAndAppliesResolution() throws Exception {
        Shadows.shadowOf(app).grantPermissions(SECURE);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        SettingsActivity activity = node("l_settings", "unused", null);
        SettingsFragment page = displayAndAudio(activity);
        GuidedAction resolution = row(page, "Resolution");
        // The row is selected first, matching the state in which its sub-actions are clicked on
        // screen.
        page.setSelectedActionPosition(page.getActions().indexOf(resolution));
        // The fourth resolution choice stores 16 in the resolution setting, changes the
        // description to 1080p 60Hz and opens an apply dialog.
        page.onSubGuidedActionClicked(resolution.getSubActions().get(3));
        assertEquals(16, Settings.Secure.getInt(app.getContentResolver(), "amazon_settings_hdmi_resid", -1));
        assertEquals("Current : 1080p 60Hz", resolution.getDescription().toString());
        AlertDialog apply = ShadowAlertDialog.getLatestAlertDialog();
        click(apply, AlertDialog.BUTTON_POSITIVE);
        // The 500 ms idle lets the posted shell work run, which sends KEYCODE_SLEEP and closes the
        // apply dialog.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(RemapTest.boxCommands().contains("input keyevent KEYCODE_SLEEP"));
        assertFalse(apply.isShowing());

        GuidedAction audio = row(page, "Audio Passthrough");
        page.setSelectedActionPosition(page.getActions().indexOf(audio));
        // The second Audio Passthrough choice stores 0 in the compressed-format setting and
        // confirms with a toast.
        page.onSubGuidedActionClicked(audio.getSubActions().get(1));
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "amazon_settings_audio_format_compressed_pref", -1));
        assertEquals("Audio format applied", ShadowToast.getTextOfLatestToast());

        GuidedAction hdmi = row(page, "HDMI-CEC");
        page.setSelectedActionPosition(page.getActions().indexOf(hdmi));
        // HDMI-CEC toggles on a plain click of the row, with no sub-action.
        page.onGuidedActionClicked(hdmi);
        assertEquals("HDMI-CEC Device Control : On", hdmi.getDescription().toString());

        GuidedAction overscan = row(page, "Overscan");
        // Overscan starts OverscanActivity; the description is read again on resume, so 0.0125 per
        // side shows Offset: 10%, which is 0.0125 × 800.
        page.onGuidedActionClicked(overscan);
        assertEquals(OverscanActivity.class.getName(), nextStarted().getComponent().getClassName());
        Settings.Global.putString(app.getContentResolver(), "overscan_values", "0.012500 0.012500 0.012500 0.012500");
        page.onPause();
        page.onResume();
        assertEquals("Offset: 10%", overscan.getDescription().toString());
    }

    private static void key(Activity activity, int code) {
        // Only key-down is dispatched; each call is one step of the offset.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void overscanStepsStayInBoundsAndRollBackUnlessKept() {
        // Each side starts at 0.12375, which is offset 99 on the same × 800 scale.
        Settings.Global.putString(app.getContentResolver(), "overscan_values", "0.123750 0.123750 0.123750 0.123750");
        ActivityController<OverscanActivity> controller = Robolectric.buildActivity(OverscanActivity.class).setup();
        OverscanActivity overscan = controller.get();
        // Two DPAD_DOWN presses from 99 stop at 0.125, offset 100, so the step is held at the
        // upper bound.
        key(overscan, KeyEvent.KEYCODE_DPAD_DOWN);
        key(overscan, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("0.125000 0.125000 0.125000 0.125000", Settings.Global.getString(app.getContentResolver(), "overscan_values"));
        // Two DPAD_UP presses then lower the live offset to 98.
        key(overscan, KeyEvent.KEYCODE_DPAD_UP);
        key(overscan, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(98, SystemHelper.getOverscanOffset());
        // Pausing without Accept restores the starting 99 while leaving overscan enabled.
        controller.pause();
        assertEquals(99, SystemHelper.getOverscanOffset());
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "overscan_enabled", 0));

        OverscanActivity reset = Robolectric.buildActivity(OverscanActivity.class).setup().get();
        // Reset followed by back leaves offset 0 and overscan_enabled at 0.
        reset.Reset(null);
        reset.onBackPressed();
        assertEquals(0, SystemHelper.getOverscanOffset());
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "overscan_enabled", 1));

        ActivityController<OverscanActivity> kept = Robolectric.buildActivity(OverscanActivity.class).setup();
        // One DPAD_DOWN from 0 gives 1, and Accept keeps it through the pause.
        key(kept.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        kept.get().Accept(null);
        kept.pause();
        assertEquals(1, SystemHelper.getOverscanOffset());
        ActivityController<OverscanActivity> cancelled = Robolectric.buildActivity(OverscanActivity.class).setup();
        key(cancelled.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        // Cancel at once undoes the step from 1 to 2, without waiting for a pause.
        cancelled.get().Cancel(null);
        assertEquals(1, SystemHelper.getOverscanOffset());
    }
}
