/*
 * Robolectric tests for the home-button proxy LMUHandler, the guide-button and factory-reset
 * handlers, and the main page of SettingsActivity. Tests write preferences through
 * BaseClass.preferences and start an activity with the intent the system would send. They then
 * read the resulting launch from the shadow application's queue of started activities. reset()
 * clears LauncherState.instance and the proxy's last-launch time so each test begins with a first
 * press. The default uncaught-exception handler is put back after each test because the proxy
 * installs its own. The static page, titles and row helpers are also used by the other test
 * classes.
 */
package com.dramerix.tn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import com.dramerix.tn.ui.FactoryResetHelper;
import com.dramerix.tn.ui.LMUHandler;
import com.dramerix.tn.ui.LiveTVHandler;
import com.dramerix.tn.ui.SettingsActivity;
import com.dramerix.tn.ui.SettingsHelper;

import app.settings.LauncherSettingsFragment;
import app.ui.LauncherState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Thread.UncaughtExceptionHandler savedHandler;
    private Application app;

    @Before
    public void reset() {
        LauncherState.instance = null;
        // Zero keeps the first pressHome of a test from counting as the second press of a double
        // tap.
        LMUHandler.lastLaunchMillis = 0;
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    /**
     * Guided-step pages sit under the fragment tag "LMU_GS". The result is null when no fragment
     * has that tag.
     */
    static GuidedStepSupportFragment page(SettingsActivity activity) {
        return (GuidedStepSupportFragment) activity.getSupportFragmentManager().findFragmentByTag("LMU_GS");
    }

    /**
     * Titles go through String.valueOf, so a row without a title shows up as "null" in the list.
     */
    static List<String> titles(GuidedStepSupportFragment page) {
        List<String> titles = new ArrayList<>();
        for (GuidedAction action : page.getActions()) {
            titles.add(String.valueOf(action.getTitle()));
        }
        return titles;
    }

    /**
     * Returns the first row whose title text matches. A miss fails the test with the titles that
     * are present, which shows at once which row was expected.
     */
    static GuidedAction row(GuidedStepSupportFragment page, String title) {
        for (GuidedAction action : page.getActions()) {
            if (title.contentEquals(String.valueOf(action.getTitle()))) {
                return action;
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(page));
    }

    /**
     * Each call removes and returns the oldest queued start, or null once none is left. Tests also
     * call it just to drain earlier starts before the one they check.
     */
    private Intent nextStarted() {
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /**
     * Builds LMUHandler with the ACTION_MAIN plus CATEGORY_HOME intent that a Home press delivers.
     */
    private LMUHandler pressHome() {
        return Robolectric.buildActivity(LMUHandler.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
    }

    @Test
    public void settingsWithoutExtrasShowsMainPage() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        GuidedStepSupportFragment page = page(activity);
        assertEquals(LauncherSettingsFragment.class, page.getClass());
        // The main page has exactly these four rows, in this order.
        assertEquals(List.of("Home Launcher", "Guide Button App", "Home Button Proxy", "Remote & System Buttons"), titles(page));
    }

    @Test
    public void launcherChosenOnMainPageReceivesHomePress() {
        ComponentName tv = TestApps.install("com.example.tv/.Home", "TV Home", true);
        GuidedStepSupportFragment page = page(Robolectric.setupActivity(SettingsActivity.class));
        GuidedAction launcherRow = row(page, "Home Launcher");
        GuidedAction choice = null;
        for (GuidedAction child : launcherRow.getSubActions()) {
            if ("TV Home".contentEquals(child.getTitle())) {
                choice = child;
            }
        }
        // Choosing a launcher checks the sub-action, shows its label as the row description and
        // stores the flattened component under LM_CHOSEN_LAUNCHER.
        page.onSubGuidedActionClicked(choice);
        assertTrue(choice.isChecked());
        assertEquals("TV Home", launcherRow.getDescription().toString());
        assertEquals(tv.flattenToString(), BaseClass.preferences.getString("LM_CHOSEN_LAUNCHER", null));

        // Drains any start queued before the press, so the next read belongs to pressHome.
        nextStarted();
        LMUHandler handler = pressHome();
        assertEquals(tv, nextStarted().getComponent());
        // The proxy finishes itself after forwarding the press.
        assertTrue(handler.isFinishing());
    }

    @Test
    public void homePressWithSettingsChosenOpensSettingsAndMarksHomeReady() {
        // With no launcher chosen, the press opens SettingsActivity and writes 1 to
        // Settings.Secure "bootanim.real_home_ready". The permission granted first is the one
        // needed for writing secure settings.
        Shadows.shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        pressHome();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "bootanim.real_home_ready", 0));
    }

    @Test
    public void secondPressWithinWindowOpensDoubleTapApp() {
        ComponentName tv = TestApps.install("com.example.tv/.Home", "TV Home", true);
        ComponentName other = TestApps.install("com.example.other/.Main", "Other", true);
        BaseClass.preferences.edit().putString("LM_CHOSEN_LAUNCHER", tv.flattenToString())
                .putBoolean("LM_DOUBLE_TAP_HANDLER_STATE", true)
                .putString("LM_DOUBLE_TAP_HANDLER_APP", other.flattenToString()).commit();
        // The first press goes to the chosen launcher. The second follows right after it, so it
        // falls in the double-tap window and opens LM_DOUBLE_TAP_HANDLER_APP instead.
        pressHome();
        assertEquals(tv, nextStarted().getComponent());
        pressHome();
        assertEquals(other, nextStarted().getComponent());
        // A press after the window goes home again.
        LMUHandler.lastLaunchMillis = System.currentTimeMillis() - 700;
        pressHome();
        assertEquals(tv, nextStarted().getComponent());
    }

    @Test
    public void missingLauncherIsResetToSettings() {
        BaseClass.preferences.edit().putString("LM_CHOSEN_LAUNCHER", "com.example.gone/.Home").commit();
        pressHome();
        assertEquals("Launcher not Found, Resetting...", ShadowToast.getTextOfLatestToast());
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Unflattening and then flattening makes the check hold whether the stored value uses the
        // short ".Class" form or the full class name, since flattenToString writes the full form.
        assertEquals(SystemHelper.getSettingsComponentName(),
                ComponentName.unflattenFromString(BaseClass.preferences.getString("LM_CHOSEN_LAUNCHER", "")).flattenToString());
    }

    @Test
    public void pinShortcutAndSettingsNodeAreHandledByTheProxy() {
        // A pin-shortcut confirmation is refused: a toast is shown, the proxy finishes and no
        // activity is queued.
        LMUHandler pin = Robolectric.buildActivity(LMUHandler.class,
                new Intent("android.content.pm.action.CONFIRM_PIN_SHORTCUT")).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Launcher Manager cannot handle shortcut creation"));
        assertTrue(pin.isFinishing());
        assertNull(nextStarted());

        // A navigate_node extra is passed on to SettingsHelper unchanged.
        Robolectric.buildActivity(LMUHandler.class, new Intent().putExtra("navigate_node", "l_settings")).setup();
        Intent started = nextStarted();
        assertEquals(SettingsHelper.class.getName(), started.getComponent().getClassName());
        assertEquals("l_settings", started.getStringExtra("navigate_node"));
    }

    @Test
    public void homeProxyRowTurnsTheProxyOff() {
        GuidedStepSupportFragment page = page(Robolectric.setupActivity(SettingsActivity.class));
        // The proxy row starts on. One click disables the LMUHandler component, and the refreshed
        // row reads "Off".
        page.onGuidedActionClicked(row(page, "Home Button Proxy"));
        assertFalse(SystemHelper.isComponentEnabled(LMUHandler.class));
        assertEquals("Off", row(page, "Home Button Proxy").getDescription().toString());
    }

    @Test
    public void guideButtonOpensChosenAppOrSettings() {
        Intent guide = new Intent(Intent.ACTION_VIEW, Uri.parse("livetv://showGuideButtonContent"));
        // With no LM_LIVE_TV_APP stored, the guide intent opens SettingsActivity.
        Robolectric.buildActivity(LiveTVHandler.class, guide).setup();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        ComponentName guideApp = TestApps.install("com.example.guide/.Guide", "Guide", true);
        BaseClass.preferences.edit().putString("LM_LIVE_TV_APP", guideApp.flattenToString()).commit();
        // Clears LauncherState.instance again, as reset() does, so the second handler starts fresh
        // after the new preference is written.
        LauncherState.instance = null;
        Robolectric.buildActivity(LiveTVHandler.class, guide).setup();
        assertEquals(guideApp, nextStarted().getComponent());
    }

    @Test
    public void factoryResetOpensSettings() {
        FactoryResetHelper helper = Robolectric.buildActivity(FactoryResetHelper.class).setup().get();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(helper.isFinishing());
    }

    @Test
    public void proxyCrashOpensSettingsThatDisablesTheProxy() {
        List<Throwable> passedOn = new ArrayList<>();
        // Replaces the default handler with one that records what it receives, so the test can see
        // whether the proxy's handler passes the crash on.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));
        // Two presses each queue a start, and both are drained next. The crash that follows must
        // still give exactly one redirect, so repeated presses do not add a redirect each.
        pressHome();
        pressHome();
        nextStarted();
        nextStarted();
        RuntimeException crash = new RuntimeException("boom");
        // The crash goes to whichever default handler is installed now. That handler must pass the
        // same exception to the recording handler and queue settings at node "l_handle_lmu_crash".
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), passedOn);
        Intent redirect = nextStarted();
        assertEquals("l_handle_lmu_crash", redirect.getStringExtra("navigate_node"));
        assertNull(nextStarted());

        // Opening settings with that redirect disables the proxy component, shows the crash toast
        // and lands on the main page.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, redirect).setup().get();
        assertFalse(SystemHelper.isComponentEnabled(LMUHandler.class));
        assertEquals("LM Proxy crashed and is now disabled.", ShadowToast.getTextOfLatestToast());
        assertEquals(LauncherSettingsFragment.class, page(settings).getClass());
    }
}
