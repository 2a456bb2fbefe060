/*
 * Provides static helpers that a TV launcher uses to read and change device state. They resolve
 * launchers, the home activity, dream services and recent apps through PackageManager and
 * UsageStatsManager, read and write Settings.Secure and Settings.Global values, and switch the
 * app's own components on or off. Almost every method reads the shared BaseClass.context or
 * BaseClass.manager, so those must be set before any call. Privileged work goes through a local
 * shell bridge: ensureServerRunning starts a SystemSocketServer on port 9060 once
 * WRITE_SECURE_SETTINGS is held, isServerRunning probes that port, and runShellCommand sends
 * commands to it through toybox nc. Launcher choices stored in LauncherState are checked against
 * PackageManager and reset when their activity has disappeared.
 */
package com.dramerix.tn;

import common.ItemComparator;
import common.PermissionRecheck;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.service.dreams.DreamService;
import android.widget.Toast;

import app.dispatch.DispatchRunnable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.b_2;

import app.model.ActivityEntry;
import model.DreamEntry;
import app.model.RecentApp;

import app.ui.AppLabelComparator;
import app.ui.ClickDispatcher;
import app.ui.DialogCloser;
import app.ui.DialogFinisher;
import app.ui.LauncherState;
import app.ui.LocalPortProbe;

import com.dramerix.tn.ui.SettingsActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Holds no per-instance state; the single instance from getInstance exists mainly to reach the
 * dialog-showing askWriteSecureSettingsPermission overload, which is an instance method.
 */
public final class SystemHelper {

    /**
     * Starts the activity by wrapping the intent in an immutable PendingIntent and sending it,
     * instead of calling startActivity directly. NEW_TASK is added to the caller's own intent
     * object, because the context may not be an activity. Request code 1000 with
     * FLAG_UPDATE_CURRENT makes every call with an equal intent reuse one PendingIntent and
     * replace its extras. Any failure is swallowed, so the caller gets no sign that nothing was
     * launched.
     */
    public static void launchViaPendingIntent(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            context,
                            1000,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntent.send();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Sends one command to the local shell server and returns its output as text, starting the
     * server first if the port probe reports it down. Lines reading Success are dropped and all
     * other lines are joined with newlines and trimmed, so a command with no output returns an
     * empty string. Any IOException is turned into a returned string that starts with Error:, so
     * callers must inspect the text rather than catch an exception.
     */
    public static String runShellCommand(FragmentActivity activity, String command) {
        StringBuilder response = new StringBuilder();
        Process process = null;
        BufferedWriter writer = null;
        BufferedReader reader = null;
        if (!getInstance().isServerRunning()) {
            getInstance().ensureServerRunning();
        }
        try {
            // redirectErrorStream merges nc's stderr into stdout, so nc's own error messages reach
            // the read loop as ordinary lines.
            process = new ProcessBuilder("toybox", "nc", "localhost", String.valueOf(9060))
                    .redirectErrorStream(true)
                    .start();

            writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // The appended echo prints a sentinel after the command finishes, so the reader knows
            // where the output ends without waiting for the socket to close.
            writer.write(command + "; echo __END__");
            writer.newLine();
            writer.flush();

            String line;
            // Reading stops at the sentinel or at end of stream, whichever comes first; if the
            // server closes without echoing the sentinel, whatever was read so far is returned.
            while ((line = reader.readLine()) != null) {
                if (line.trim().equals("__END__"))
                    break;
                if (line.trim().equals("Success"))
                    continue;
                // Only when an activity is supplied does a refused connection post
                // DispatchRunnable mode 1 to the main thread after 500 ms and return the Error:
                // text. With a null activity, the refusal message is simply added to the output.
                if (line.contains("nc: connect: Connection refused") && activity != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new DispatchRunnable(1, activity), 500);
                    throw new IOException("Connection refused. Restarting LM");
                }
                response.append(line).append('\n');
            }
        } catch (IOException e) {
            return "Error: " + e.getMessage();
        } finally {
            // Cleanup runs on every path, including the error return, so the nc child process is
            // always destroyed before the method returns.
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException ignored) {
            }
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException ignored) {
            }
            if (process != null)
                process.destroy();
        }

        return response.toString().trim();
    }

    /**
     * Writes an explicit ENABLED or DISABLED state for one of this app's components. Either way
     * the manifest's own enabled value no longer applies afterwards. DONT_KILL_APP keeps the
     * running process alive after the change.
     */
    public static void setComponentEnabled(boolean enabled, Class<?> clazz) {
        Context appContext = BaseClass.context.getApplicationContext();
        ComponentName componentName = new ComponentName(appContext, clazz);
        int newState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        appContext.getPackageManager().setComponentEnabledSetting(componentName, newState,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Stores 1 in the bootanim.real_home_ready secure setting, but only when
     * BaseClass.bootAnimReady is set and the permission is held. It writes only when the current
     * value reads 0, with a missing key counting as 0, so any other existing value is left
     * untouched.
     */
    public static void markBootAnimHomeReady() {
        if (BaseClass.bootAnimReady && askWriteSecureSettingsPermission()) {
            int value = Settings.Secure.getInt(BaseClass.context.getContentResolver(), "bootanim.real_home_ready", 0);
            if (value == 0)
                Settings.Secure.putInt(BaseClass.context.getContentResolver(), "bootanim.real_home_ready", 1);
        }
    }

    /**
     * Accepts either a flattened package/class string or a bare package name. With a slash that is
     * not the last character, the text before it is the package and the text after it is the
     * class, and a class starting with a dot is expanded against the package, e.g.
     * com.example/.Main becomes com.example/com.example.Main. Otherwise, as with com.example or
     * com.example/, the whole string is looked up as a package and its launch intent's component
     * is returned; requireNonNull throws NullPointerException when there is no launch intent.
     */
    public static ComponentName parseComponentName(String component) {
        int separator = component.indexOf('/');
        final ComponentName componentName;
        if (separator >= 0 && separator + 1 < component.length()) {
            String pkg = component.substring(0, separator);
            String cls = component.substring(separator + 1);
            if (!cls.isEmpty() && cls.charAt(0) == '.') {
                cls = pkg + cls;
            }
            componentName = new ComponentName(pkg, cls);
        } else {
            componentName = Objects.requireNonNull(BaseClass.manager.getLaunchIntentForPackage(component)).getComponent();
        }
        return componentName;
    }

    /**
     * Places the fragment as the activity's entire content under tag LMU_GS, and only on a fresh
     * start, since on recreation the fragment manager restores fragments itself. An already
     * present tagged fragment also stops a second one being stacked.
     */
    public static void attachGuidedStepFragment(FragmentActivity activity, Bundle savedInstanceState, b_2 fragment) {
        if (savedInstanceState == null) {
            // Reading the decor view forces the window to create its content container before the
            // fragment is put into android.R.id.content.
            activity.getWindow().getDecorView();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag("LMU_GS") != null) {
                return;
            }

            // Replaces whatever is in the content container
            fragmentManager.beginTransaction().replace(android.R.id.content, fragment, "LMU_GS").commitAllowingStateLoss();
        }
    }



    /**
     * Resolves HOME with no flags and reports whether the chosen activity belongs to this app.
     * When several home apps exist and none is set as default, resolution yields the system
     * chooser, so the result is false. A null resolution throws NullPointerException.
     */
    public static boolean isHomeLauncherDefault() {
        final Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolveInfo =
                BaseClass.manager.resolveActivity(homeIntent, 0);
        return Objects.requireNonNull(resolveInfo).activityInfo != null
                && BaseClass.context.getPackageName().equals(resolveInfo.activityInfo.packageName);
    }

    /**
     * Returns false without doing anything when WRITE_SECURE_SETTINGS is missing. Otherwise it
     * returns true at once if the port answers; if not, it starts the server on 9060 and probes
     * again straight away. Because the probe waits at most 100 ms, a server that takes longer to
     * come up is reported as not started and triggers the toast, which needs a Looper thread.
     */
    public static boolean ensureServerRunning() {
        if (getInstance().askWriteSecureSettingsPermission()) {
            if (isServerRunning())
                return true;
            // Start the socket server on 9060
            if (!isServerRunning()) {
                new SystemSocketServer().startSystemServer(BaseClass.context, 9060);
                boolean started = isServerRunning();

                // The exemptions row is deleted only after the second probe confirms the server is
                // up; on failure it is left in place.
                if (started) {
                    // Remove from Hidden API Blacklist exemptions
                    BaseClass.context.getContentResolver().delete(
                            Settings.Secure.CONTENT_URI,
                            Settings.Secure.NAME + "=?",
                            new String[]{"hidden_api_blacklist_exemptions"});
                } else {
                    Toast.makeText(BaseClass.context, "Unable to start LM server automatically.\n" +
                            "Some features of LM will not work...", Toast.LENGTH_LONG).show();
                }
                return started;
            }
        }
        return false;
    }

    /**
     * Returns 1 or 2 based on the amazon_ambient_enabled secure setting: 1 when it reads 1, and 2
     * when it reads 0. For a missing key (-1) or any other value, it first writes 900000 to
     * ambient_inactivity_to. It then sets both ambient keys to 1 and returns 1 only when
     * Build.MODEL equals the one model string checked; otherwise it sets both to 0 and returns 2.
     * Without the permission nothing is read and 2 is returned.
     */
    public static int configureAmbientMode() {
        if (getInstance().askWriteSecureSettingsPermission()) {
            final ContentResolver resolver = BaseClass.context.getApplicationContext().getContentResolver();
            int settingValue = Settings.Secure.getInt(resolver, "amazon_ambient_enabled", -1);
            switch (settingValue) {
                case 1:
                    return 1;
                case 0:
                    return 2;
                default:
                    Settings.Secure.putInt(resolver, "ambient_inactivity_to", 900000);
                    if (Build.MODEL.equals("AFTKRT")) {
                        Settings.Secure.putInt(resolver, "amazon_ambient_enabled", 1);
                        Settings.Secure.putInt(resolver, "ambient_experience_enabled", 1);
                        return 1;
                    } else {
                        Settings.Secure.putInt(resolver, "amazon_ambient_enabled", 0);
                        Settings.Secure.putInt(resolver, "ambient_experience_enabled", 0);
                        return 2;
                    }
            }
        }
        return 2;
    }

    /**
     * Chooses the active screensaver and always returns a DreamEntry, never null. The stored
     * screensaver_components value is used when it contains a slash, parses as a component and
     * that component is enabled. Otherwise the default component setting is used, then the first
     * enabled dream service by label, then the systemui Somnambulator, and finally a hand-built
     * placeholder when even that fails to resolve.
     */
    public static DreamEntry getActiveScreensaver() {
        final Context context = BaseClass.context.getApplicationContext();
        PackageManager pm = context.getPackageManager();

        ComponentName active = null;
        try {
            String currentSetting = Settings.Secure.getString(context.getContentResolver(), "screensaver_components");
            if (currentSetting != null && currentSetting.contains("/")) {
                active = ComponentName.unflattenFromString(currentSetting);
            }

            boolean activeEnabled = false;
            if (active != null) {
                Context appContext = BaseClass.context.getApplicationContext();
                int state = appContext.getPackageManager().getComponentEnabledSetting(active);
                // DEFAULT means no override is stored, so the manifest's enabled flag decides. An
                // explicit state decides directly, and every explicit state other than ENABLED
                // counts as off.
                if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    try {
                        activeEnabled = appContext.getPackageManager().getServiceInfo(active, 0).enabled;
                    } catch (PackageManager.NameNotFoundException e) {
                        activeEnabled = false;
                    }
                } else {
                    activeEnabled = state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                }
            }

            if (!activeEnabled) {
                String defaultComponent = Settings.Secure.getString(context.getContentResolver(), "screensaver_default_component");
                if (defaultComponent != null) {
                    // Copies the default into the active setting as a side effect. Without
                    // WRITE_SECURE_SETTINGS this write throws SecurityException, and the outer
                    // catch then falls back to Somnambulator.
                    Settings.Secure.putString(context.getContentResolver(), "screensaver_components", defaultComponent);
                    active = ComponentName.unflattenFromString(defaultComponent);
                } else {
                    // getDreamServices has already sorted the list by label and dropped disabled
                    // services, so index 0 is the first enabled dream by label.
                    List<DreamEntry> dream = SystemHelper.getInstance().getDreamServices(context);
                    if (!dream.isEmpty()) {
                        final DreamEntry firstService = dream.get(0);
                        active = new ComponentName(firstService.getPackageName(), firstService.getClassName());
                    }
                }
            }
            if(active == null) {
                active = new ComponentName("com.android.systemui", "com.android.systemui.Somnambulator");
            }
        } catch (Exception e) {
            active = new ComponentName("com.android.systemui", "com.android.systemui.Somnambulator");
        }
        // Resolution is checked separately because a chosen component, such as one taken from the
        // default setting, may not be installed.
        ResolveInfo dreamInfo = pm.resolveService(new Intent().setComponent(active), 0);
        if (dreamInfo == null) {
            ComponentName fallback = new ComponentName("com.android.systemui",
                    "com.android.systemui.Somnambulator"
            );
            dreamInfo = pm.resolveService(new Intent().setComponent(fallback), 0);
        }

        if (dreamInfo == null) {
            // The placeholder has only package names and a class name filled in; this keeps the
            // DreamEntry constructor from receiving a null serviceInfo or applicationInfo.
            dreamInfo = new ResolveInfo();
            dreamInfo.serviceInfo = new ServiceInfo();

            dreamInfo.serviceInfo.packageName = "android";
            dreamInfo.serviceInfo.name    = "DefaultScreensaver";
            dreamInfo.serviceInfo.applicationInfo =
                    new ApplicationInfo();
            dreamInfo.serviceInfo.applicationInfo.packageName = "android";
        }
        return new DreamEntry(context, dreamInfo);
    }

    /**
     * Creates the shared instance lazily. The method is synchronized, so concurrent first calls
     * still create only one instance.
     */
    public static synchronized SystemHelper getInstance() {
        if (instance == null) {
            instance = new SystemHelper();
        }
        return instance;
    }

    /**
     * Builds ActivityEntry items from the CL_SW_APPS preferences, in which each key is a class
     * name and each value is its package name; non-string values are skipped. Components whose
     * activity is no longer installed are dropped by the getActivityInfo check. Each remaining
     * component is resolved through an explicit intent to obtain a ResolveInfo. The preferences
     * come from BaseClass.context, while PackageManager comes from the context passed in.
     */
    public static ArrayList loadSwitchApps(Context context) {
        Map<String, ?> allActivities;
        allActivities = BaseClass.context.getSharedPreferences("CL_SW_APPS", Context.MODE_PRIVATE)
                .getAll();
        PackageManager pm = context.getPackageManager();
        Map<String, ResolveInfo> result = new HashMap<>();

        for (Map.Entry<String, ?> entry : allActivities.entrySet()) {
            String className = entry.getKey();
            Object value = entry.getValue();
            if (!(value instanceof String))
                continue;
            String packageName = (String) value;
            ComponentName cn = new ComponentName(packageName, className);
            try {
                pm.getActivityInfo(cn, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }

            List<ResolveInfo> found =
                    pm.queryIntentActivities(
                            new Intent(Intent.ACTION_MAIN).setComponent(cn), 0);
            for (ResolveInfo info : found) {
                String key = info.activityInfo.packageName + "/" + info.activityInfo.name;
                // The key is package/class, so a component saved twice or returned twice yields
                // one entry, and the first one seen is kept.
                if (!result.containsKey(key)) {
                    result.put(key, info);
                }
            }
        }
        ArrayList<ResolveInfo> merged = new ArrayList<>(result.values());
        merged.sort(new ResolveInfo.DisplayNameComparator(pm));

        ArrayList<ActivityEntry> out = new ArrayList<>();
        for (ResolveInfo info : merged) {
            out.add(new ActivityEntry(context, info, true));
        }
        return out;
    }

    /**
     * Returns the launcher stored in LauncherState if its activity still exists. Otherwise it asks
     * LauncherState to reset that launcher and returns the value after the reset, which is not
     * checked again.
     */
    public static ComponentName getCurrentLauncherActivity() {
        final ComponentName comp = LauncherState.getInstance().launcher;
        Context appContext = BaseClass.context.getApplicationContext();

        try {
            appContext.getPackageManager().getActivityInfo(comp, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LauncherState.getInstance().resetLauncher(BaseClass.context);
            return LauncherState.getInstance().launcher;
        }
        return comp;
    }

    /**
     * Uses the same check-or-reset pattern as getCurrentLauncherActivity, applied to
     * LauncherState.doubleTapApp.
     */
    public static ComponentName getDefaultLauncherActivity() {
        final ComponentName comp = LauncherState.getInstance().doubleTapApp;
        Context appContext = BaseClass.context.getApplicationContext();
        try {
            appContext.getPackageManager().getActivityInfo(comp, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LauncherState.getInstance().resetDoubleTapApp(BaseClass.context);
            return LauncherState.getInstance().doubleTapApp;
        }
        return comp;
    }

    /**
     * Lists launchable activities in two runs. The first run holds leanback launcher activities
     * plus plain launcher activities not already present under the same package/class key, sorted
     * together by display name. The second run holds saved switch apps from loadSwitchApps, sorted
     * with ItemComparator(2) and appended after the first. For example, an activity listed under
     * both categories appears once, with its leanback ResolveInfo.
     */
    public static ArrayList getLauncherApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> atvLaunchers =
                pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER), 0 );
        Map<String, ResolveInfo> merged = new HashMap<>();
        /* 1. leanback launchers first */
        for (ResolveInfo info : atvLaunchers)
            merged.put(info.activityInfo.packageName + "/" + info.activityInfo.name, info);

        /* 2. anything that only shows up as a phone/tablet launcher */
        List<ResolveInfo> mobileLaunchers =
                pm.queryIntentActivities(
                        new Intent(Intent.ACTION_MAIN)
                                .addCategory(Intent.CATEGORY_LAUNCHER), 0);

        for (ResolveInfo info : mobileLaunchers) {
            String key = info.activityInfo.packageName + "/" + info.activityInfo.name;
            if (!merged.containsKey(key))
                merged.put(key, info);
        }

        ArrayList<ResolveInfo> resolves = new ArrayList<>(merged.values());
        resolves.sort(new ResolveInfo.DisplayNameComparator(pm));
        ArrayList<ActivityEntry> activities = new ArrayList<>();
        for (ResolveInfo info : resolves) {
            ActivityEntry entry = new ActivityEntry(context, info);
            activities.add(entry);
        }
        ArrayList<ActivityEntry> switchAppActivities = loadSwitchApps(context);
        switchAppActivities.sort(new ItemComparator(2));

        // A switch app is skipped when its package/class key already appears among the queried
        // launchers, so it never shows up twice.
        for (ActivityEntry mobileActivity : switchAppActivities) {
            String key = mobileActivity.getPackageName() + "/" + mobileActivity.getClassName();
            if (!merged.containsKey(key))
                activities.add(mobileActivity);
        }
        return activities;
    }

    /**
     * Queries every service that answers the DreamService interface, including metadata, and keys
     * them by package/class, so a later duplicate replaces an earlier one. It sorts them with
     * AppLabelComparator(pm, 0) and wraps only those whose serviceInfo is present and enabled.
     */
    public static ArrayList getDreamServices(Context context) {
        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> query =
                pm.queryIntentServices(
                        new Intent(DreamService.SERVICE_INTERFACE),
                        PackageManager.GET_META_DATA
                );
        Map<String, ResolveInfo> merged = new HashMap<>();
        for (ResolveInfo info : query) {
            if(info.serviceInfo != null)
            merged.put(info.serviceInfo.packageName + "/" + info.serviceInfo.name, info);
        }

        ArrayList<ResolveInfo> resolves = new ArrayList<>(merged.values());
        resolves.sort(new AppLabelComparator(pm, 0));
        ArrayList<DreamEntry> activities = new ArrayList<>();
        for (ResolveInfo next : resolves) {
            if (next.serviceInfo == null || !next.serviceInfo.enabled) {
                continue;
            }
            DreamEntry entry = new DreamEntry(context, next);
            activities.add(entry);
        }
        return activities;
    }




    /**
     * Finds the app to switch back to from the last 24 hours of usage events. Each
     * MOVE_TO_FOREGROUND outside the excluded packages overwrites its package's map entry, so the
     * map ends with each package's latest foreground event. The entries are sorted with
     * ItemComparator(1) and the first five are kept. Returns null when there is no usage data or
     * nothing qualifies.
     */
    public static RecentApp getRecentApp() {
        Context context = BaseClass.context.getApplicationContext();
        List<RecentApp> appResults = new ArrayList<>();

        final UsageStatsManager usageStats = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStats != null) {
            Set<String> excludedPackages = new HashSet<>();
            excludedPackages.add(context.getPackageName());
            excludedPackages.add("com.amazon.tv.settings.v2");
            excludedPackages.add("android");

            long now = System.currentTimeMillis();
            long oneDayAgo = now - 1000L * 60 * 60 * 24;

            UsageEvents usageEvents = usageStats.queryEvents(oneDayAgo, now);
            if (usageEvents != null) {
                Map<String, RecentApp> latestAppMap = new HashMap<>();
                // One Event object is refilled by every getNextEvent call, so its values are
                // copied into a new RecentApp before the next read.
                UsageEvents.Event event = new UsageEvents.Event();

                while (usageEvents.hasNextEvent()) {
                    usageEvents.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND ) {
                        String packageName = event.getPackageName();
                        String activityName = event.getClassName();
                        if (!excludedPackages.contains(packageName)) {
                            latestAppMap.put(packageName, new RecentApp(packageName, activityName, event.getTimeStamp()));
                        }
                    }
                }

                ArrayList<RecentApp> recentApps = new ArrayList<>(latestAppMap.values());
                recentApps.sort(new ItemComparator(1));

                int limit = Math.min(5, recentApps.size());
                for (int i = 0; i < limit; i++) {
                    appResults.add(recentApps.get(i));
                }
            }
        }
        if (appResults.isEmpty()) {
            return null;
        }
        String homeLauncher;
        // When this app is the default home, the launcher stored in LauncherState counts as home.
        // Otherwise the system's resolved home package is used, and requireNonNull throws if HOME
        // resolves to nothing.
        if(getInstance().isHomeLauncherDefault())
            homeLauncher = getCurrentLauncherActivity().getPackageName();
        else{
            Intent homeIntent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME);
            ResolveInfo homeInfo = BaseClass.context.getPackageManager()
                    .resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
            homeLauncher = Objects.requireNonNull(homeInfo).activityInfo.packageName;
        }
        // The most recent app is skipped unless it is the home launcher itself
        int current = appResults.get(0).packageName.equals(homeLauncher) ? 0 : 1;

        // With a single result that is not the home launcher, current becomes 1, nothing is left
        // to scan, and null is returned.
        if (current >= appResults.size()) {
            return null;
        }

        // Example: for results [home, A, B] the scan starts at index 0, skips home and returns A.
        // For [A, home, B] it starts at index 1, skips home and returns B.
        List<RecentApp> fallback = appResults.subList(current, appResults.size());
        for (RecentApp recentApp : fallback) {
            if (!recentApp.packageName.equals(homeLauncher)) {
                return recentApp;
            }
        }

        return null;
    }

    /**
     * Uses the same check-or-reset pattern as getCurrentLauncherActivity, applied to
     * LauncherState.liveTvApp.
     */
    public static ComponentName getSecondaryLauncherActivity() {
        final ComponentName comp = LauncherState.getInstance().liveTvApp;
        Context appContext = BaseClass.context.getApplicationContext();
        try {
            appContext.getPackageManager().getActivityInfo(comp, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LauncherState.getInstance().resetLiveTvApp(BaseClass.context);
            return LauncherState.getInstance().liveTvApp;
        }
        return comp;
    }

    /**
     * Parses the text after the last dot of the global overscan_values setting and divides it by
     * 1250 using integer division. For example, a tail of 2500 gives 2 and a tail of 1249 gives 0.
     * With no dot, lastIndexOf returns -1 and the whole string is parsed. A non-numeric tail
     * throws NumberFormatException to the caller, and a missing setting gives 0.
     */
    public static int getOverscanOffset() {
        String currentScanValues =  Settings.Global.getString(BaseClass.context.getContentResolver(), "overscan_values");
        if (currentScanValues == null) return 0;
        int dotIndex = currentScanValues.lastIndexOf(".");
        int scanValue = Integer.parseInt(currentScanValues.substring(dotIndex + 1));
        return (scanValue / 1250);
    }

    /**
     * Returns true at once when the permission is held. Otherwise it shows a non-cancelable dialog
     * with Recheck, Exit and Close handlers, posts a PermissionRecheck carrying the dialog and
     * handler to the main thread, and returns false without waiting for the user. builder.show()
     * needs the activity's UI thread.
     */
    public final boolean askWriteSecureSettingsPermission(FragmentActivity activity) {
        if (getInstance().askWriteSecureSettingsPermission()) {
            return true;
        }
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity);
        builder.setTitle("Permissions Needed");
        builder.setMessage(
                "WRITE_SECURE_SETTINGS permission is needed for this app to work," +
                        "\nUse LM Toolbox to setup this app," +
                        "\n or use the following command on another device" +
                        "\n\nadb shell pm grant com.dramerix.tn android.permission.WRITE_SECURE_SETTINGS");
        builder.setPositiveButton(
                "Recheck",
                new ClickDispatcher(this, 0, activity)
        );
        builder.setNegativeButton(
                "Exit",
                new DialogFinisher(activity, 0));
        builder.setNeutralButton(
                "Close",
                new DialogCloser(0));
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();
        final Handler uiThreadHandler = new Handler(Looper.getMainLooper());
        uiThreadHandler.post(new PermissionRecheck(activity, dialog, uiThreadHandler));
        return false;
    }

    /**
     * Looks the string up through the application context, so any configuration that applies only
     * to an activity is not used.
     */
    public static String getResourceString(int resId) {
        Context context = BaseClass.context.getApplicationContext();
        return context.getResources().getString(resId);
    }

    /**
     * Returns at once below API 26. Otherwise, when the usage-stats app op is not MODE_ALLOWED
     * (0), it sends an appops allow command through runShellCommand and then blocks the calling
     * thread for 200 ms. The shell output is discarded, so a failed grant is silent and only shows
     * up later as missing usage data.
     */
    public static void grantUsageStatsPermission(FragmentActivity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        Context context = activity.getApplicationContext();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int permissionValue = appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(),
                context.getPackageName()
        );
        if (permissionValue != 0) {
            runShellCommand(activity, "appops set " + context.getPackageName() + " GET_USAGE_STATS allow");
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Produces a package/fully-qualified-class string that parseComponentName splits back into a
     * ComponentName; launchHome uses it as its fallback.
     */
    public static String getSettingsComponentName() {
        return BaseClass.context.getPackageName() + "/" + SettingsActivity.class.getName();
    }

    /**
     * Checks the permission for this process or the current IPC caller. WRITE_SECURE_SETTINGS
     * cannot be requested through a runtime prompt, which is why the dialog overload shows a pm
     * grant command.
     */
    public static boolean askWriteSecureSettingsPermission() {
        return BaseClass.context.checkCallingOrSelfPermission("android.permission.WRITE_SECURE_SETTINGS") ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads ADB_ENABLED from global settings; any exception, and any value other than 1, gives
     * false.
     */
    public static boolean isAdbEnabled() {
        boolean enabled = false;
        try {
            int value = Settings.Global.getInt(BaseClass.context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
            enabled = (value == 1);
        } catch (Exception ignored) {
        }
        return enabled;
    }

    /**
     * Mirrors the state logic of getActiveScreensaver, but for an activity. A class that is not an
     * activity in this app's manifest throws NameNotFoundException and gives false when no
     * explicit state is stored.
     */
    public static boolean isComponentEnabled(Class<?> clazz) {
        Context appContext = BaseClass.context.getApplicationContext();
        ComponentName componentName = new ComponentName(appContext, clazz);
        PackageManager pm = appContext.getPackageManager();
        int state = pm.getComponentEnabledSetting(componentName);

        if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            try {
                ActivityInfo info = pm.getActivityInfo(componentName, 0);
                return info.enabled;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * Runs LocalPortProbe on a new single-thread executor for each call and waits at most 100 ms
     * for the answer. A timeout, an interrupt or an exception inside the probe all count as not
     * running. shutdown does not interrupt a probe still in progress; it lets that probe finish in
     * the background.
     */
    public static boolean isServerRunning() {
        ExecutorService executor = null;
        Callable<Boolean> task = new LocalPortProbe();

        executor =
                Executors.newSingleThreadExecutor();
        Future<Boolean> future = executor.submit(task);
        try {
            return future.get(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            return false;
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Returns false only when the default home activity's class name contains one of the two
     * listed class names. No resolution, a null name, any other name or any exception all give
     * true.
     */
    public static boolean isStockHomeLauncher() {
        try {
            final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);

            final ResolveInfo resolveInfo =
                    BaseClass.manager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                String defaultLauncher = resolveInfo.activityInfo.name;
                if (defaultLauncher == null) return true;
                if (defaultLauncher.contains("com.amazon.tv.launcher.ui.HomeActivity_vNext"))
                    return false;
                if (defaultLauncher.contains("com.amazon.firehomestarter.HomeStarterActivity"))
                    return false;
            }

        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * The argument is looked up as a package name. The result is the application's enabled flag,
     * or false when the package is not installed.
     */
    public static boolean isPackageEnabled(String component) {
        boolean exists = false;
        try {
            PackageManager packageManager = BaseClass.manager;
            ApplicationInfo appInfo = packageManager.getApplicationInfo(component, 0);
            exists = appInfo.enabled;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return exists;
    }

    /**
     * Launches the launcher stored in LauncherState through a PendingIntent, and falls back to
     * this app's SettingsActivity only when getCurrentLauncherActivity returns null.
     */
    public static void launchHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        final ComponentName comp = getCurrentLauncherActivity();
        ComponentName componentName =
                comp == null ? parseComponentName(getSettingsComponentName()) : comp;
        intent.setComponent(componentName);
        launchViaPendingIntent(context, intent);
    }

    /**
     * Starts SettingsActivity in a new, cleared task and passes on the caller's intent extras. It
     * then finishes the caller and removes its task; if SettingsActivity cannot be found, the
     * caller is only finished.
     */
    public static void openSettings(FragmentActivity mainActivity) {
        Intent intent = new Intent(mainActivity.getApplicationContext(), SettingsActivity.class);
        Bundle extras = null;
        if (mainActivity.getIntent() != null) {
            extras = mainActivity.getIntent().getExtras();
        }
        if (extras != null) {
            intent.putExtras(mainActivity.getIntent().getExtras());
        }
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        try {
            // Start the SettingsActivity
            mainActivity.startActivity(intent);
            // Then finish this activity and remove its task
            mainActivity.finishAndRemoveTask();
        } catch (ActivityNotFoundException ignored) {
            mainActivity.finish();
        }
    }

    /**
     * Assigned here only inside the synchronized getInstance; being public, it can also be read or
     * replaced directly.
     */
    public static SystemHelper instance;

}
