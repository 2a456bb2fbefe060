/*
 * Robolectric tests of SystemHelper's shell server and of its WRITE_SECURE_SETTINGS prompt, in a
 * JVM where the server has not started yet. The first test depends on its steps running in order:
 * a command sent without the permission fails and relaunches SettingsActivity, then the granted
 * permission lets ensureServerRunning start the server. Later commands are checked by their
 * returned output and by the log that RemapTest.boxCommands() reads. The second test presses each
 * of the prompt's three buttons and checks how it waits for the permission to appear.
 */
package com.dramerix.tn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.provider.Settings;

import com.dramerix.tn.ui.SettingsActivity;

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

/** Runs in a JVM of its own (surefire reuseForks=false): the server is not running when it starts. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private static final String SECURE = "android.permission.WRITE_SECURE_SETTINGS";
    private Application app;

    @Before
    public void reset() throws Exception {
        // The static LauncherState and the command log are reset so each test starts without
        // leftovers.
        LauncherState.instance = null;
        app = RuntimeEnvironment.getApplication();
        java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get("target/box-commands.log"));
    }

    @Test
    public void serverStartsWithThePermissionAndRunsCommands() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity first = controller.get();
        // With no server and no permission, the command returns this error text, and after 500 ms
        // the activity finishes and a new SettingsActivity is started.
        assertEquals("Error: Connection refused. Restarting LM", SystemHelper.runShellCommand(first, "echo hi"));
        assertFalse(SystemHelper.isServerRunning());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(first.isFinishing());
        assertEquals(SettingsActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Shadows.shadowOf(app).grantPermissions(SECURE);
        // Once the permission is held, starting the server succeeds and isServerRunning reports
        // it.
        assertTrue(SystemHelper.ensureServerRunning());
        assertTrue(SystemHelper.isServerRunning());
        // The exemption is removed through the settings provider, which Robolectric records.
        org.robolectric.shadows.ShadowContentResolver.DeleteStatement removed =
                Shadows.shadowOf(app.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(Settings.Secure.CONTENT_URI, removed.getUri());
        assertEquals("hidden_api_blacklist_exemptions", removed.getSelectionArgs()[0]);

        // Lines reading Success are dropped from the output, so 'one; Success; three' returns one
        // and three.
        assertEquals("one\nthree", SystemHelper.runShellCommand(null, "echo one; echo Success; echo three"));
        // pm grant returns no output here, and the command is still written to the log.
        assertEquals("", SystemHelper.runShellCommand(null, "pm grant com.example android.permission.X"));
        assertEquals("pm grant com.example android.permission.X\n", RemapTest.boxCommands());

        // With the usage-stats app op set to ignored for this app, grantUsageStatsPermission asks
        // the shell to allow it.
        Shadows.shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        SystemHelper.grantUsageStatsPermission(controller.get());
        assertTrue(RemapTest.boxCommands().endsWith("appops set com.dramerix.tn GET_USAGE_STATS allow\n"));

        app.settings.RemapSettingsFragment buttons = (app.settings.RemapSettingsFragment)
                RemapTest.buttonsPage(Robolectric.setupActivity(SettingsActivity.class));
        // Confirming the reboot dialog restarts zygote through setprop.
        buttons.showRebootDialog(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(RemapTest.boxCommands().endsWith("setprop ctl.restart zygote\n"));
    }

    @Test
    public void permissionPromptRechecksExitsClosesAndClosesItselfOnceGranted() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // Without the permission the call returns false and shows the prompt.
        assertFalse(SystemHelper.getInstance().askWriteSecureSettingsPermission(activity));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions Needed", Shadows.shadowOf(prompt).getTitle().toString());
        // Positive rechecks; as the permission is still missing, it toasts and opens a new prompt
        // instead of reusing the old one.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Permission still missing.", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(prompt, again);
        assertTrue(again.isShowing());

        // Neutral closes the prompt but leaves the activity running.
        again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(again.isShowing());
        assertFalse(activity.isFinishing());

        SystemHelper.getInstance().askWriteSecureSettingsPermission(activity);
        AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog();
        // While open, the prompt keeps rechecking: after 2 s without the permission it stays, and
        // within 1 s of the grant it closes with a toast.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(waiting.isShowing());
        Shadows.shadowOf(app).grantPermissions(SECURE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(waiting.isShowing());
        assertEquals("Permission granted!", ShadowToast.getTextOfLatestToast());

        // After the permission is revoked, the negative button finishes the activity.
        Shadows.shadowOf(app).denyPermissions(SECURE);
        SystemHelper.getInstance().askWriteSecureSettingsPermission(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
