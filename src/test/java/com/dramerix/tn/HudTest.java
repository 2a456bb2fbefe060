/*
 * Robolectric tests for the HUD path. AMZHudMapper receives the SHOW_HUD action and starts
 * HudActivity, whose "LMU_GS" page lists shortcut rows. ProfileUIRemapper handles the
 * profile-picker action, and a recent-app lookup serves both. Recent use is faked with
 * TestApps.used and launchable apps with TestApps.install, while shell actions are checked through
 * the command log that reset() deletes first. The default uncaught-exception handler is saved and
 * restored around each test because opening the HUD installs a crash handler.
 */
package com.dramerix.tn;

import static com.dramerix.tn.HomeTest.row;
import static com.dramerix.tn.HomeTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import com.dramerix.tn.remap.AMZHudMapper;
import com.dramerix.tn.remap.ProfileUIRemapper;
import com.dramerix.tn.ui.SettingsActivity;
import com.dramerix.tn.utils.HudActivity;

import app.model.HomeShortcutsFragment;
import app.model.RecentApp;
import app.ui.LauncherState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HudTest {
    private Application app;
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void reset() throws Exception {
        LauncherState.instance = null;
        app = RuntimeEnvironment.getApplication();
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get("target/box-commands.log"));
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    private Intent nextStarted() {
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /**
     * The mapper must start HudActivity with FLAG_ACTIVITY_CLEAR_TASK set. The HUD is then built
     * from that same intent, so it gets exactly what the mapper sent.
     */
    private HudActivity openHud() {
        Robolectric.buildActivity(AMZHudMapper.class, new Intent("com.amazon.device.settings.action.SHOW_HUD")).setup();
        Intent hud = nextStarted();
        assertEquals(HudActivity.class.getName(), hud.getComponent().getClassName());
        assertTrue((hud.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return Robolectric.buildActivity(HudActivity.class, hud).setup().get();
    }

    /**
     * HUD shortcut pages use the same "LMU_GS" tag as the settings pages.
     */
    private static GuidedStepSupportFragment shortcuts(HudActivity hud) {
        return (GuidedStepSupportFragment) hud.getSupportFragmentManager().findFragmentByTag("LMU_GS");
    }

    @Test
    public void recentAppSkipsTheForegroundAppTheHomeLauncherAndThisApp() {
        ComponentName tv = TestApps.install("com.example.tv/.Home", "TV Home", true);
        BaseClass.preferences.edit().putString("LM_CHOSEN_LAUNCHER", tv.flattenToString()).commit();
        // The expected answer is the movies player. So the lookup passes over the entries the test
        // name lists: the chosen launcher set just above, this app's own package, and the
        // foreground entry.
        TestApps.used("com.example.older/.Main", 5000);
        TestApps.used("com.example.tv/.Home", 4000);
        TestApps.used("com.example.movies/.Player", 3000);
        TestApps.used("com.example.foreground/.Main", 2000);
        TestApps.used(app.getPackageName() + "/.ui.SettingsActivity", 1000);
        RecentApp recent = SystemHelper.getRecentApp();
        // The expected component uses the full class name that the ".Player" short form expands
        // to.
        assertEquals(new ComponentName("com.example.movies", "com.example.movies.Player"), recent.component());
    }

    @Test
    public void hudListsShortcutsAndLaunchesTheRecentApp() {
        ComponentName movies = TestApps.install("com.example.movies/.Player", "Movies", true);
        TestApps.install("com.amazon.venezia/com.amazon.venezia.grid.AppsGridLauncherActivity", "Apps", false);
        TestApps.used("com.example.movies/.Player", 3000);
        TestApps.used("com.example.foreground/.Main", 2000);
        GuidedStepSupportFragment page = shortcuts(openHud());
        assertEquals(HomeShortcutsFragment.class, page.getClass());
        // Row titles in order; the second row has no title and appears as "null" through titles().
        // That puts "Apps" at index 3.
        assertEquals("[Recent App, null, Network, Apps, Sleep, Reboot]", titles(page).toString());
        assertEquals("Launch \"Movies\"", row(page, "Recent App").getDescription().toString());
        // The Network description is either an address with one of the prefixes 192.168, 10 or
        // 172, or the fallback "Open Network Settings".
        assertTrue(row(page, "Network").getDescription().toString().matches("IP: (192\\.168|10|172)\\..*|Open Network Settings"));

        // Selecting and then focusing the Apps row fills R.id.note with that row's note.
        page.setSelectedActionPosition(titles(page).indexOf("Apps"));
        page.onGuidedActionFocused(row(page, "Apps"));
        assertEquals("Your Apps & Games", ((TextView) page.getView().findViewById(R.id.note)).getText().toString());
        // Apps launches the apps-grid activity installed above, and Recent App launches the movies
        // player found from usage.
        page.onGuidedActionClicked(row(page, "Apps"));
        assertEquals("com.amazon.venezia.grid.AppsGridLauncherActivity", nextStarted().getComponent().getClassName());
        page.onGuidedActionClicked(row(page, "Recent App"));
        assertEquals(movies, nextStarted().getComponent());
    }

    @Test
    public void sleepAndRebootGoThroughTheShellAndLongMenuOpensSettings() throws Exception {
        Shadows.shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        HudActivity hud = openHud();
        GuidedStepSupportFragment page = shortcuts(hud);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        hud.dispatchKeyEvent(down);
        // A repeat of the same down event with FLAG_LONG_PRESS makes it a long press, which opens
        // SettingsActivity.
        hud.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, 500, 1, KeyEvent.FLAG_LONG_PRESS));
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Sleep also finishes the HUD. Each row logs one command, in click order, to the log that
        // reset() emptied.
        page.onGuidedActionClicked(row(page, "Sleep"));
        assertTrue(hud.isFinishing());
        page.onGuidedActionClicked(row(page, "Reboot"));
        assertEquals("input keyevent KEYCODE_SLEEP\nsvc power reboot\n", RemapTest.boxCommands());
    }

    @Test
    public void profilePickerFromHudResumesRecentAppOrGoesHome() {
        // "source" = "hud" marks the picker as opened from the HUD. With no usage recorded, it
        // shows a toast and starts a CATEGORY_HOME intent.
        Intent picker = new Intent("com.amazon.tv.action.LAUNCH_PROFILE_PICKER").putExtra("source", "hud");
        Robolectric.buildActivity(ProfileUIRemapper.class, picker).setup();
        assertEquals("No Recent Apps found, Launching Home...", ShadowToast.getTextOfLatestToast());
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));

        // Once usage names an installed app, the same intent resumes it and names it in the toast.
        ComponentName movies = TestApps.install("com.example.movies/.Player", "Movies", true);
        TestApps.used("com.example.movies/.Player", 3000);
        TestApps.used("com.example.foreground/.Main", 2000);
        Robolectric.buildActivity(ProfileUIRemapper.class, picker).setup();
        assertEquals(movies, nextStarted().getComponent());
        assertEquals("Resuming: Movies", ShadowToast.getTextOfLatestToast());

        // Without the source extra the picker opens settings at "l_settings". Any other action
        // only finishes, with nothing started.
        Robolectric.buildActivity(ProfileUIRemapper.class, new Intent("com.amazon.tv.action.LAUNCH_PROFILE_PICKER")).setup();
        assertEquals("l_settings", nextStarted().getStringExtra("navigate_node"));
        ProfileUIRemapper other = Robolectric.buildActivity(ProfileUIRemapper.class, new Intent("other")).setup().get();
        assertTrue(other.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void hudCrashOpensSettingsAtTheHudCrashNode() {
        openHud();
        // After openHud the default handler is the HUD's own, and a crash queues settings at node
        // "l_handle_hud_crash".
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        assertEquals("l_handle_hud_crash", nextStarted().getStringExtra("navigate_node"));
        ShadowLooper.idleMainLooper();
    }
}
