/*
 * Forwards each home launch somewhere else and draws no UI. onCreate installs a crash redirect,
 * lets handleIntent consume pin-shortcut and settings-navigation requests, applies the double-tap
 * check, and otherwise calls routeToTarget. onNewIntent repeats handleIntent and routeToTarget for
 * intents that reach a running instance. Every path ends in finish().
 */
package com.dramerix.tn.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.ui.CrashRedirectHandler;
import app.ui.LauncherState;

import com.dramerix.tn.SystemHelper;

import java.util.Objects;

public class LMUHandler extends FragmentActivity {
    private static final long DOUBLE_TAP_WINDOW_MS = 600;
    public static final int FLAG_NONE = 0;
    /**
     * Static so the stored time outlives each finished instance, and the next launch can compare
     * against it.
     */
    public static long lastLaunchMillis = 0;
    public SystemHelper manager;

    /**
     * Opens settings when the current launcher activity equals the parsed settings component, and
     * the home screen otherwise. Either way the activity finishes.
     */
    public final void routeToTarget() {
        if (manager.getInstance().getCurrentLauncherActivity()
                .equals(SystemHelper.parseComponentName(SystemHelper.getSettingsComponentName()))) {
            manager.openSettings(this);
        } else {
            manager.launchHome(this.getApplicationContext());
        }
        finish();
    }

    public final boolean handleIntent(Intent intent) {
        // The request is refused with a toast and consumed, so it never reaches routing.
        if (Objects.equals(intent.getAction(), "android.content.pm.action.CONFIRM_PIN_SHORTCUT")) {
            String info = "Launcher Manager cannot handle shortcut creation,\nyou will need to disable LM Proxy temporarily.";
            Toast.makeText(this, info, Toast.LENGTH_LONG).show();
            finish();
            return true;
        }

        // Forwarded to SettingsHelper in a new task with the same extra. Returning true makes both
        // callers skip routing.
        if ("l_settings".equals(intent.getStringExtra("navigate_node"))) {
                Intent launcherIntent = new Intent(getApplicationContext(), SettingsHelper.class)
                        .putExtra("navigate_node", "l_settings")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(launcherIntent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // An earlier screen's redirect is replaced, not wrapped, so the handlers do not pile up.
        if (defaultHandler instanceof CrashRedirectHandler) defaultHandler = ((CrashRedirectHandler) defaultHandler).defaultHandler;
        // Set before the rest of creation, so an exception thrown later in this method already
        // reaches the new handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashRedirectHandler(this, defaultHandler, 2));
        super.onCreate(savedInstanceState);
        manager = SystemHelper.getInstance();
        manager.markBootAnimHomeReady();
        Intent intent = getIntent();
        if (intent != null && handleIntent(intent)) return;

        LauncherState state = LauncherState.getInstance();
        if (state.doubleTapEnabled) {
            long current = System.currentTimeMillis();
            // Example: launches at 1000 and 1400 ms differ by 400, which is under 600, so they
            // count as a double tap. Resetting to 0 means a third launch at 2000 only records its
            // time instead of firing again.
            if (current - lastLaunchMillis < DOUBLE_TAP_WINDOW_MS) {
                lastLaunchMillis = 0;
                // A second launch within the window opens the default launcher, falling back to settings
                Context context = this.getApplicationContext();
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                ComponentName defaultLauncher = SystemHelper.getDefaultLauncherActivity();
                SystemHelper.launchViaPendingIntent(context, launchIntent.setComponent(defaultLauncher == null
                        ? SystemHelper.parseComponentName(SystemHelper.getSettingsComponentName())
                        : defaultLauncher));
                finish();
                return;
            }
            lastLaunchMillis = current;
        }

        LMUHandler.this.routeToTarget();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this launch and not the one that
        // created the activity.
        setIntent(intent);
        if (handleIntent(intent)) return;
        LMUHandler.this.routeToTarget();

    }
}
