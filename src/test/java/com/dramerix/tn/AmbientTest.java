/*
 * Robolectric tests that open SettingsActivity at a named node and take its current guided page
 * through HomeTest.page. They act on rows found by title, then check the secure and system
 * settings, dialogs, toasts, and the commands RemapTest.boxCommands reads from
 * target/box-commands.log. The tests cover the screensaver and ambient page, the
 * ScreensaverFragment chooser and the keyboard page.
 */
package com.dramerix.tn;

import static com.dramerix.tn.HomeTest.row;
import static com.dramerix.tn.HomeTest.titles;
import static com.dramerix.tn.SettingsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import com.dramerix.tn.ui.SettingsActivity;

import app.settings.AmbientFragment;
import app.settings.ScreensaverFragment;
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

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AmbientTest {
    private Application app;

    /**
     * Clears LauncherState.instance and the command log, so neither carries over from another
     * test. Seeds the timeouts at 600000 ms (10 minutes) and 1800000 ms (30 minutes).
     */
    @Before
    public void reset() throws Exception {
        LauncherState.instance = null;
        app = RuntimeEnvironment.getApplication();
        // The pages write secure settings, so the permission is granted up front.
        Shadows.shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        Settings.System.putString(app.getContentResolver(), "screen_off_timeout", "600000");
        Settings.Secure.putString(app.getContentResolver(), "sleep_timeout", "1800000");
        java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get("target/box-commands.log"));
    }

    /**
     * The "navigate_node" extra picks the starting page. setup() drives the activity through
     * create, start and resume before the test touches it.
     */
    private SettingsActivity node(String node) {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class).putExtra("navigate_node", node)).setup().get();
    }

    /**
     * Simulates typing into an editable row: the description carries the typed text into the
     * edited-and-proceed handler.
     */
    private static void edit(GuidedStepSupportFragment page, GuidedAction row, String minutes) {
        row.setDescription(minutes);
        page.onGuidedActionEditedAndProceed(row);
    }

    /**
     * Registers a package with the shadow PackageManager. The ambient test installs
     * com.amazon.tv.ftvambient this way before clicking the ambient row.
     */
    private void installPackage(String pkg, String version, ServiceInfo... services) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.services = services;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void screensaverPageTogglesAndKeepsTimeoutsInMilliseconds() {
        GuidedStepSupportFragment page = HomeTest.page(node("l_dream_settings"));
        assertEquals(AmbientFragment.class, page.getClass());
        assertEquals("[Screensaver, Active Screensaver, Screen Off Timeout (minutes), Sleep Timeout (minutes)]", titles(page).toString());
        // 600000 ms / 60000 = 10 minutes.
        assertEquals("10", row(page, "Screen Off Timeout (minutes)").getDescription().toString());

        page.onGuidedActionClicked(row(page, "Screensaver"));
        // One click turns the screensaver on from unset (read as 0).
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "screensaver_enabled", 0));
        assertEquals("Screensaver : On", row(page, "Screensaver").getDescription().toString());

        edit(page, row(page, "Screen Off Timeout (minutes)"), "5");
        // 5 minutes × 60000 = 300000 ms.
        assertEquals("300000", Settings.System.getString(app.getContentResolver(), "screen_off_timeout"));
        edit(page, row(page, "Sleep Timeout (minutes)"), " ");
        // A blank entry leaves the seeded 1800000 in place.
        assertEquals("1800000", Settings.Secure.getString(app.getContentResolver(), "sleep_timeout"));

        GuidedAction screenOff = row(page, "Screen Off Timeout (minutes)");
        screenOff.setDescription("99");
        page.onGuidedActionEditCanceled(screenOff);
        // Cancelling restores the stored 5 rather than the typed 99.
        assertEquals("5", row(page, "Screen Off Timeout (minutes)").getDescription().toString());
        // 5400000 / 60000 = 90. An unparseable entry yields the text "null".
        assertEquals("90", AmbientFragment.millisToMinutes("5400000"));
        assertEquals("null", AmbientFragment.minutesToMillis("five"));
    }

    @Test
    public void timeoutsNeverWrittenShowTheDefaultsThatEmptyTextStores() {
        // With both timeouts unset, the rows show 5 and 30 minutes.
        Settings.System.putString(app.getContentResolver(), "screen_off_timeout", null);
        Settings.Secure.putString(app.getContentResolver(), "sleep_timeout", null);
        GuidedStepSupportFragment page = HomeTest.page(node("l_dream_settings"));
        assertEquals("5", row(page, "Screen Off Timeout (minutes)").getDescription().toString());
        assertEquals("30", row(page, "Sleep Timeout (minutes)").getDescription().toString());

        Settings.Secure.putInt(app.getContentResolver(), "amazon_ambient_enabled", 1);
        Settings.Secure.putString(app.getContentResolver(), "ambient_inactivity_to", null);
        // With ambient on and its timeout unset, the row shows 15 minutes.
        assertEquals("15", row(HomeTest.page(node("l_dream_settings")), "Ambient Timeout (minutes)").getDescription().toString());
    }

    @Test
    public void ambientRowAsksToRebootThenWritesItAndReboots() throws Exception {
        installPackage("com.amazon.tv.ftvambient", "2.0");
        GuidedStepSupportFragment page = HomeTest.page(node("l_dream_settings"));
        // The row title carries the current state, so "Off" finds it before the change.
        page.onGuidedActionClicked(row(page, "Ambient Experience : Off"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Shadows.shadowOf(dialog).getMessage().toString().startsWith("To turn on Ambient Experience"));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // These are the two keys, and the command, that RebootClickListener kind 0 writes and
        // runs.
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "amazon_ambient_enabled", 0));
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "ambient_experience_enabled", 0));
        assertEquals("svc power reboot\n", RemapTest.boxCommands());

        Settings.Secure.putString(app.getContentResolver(), "ambient_inactivity_to", "900000");
        GuidedStepSupportFragment enabled = HomeTest.page(node("l_dream_settings"));
        // With ambient on, the screensaver rows are gone and an Ambient Timeout row sits between
        // the other two timeouts.
        assertEquals("[Ambient Experience : On, Screen Off Timeout (minutes), Ambient Timeout (minutes), Sleep Timeout (minutes)]",
                titles(enabled).toString());
        edit(enabled, row(enabled, "Ambient Timeout (minutes)"), "20");
        // 20 minutes × 60000 = 1200000 ms.
        assertEquals("1200000", Settings.Secure.getString(app.getContentResolver(), "ambient_inactivity_to"));
    }

    @Test
    public void screensaverChooserWritesTheChoiceAfterTurningAmbientOff() {
        TestApps.service("dream", "com.example.aurora/.Dream", "Aurora");
        TestApps.service("dream", "com.example.beach/.Dream", "Beach");
        // Beach is made active in flattened component form.
        Settings.Secure.putString(app.getContentResolver(), "screensaver_components", "com.example.beach/com.example.beach.Dream");
        SettingsActivity activity = node("l_dream_settings");
        GuidedStepSupportFragment page = HomeTest.page(activity);
        assertEquals("Beach", row(page, "Active Screensaver").getDescription().toString());
        page.onGuidedActionClicked(row(page, "Active Screensaver"));
        // Runs the pending navigation so the chooser is the current page before it is fetched.
        activity.getSupportFragmentManager().executePendingTransactions();
        ScreensaverFragment chooser = (ScreensaverFragment) GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        // The checks follow the class-name match in buildRows.
        assertTrue(row(chooser, "Beach").isChecked());
        assertFalse(row(chooser, "Aurora").isChecked());

        chooser.onGuidedActionClicked(row(chooser, "Aurora"));
        assertEquals("com.example.aurora/com.example.aurora.Dream", Settings.Secure.getString(app.getContentResolver(), "screensaver_components"));
        // A plain click writes the component and shows the label on statusText.
        assertEquals("Aurora", chooser.statusText.getText().toString());

        Settings.Secure.putInt(app.getContentResolver(), "amazon_ambient_enabled", 1);
        chooser.onGuidedActionClicked(row(chooser, "Beach"));
        // While ambient is on, the click writes nothing, so Aurora stays stored.
        assertEquals("com.example.aurora/com.example.aurora.Dream", Settings.Secure.getString(app.getContentResolver(), "screensaver_components"));
        AlertDialog turnOff = ShadowAlertDialog.getLatestAlertDialog();
        click(turnOff, AlertDialog.BUTTON_POSITIVE);
        // Idling the main looper lets work posted by the Turn Off button run before the asserts.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(turnOff.isShowing());
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "amazon_ambient_enabled", 1));
        chooser.onGuidedActionClicked(row(chooser, "Beach"));
        // With ambient off, the same click now stores Beach.
        assertEquals("com.example.beach/com.example.beach.Dream", Settings.Secure.getString(app.getContentResolver(), "screensaver_components"));
    }

    private InputMethodInfo ime(String pkg, String label) {
        // The service class is the package plus ".Ime", e.g. com.example.alpha.Ime.
        return new InputMethodInfo(pkg, pkg + ".Ime", label, null);
    }

    /**
     * Registers the same keyboards as both installed and enabled, and writes the default before
     * the page opens, so the page sees it when it is built.
     */
    private GuidedStepSupportFragment keyboards(String defaultIme, InputMethodInfo... imes) {
        Shadows.shadowOf(app.getSystemService(InputMethodManager.class)).setInputMethodInfoList(List.of(imes));
        Shadows.shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(List.of(imes));
        Settings.Secure.putString(app.getContentResolver(), "default_input_method", defaultIme);
        return HomeTest.page(node("l_input_method"));
    }

    @Test
    public void keyboardPageEnablesAllAndSetsTheChosenDefault() {
        InputMethodInfo alpha = ime("com.example.alpha", "Alpha Keys");
        InputMethodInfo beta = ime("com.example.beta", "Beta Keys");
        GuidedStepSupportFragment page = keyboards(alpha.getId(), beta, alpha);
        // The first row has no title. The keyboards are listed by label, although beta was
        // registered first.
        assertEquals("[null, Alpha Keys, Beta Keys]", titles(page).toString());
        // Opening the page writes every keyboard id, joined by ":" in registration order.
        assertEquals(beta.getId() + ":" + alpha.getId(), Settings.Secure.getString(app.getContentResolver(), "enabled_input_methods"));
        assertTrue(row(page, "Alpha Keys").isChecked());

        // Index 2 is the Beta row, counting the untitled first row, so the selection matches the
        // clicked row.
        page.setSelectedActionPosition(2);
        page.onGuidedActionClicked(row(page, "Beta Keys"));
        assertEquals(beta.getId(), Settings.Secure.getString(app.getContentResolver(), "default_input_method"));
        assertEquals("Default Keyboard : Beta Keys", ((TextView) page.getView().findViewById(R.id.barra_di_stato)).getText().toString());

        GuidedAction noId = new GuidedAction.Builder(null).intent(new Intent()).build();
        // A row with no usable id must end in the failure toast rather than a write.
        page.onGuidedActionClicked(noId);
        assertEquals("Failed to set input method", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultKeyboardMatchesShortAndPackageForms() {
        InputMethodInfo alpha = ime("com.example.alpha", "Alpha Keys");
        // Both the short component form and the bare package match the keyboard, while a different
        // package does not.
        assertTrue(row(keyboards("com.example.alpha/.Ime", alpha), "Alpha Keys").isChecked());
        assertTrue(row(keyboards("com.example.alpha", alpha), "Alpha Keys").isChecked());
        assertFalse(row(keyboards("com.example.other/.Ime", alpha), "Alpha Keys").isChecked());
    }
}
