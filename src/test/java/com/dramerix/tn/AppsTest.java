/*
 * Robolectric tests for the app list page that the "l_debloat" settings node opens. Each test
 * installs three fake packages with chosen labels, flags, sizes and permissions, passes the
 * warning dialog to reach the AppInfoFragment, and then drives its rows, dialogs and the menu key.
 * Storage sizes reach the page through the UidStats shadow, which the class-level Config installs
 * for every test here. Shell actions are checked through the command log that reset() deletes
 * before each test, so each assertion on that log sees only the current test's commands.
 */
package com.dramerix.tn;

import static com.dramerix.tn.HomeTest.row;
import static com.dramerix.tn.HomeTest.titles;
import static com.dramerix.tn.SettingsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.storage.StorageManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.leanback.widget.GuidedAction;

import com.dramerix.tn.ui.SettingsActivity;

import app.settings.AppInfoFragment;
import app.sort.SortModeConverter;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageStatsManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppsTest.UidStats.class)
public class AppsTest {
    /** Robolectric answers storage stats by package only; the app asks by uid. */
    @Implements(StorageStatsManager.class)
    public static class UidStats extends ShadowStorageStatsManager {
        /**
         * Static map shared by every test in the run and never cleared here, so a uid keeps its
         * last stats until something writes it again.
         */
        static final Map<Integer, StorageStats> BY_UID = new HashMap<>();

        /**
         * Returns whatever is stored under the uid and ignores the volume; a uid with nothing
         * stored gives null.
         */
        @Implementation
        protected StorageStats queryStatsForUid(UUID storageUuid, int uid) {
            return BY_UID.get(uid);
        }
    }

    /**
     * 1024 * 1024 = 1,048,576 bytes, computed in int and then widened to long, so 5 * MB and 6 *
     * MB below are long products.
     */
    private static final long MB = 1024 * 1024;
    private Application app;
    /**
     * JUnit makes a new instance per test, so uids restart at 20000 and follow install order: in
     * appsScreen Zeta gets 20000, alpha 20001 and Mid 20002. That is why a later test refreshes
     * Zeta's sizes by writing uid 20000.
     */
    private int uid = 20000;

    @Before
    public void reset() throws Exception {
        // Clears the shared LauncherState singleton so state built by an earlier test does not
        // carry into this one.
        LauncherState.instance = null;
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get("target/box-commands.log"));
    }

    /**
     * Registers a package with the shadow package manager. system selects FLAG_SYSTEM, enabled
     * sets the application's enabled bit, and permissions become requestedPermissions in the order
     * given.
     */
    private void installApp(String pkg, String label, boolean system, boolean enabled, long cache, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = enabled;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.uid = uid++;
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        info.requestedPermissions = permissions;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        // The assertions read these three sizes back as data, cache and APK size. Zeta, with cache
        // 6 MB, therefore shows data 12 MB, "Cache size : 6.0 MB" and "APK size : 3.0 MB".
        TestApps.sizes(info.applicationInfo.uid, 2 * cache, cache, 3 * MB);
    }

    /**
     * The apps screen opens a confirmation dialog first. Its positive button leads to the list
     * page, which is then fetched under the guided-step tag.
     */
    private AppInfoFragment proceed(SettingsActivity activity) {
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        return (AppInfoFragment) HomeTest.page(activity);
    }

    /**
     * The three packages cover the row variants: a user app with two permissions, a system app
     * with a lowercase label, and a disabled user app with no cache.
     */
    private SettingsActivity appsScreen() {
        installApp("com.example.zeta", "Zeta", false, true, 6 * MB, "android.permission.CAMERA", "com.example.CUSTOM");
        installApp("com.example.alpha", "alpha", true, true, MB);
        installApp("com.example.mid", "Mid", false, false, 0);
        // The "navigate_node" extra opens settings directly at the app list node instead of the
        // main page.
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("navigate_node", "l_debloat")).setup().get();
    }

    private static String text(AppInfoFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void proceedListsAppsByLabelWithMarksAndCancelCloses() throws Exception {
        SettingsActivity activity = appsScreen();
        AppInfoFragment page = proceed(activity);
        // Rows are ordered by label ignoring case, so "alpha" comes before "Mid". The system app's
        // title carries a "# " mark.
        assertEquals("[# alpha, Mid, Zeta]", titles(page).toString());
        Spanned disabled = (Spanned) row(page, "Mid").getDescription();
        // A disabled app's row description holds a red foreground span.
        assertEquals(Color.RED, disabled.getSpans(0, disabled.length(), ForegroundColorSpan.class)[0].getForegroundColor());

        // A second screen shows the same dialog; its negative button finishes the activity instead
        // of opening the list.
        SettingsActivity cancelled = appsScreen();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void focusedRowShowsDetailsAndItsDialogActsThroughTheShell() throws Exception {
        AppInfoFragment page = proceed(appsScreen());
        GuidedAction zeta = row(page, "Zeta");
        // Index 2 is Zeta's place in "[# alpha, Mid, Zeta]". Focusing it fills the detail views
        // with Zeta's sizes and state.
        page.setSelectedActionPosition(2);
        page.onGuidedActionFocused(zeta);
        assertEquals("Cache size : 6.0 MB", text(page, R.id.cachesize));
        Spanned cache = (Spanned) ((TextView) page.getView().findViewById(R.id.cachesize)).getText();
        // Exactly one color span appears because 6 MB is at or above the 5 MB point that
        // sizesAndSortModes pins down.
        assertEquals(1, cache.getSpans(0, cache.length(), ForegroundColorSpan.class).length);
        assertEquals("APK size : 3.0 MB", text(page, R.id.apksize));
        assertEquals("App state : Enabled", text(page, R.id.stato));

        page.onGuidedActionClicked(zeta);
        // For an enabled app, the positive button of the row dialog sends "pm disable" for its
        // package.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("pm disable com.example.zeta\n", RemapTest.boxCommands());

        // Rewrites Zeta's stats to 5 MB data and no cache before the clear, so the labels
        // refreshed after the toast show the new numbers.
        TestApps.sizes(20000, 5 * MB, 0, 3 * MB);
        page.onGuidedActionClicked(zeta);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Package Data Cleared", ShadowToast.getTextOfLatestToast());
        assertEquals("Cache size : 0 B", text(page, R.id.cachesize));
        assertEquals("Data size : 5.0 MB", text(page, R.id.datasize));

        page.onGuidedActionClicked(zeta);
        // The neutral button opens the permission list. Its items follow requestedPermissions
        // order, so item 1 is com.example.CUSTOM and item 0 is CAMERA.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        AlertDialog permissions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Zeta Permissions", Shadows.shadowOf(permissions).getTitle().toString());
        Shadows.shadowOf(permissions).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        // In the follow-up dialog, positive grants the op as "allow" and, further down, negative
        // sets "deny".
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(RemapTest.boxCommands().endsWith("appops set com.example.zeta com.example.CUSTOM allow\n"));

        // Robolectric holds no CAMERA permission, so it counts as not found and goes through its app-op.
        page.onGuidedActionClicked(zeta);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(RemapTest.boxCommands().endsWith("appops set com.example.zeta android:camera deny\n"));
    }

    @Test
    public void menuKeyOpensSortAndFilter() {
        SettingsActivity activity = appsScreen();
        AppInfoFragment page = proceed(activity);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Lets 200 ms of main-looper work run so the dialog the key opens is showing before it is
        // read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Child 0 of the dialog content is the filter field. A text that no label contains leaves
        // zero rows and switches the title to "No results".
        LinearLayout content = (LinearLayout) Shadows.shadowOf(dialog).getView();
        ((EditText) content.getChildAt(0)).setText("nothing");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        ShadowLooper.idleMainLooper();
        assertEquals(0, page.getActions().size());
        assertEquals("No results", text(page, R.id.titolo));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The neutral button clears the filter and brings back all three rows in label order.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("[# alpha, Mid, Zeta]", titles(page).toString());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Child 1 is the list of sort modes. Choosing position 1 reorders the rows to Zeta, alpha,
        // Mid, which matches the falling sizes installApp gave them, and stores 1 under
        // "sort_type".
        ListView sorts = (ListView) ((LinearLayout) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1);
        sorts.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("[Zeta, # alpha, Mid]", titles(page).toString());
        assertEquals(1, BaseClass.preferences.getInt("sort_type", -1));
    }

    @Test
    public void sizesAndSortModes() {
        // 1536 bytes is 1.5 × 1024, so it prints in KB with one decimal after the given prefix.
        assertEquals("Cache size : 1.5 KB", AppInfoFragment.formatSizeText("Cache size : ", 1536).toString());
        Spanned big = AppInfoFragment.formatSizeText("", 5 * MB);
        assertEquals("5.0 MB", big.toString());
        // The highlight span appears at exactly 5 MB and not one byte below. The second count is
        // taken over the first six characters of the text.
        assertEquals(1, big.getSpans(0, big.length(), ForegroundColorSpan.class).length);
        assertEquals(0, AppInfoFragment.formatSizeText("", 5 * MB - 1).getSpans(0, 6, ForegroundColorSpan.class).length);
        // Below 1 KB the byte count prints as a whole number with "B".
        assertEquals("512 B", AppInfoFragment.formatSizeText("", 512).toString());
        // These pin the converter: sortTypes[3] converts to 3, 0 converts to -1, and 3 maps to
        // stored value 2.
        assertEquals(3, SortModeConverter.convert(SortModeConverter.sortTypes[3]));
        assertEquals(-1, SortModeConverter.convert(0));
        assertEquals(2, SortModeConverter.toPreferenceValue(3));
    }
}
