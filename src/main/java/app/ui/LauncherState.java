package app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.dramerix.tn.BaseClass;
import com.dramerix.tn.SystemHelper;

/**
 * Keeps the chosen launcher, live TV app and double-tap app as ComponentNames in a lazily created
 * singleton backed by the shared preferences. getInstance reads the stored values once. Each reset
 * method restores one choice to the settings component, writes it back under the same key, and
 * returns a ResolveInfo for a fixed fallback activity.
 */
public final class LauncherState {

    public static LauncherState instance;

    public SharedPreferences prefs;
    public SystemHelper helper;
    public ComponentName launcher;
    public ComponentName liveTvApp;
    public ComponentName doubleTapApp;
    public boolean doubleTapEnabled;

    public static LauncherState getInstance() {
        LauncherState result;
        if (instance == null) {
            result = new LauncherState();
            // BaseClass.preferences must already be set by the first call; if it is null,
            // getBoolean below throws.
            SharedPreferences prefs = BaseClass.preferences;
            result.prefs = prefs;
            result.helper = SystemHelper.getInstance();
            result.doubleTapEnabled = prefs.getBoolean("LM_DOUBLE_TAP_HANDLER_STATE", false);
            result.helper.getClass();
            // A missing key falls back to the settings component name, so with nothing stored all
            // three choices resolve to that same component.
            result.launcher = SystemHelper.parseComponentName(prefs.getString("LM_CHOSEN_LAUNCHER", SystemHelper.getSettingsComponentName()));
            result.liveTvApp = SystemHelper.parseComponentName(prefs.getString("LM_LIVE_TV_APP", SystemHelper.getSettingsComponentName()));
            result.doubleTapApp = SystemHelper.parseComponentName(prefs.getString("LM_DOUBLE_TAP_HANDLER_APP", SystemHelper.getSettingsComponentName()));
            // Values are read only on this first call; later edits made directly to the
            // preferences are not re-read here.
            instance = result;
        } else {
            result = instance;
        }
        return result;
    }

    /**
     * The field and the stored string change together, so the in-memory choice matches what
     * getInstance would load later.
     */
    public ResolveInfo resetDoubleTapApp(Context context) {
        Toast.makeText(context, "App not Found, Resetting...", Toast.LENGTH_SHORT).show();
        this.helper.getClass();
        this.doubleTapApp = SystemHelper.parseComponentName(SystemHelper.getSettingsComponentName());
        SharedPreferences.Editor editor = this.prefs.edit();
        SystemHelper systemHelper = SystemHelper.getInstance();
        ComponentName componentName = this.doubleTapApp;
        systemHelper.getClass();
        editor.putString("LM_DOUBLE_TAP_HANDLER_APP", componentName.flattenToString());
        // apply() writes to disk in the background, while the in-memory preferences show the new
        // value at once.
        editor.apply();
        // The ResolveInfo comes from getDefaultLauncherActivity(), not from the component just
        // stored, and resolveActivity returns null when nothing matches.
        return context.getPackageManager().resolveActivity(new Intent().setComponent(SystemHelper.getDefaultLauncherActivity()), 0);
    }

    public ResolveInfo resetLauncher(Context context) {
        Toast.makeText(context, "Launcher not Found, Resetting...", Toast.LENGTH_SHORT).show();
        this.helper.getClass();
        this.launcher = SystemHelper.parseComponentName(SystemHelper.getSettingsComponentName());
        SharedPreferences.Editor editor = this.prefs.edit();
        SystemHelper systemHelper = SystemHelper.getInstance();
        ComponentName componentName = this.launcher;
        systemHelper.getClass();
        editor.putString("LM_CHOSEN_LAUNCHER", componentName.flattenToString());
        editor.apply();
        // Here the fallback that is resolved is getCurrentLauncherActivity().
        return context.getPackageManager().resolveActivity(new Intent().setComponent(SystemHelper.getCurrentLauncherActivity()), 0);
    }

    public ResolveInfo resetLiveTvApp(Context context) {
        Toast.makeText(context, "App not Found, Resetting...", Toast.LENGTH_SHORT).show();
        this.helper.getClass();
        this.liveTvApp = SystemHelper.parseComponentName(SystemHelper.getSettingsComponentName());
        SharedPreferences.Editor editor = this.prefs.edit();
        SystemHelper systemHelper = SystemHelper.getInstance();
        ComponentName componentName = this.liveTvApp;
        systemHelper.getClass();
        editor.putString("LM_LIVE_TV_APP", componentName.flattenToString());
        editor.apply();
        // Here the fallback that is resolved is getSecondaryLauncherActivity().
        return context.getPackageManager().resolveActivity(new Intent().setComponent(SystemHelper.getSecondaryLauncherActivity()), 0);
    }
}
