/*
 * Builds the rows of a shortcut screen and acts on the row picked. L adds an optional recent-app
 * row with a header, a network row whose text shows the first site-local IPv4 address found, sleep
 * and reboot rows, and rows for fixed system activities that are added only when their component
 * resolves on the device. Each row carries a numeric id, and O branches on that id to launch an
 * intent, run a shell command through SystemHelper, or relaunch the recent app. recentApp is read
 * once in the constructor and shared by L and O.
 */
package app.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.GuidedAction;

import com.dramerix.tn.R;
import com.dramerix.tn.SystemHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Objects;

import androidx.leanback.widget.GuidanceStylist;

import androidx.core.content.res.ResourcesCompat;

import app.settings.PageGuidanceStylist;

public final class HomeShortcutsFragment extends androidx.leanback.app.b_2 {
    public View rootView;
    public final Context context;
    /**
     * Null when SystemHelper threw in the constructor; then L shows neither the recent-app row nor
     * its header, and id 5 in O does nothing.
     */
    public final RecentApp recentApp;

    /**
     * Explicit intents shared by every instance. launchIntent adds flags to the instance it is
     * given, so after a first launch these objects keep those flags. networkIntent's row is added
     * without a resolve check.
     */
    public static final Intent networkIntent = new Intent(Intent.ACTION_MAIN)
        .setComponent(new ComponentName(
                "com.amazon.tv.settings.v2",
                "com.amazon.tv.settings.v2.tv.network.NetworkActivity"));

    public static final Intent veneziaHomeIntent = new Intent(Intent.ACTION_MAIN)
        .setComponent(new ComponentName("com.amazon.venezia", "com.amazon.venezia.ade.ADEHomeActivity"));

    public static final Intent castSinkIntent = new Intent(Intent.ACTION_MAIN)
        .setComponent(new ComponentName("com.amazon.cast.sink", "com.amazon.cast.sink.DisplayMirroringSinkActivity"));
    public static final Intent launcherSettingsIntent = new Intent(Intent.ACTION_MAIN)
            .setComponent(new ComponentName("com.amazon.tv.launcher", "com.amazon.tv.launcher.ui.MainSettingsActivity"));

    /**
     * Carries a custom action and two extras on top of the explicit component; the copy made in
     * launchIntent's fallback keeps the action and extras but swaps the component and replaces the
     * flags.
     */
    public static final Intent applicationsIntent = new Intent("com.amazon.device.settings.action.APPLICATIONS")
        .setComponent(new ComponentName("com.amazon.tv.settings.v2", "com.amazon.tv.settings.v2.tv.applications.ApplicationsActivity"))
        .putExtra("parent_screen_name", "SettingsHomeScreen")
        .putExtra("parental_control_validated", true);
    public static final Intent appsGridIntent = new Intent(Intent.ACTION_MAIN)
            .setComponent(new ComponentName("com.amazon.venezia", "com.amazon.venezia.grid.AppsGridLauncherActivity"));

    /**
     * Any exception from SystemHelper.getInstance or getRecentApp is swallowed, so construction
     * does not fail on it and recentApp is left null.
     */
    public HomeShortcutsFragment(Context context) {
        this.context = context;

        RecentApp recent;
        try {
            recent = SystemHelper.getInstance().getRecentApp();
        } catch (Exception ignored) {
            recent = null;
        }

        recentApp = recent;
    }


    /**
     * Row order here is the display order, while the ids are arbitrary longs (Network is 0, Recent
     * App is 5). O matches on the id alone, so a new row needs an id that O handles and that no
     * other row uses.
     */
    @Override
    public final void L(ArrayList actions) {
        // Recent App Section
        if (recentApp != null) {

            Intent recentAppIntent = new Intent(Intent.ACTION_MAIN).setComponent(recentApp.component);

            // The row needs a resolvable component outside this app's own package, so the shortcut
            // never relaunches this app; a component whose package is gone fails
            // isActivityAvailable and the row is skipped.
            if (recentAppIntent.getComponent() != null && (isActivityAvailable(recentAppIntent)) &&
                    !recentAppIntent.getComponent().getPackageName().equals(context.getPackageName())) {


                // Not a self-intent
                ComponentName  comp = recentApp.component;
                // Stays as shown if the label lookup throws, e.g. NameNotFoundException for a
                // package removed after the check above.
                String appLabel = "No Activity Found";
                Drawable recentAppIcon;
                PackageManager pm = z().getPackageManager();

                try {
                    // getApplicationLabel returns a CharSequence; a label that is not a String
                    // makes the cast throw, and the empty catch leaves the fallback text above.
                    appLabel = "Launch \"" + (String) pm.getApplicationLabel(pm.getApplicationInfo(comp.getPackageName(), PackageManager.GET_META_DATA)) + "\"";
                } catch (Exception ignored) {

                }

                try {
                    recentAppIcon = z().getPackageManager().getApplicationIcon(z().getPackageManager().getApplicationInfo(recentApp.component.getPackageName(), PackageManager.GET_META_DATA));
                } catch (Exception ignored) {
                    // Any failure in the icon lookup falls back to the bundled recent-app
                    // drawable.
                    recentAppIcon = loadIcon(R.drawable.ad_icon_recent_app);
                }

                // Id 5 is the one O uses to relaunch recentApp.
                addRow(actions, 5L, "Recent App", appLabel, recentAppIcon);
            }
            // The header sits outside the inner check, so it is added whenever recentApp is
            // non-null, even if the recent-app row above was skipped.
            String desc = "System Shortcuts";
            desc = desc.toUpperCase();
            SpannableString headerText = new SpannableString(desc);
            // All three spans cover the whole uppercased text: bold, a fixed color, and 1.1 times
            // the normal size.
            headerText.setSpan(new StyleSpan(Typeface.BOLD), 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerText.setSpan(new ForegroundColorSpan(0xFF03A9F4), 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerText.setSpan(new RelativeSizeSpan(1.1f), 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Built with focusable(false), so this header line cannot take focus in the list.
            actions.add(new GuidedAction.Builder(context)
                    .description(headerText)
                    .infoOnly(true)
                    .focusable(false)
                    .build());
        }

        String ipText;
        try {
            String foundIp = null;

            // Any exception while enumerating, such as a SocketException, drops to the catch and
            // shows the settings prompt instead of an address.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            // stops at the first private IPv4 address found
            while (foundIp == null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addressEnumeration = networkInterface.getInetAddresses();

                while (addressEnumeration.hasMoreElements()) {
                    InetAddress address = addressEnumeration.nextElement();

                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address)) {
                        String host = address.getHostAddress();
                        // isSiteLocalAddress accepts only the 10/8, 172.16/12 and 192.168/16
                        // ranges, so a public or 169.254 link-local IPv4 address is passed over.
                        if (host != null && address.isSiteLocalAddress()) {
                            foundIp = host;
                            break;
                        }
                    }
                }
            }

            ipText = (foundIp != null) ? "IP: " + foundIp : "Open Network Settings";

        } catch (Exception e) {
            ipText = "Open Network Settings";
        }

        // The network row is added with id 0 on every device, whatever the address lookup gave; O
        // opens networkIntent for it.
        addRow(actions, 0, "Network", ipText, loadIcon(R.drawable.ad_icon_wifi));

        // Each optional row from here on is added only when its explicit component resolves, so
        // the list shrinks on devices that lack those activities.
        if (isActivityAvailable(appsGridIntent)) {
            addRow(actions, 4L, "Apps", "Your Apps & Games", loadIcon(R.drawable.ad_icon_apps));
        }

        if (isActivityAvailable(veneziaHomeIntent)) {
            addRow(actions, 7L, z().getResources().getString(R.string.tn_settings_venezia_title), z().getResources().getString(R.string.tn_settings_venezia_desc), loadIcon(R.drawable.ad_icon_amazon));
        }

        // Sleep and reboot need no activity and are added unconditionally; O runs shell commands
        // for them.
        addRow(actions, 2L, "Sleep", "Put your FireTV to Sleep", loadIcon(R.drawable.ad_icon_sleep));
        addRow(actions, 3L, "Reboot", "Restart your FireTV", loadIcon(R.drawable.ad_icon_reboot));

        if (isActivityAvailable(castSinkIntent))
            addRow(actions, 8L, z().getResources().getString(R.string.tn_settings_desktop_title), z().getResources().getString(R.string.tn_settings_desktop_desc), loadIcon(R.drawable.ad_icon_desktop_mirroring));

        if (isActivityAvailable(applicationsIntent)) {
            addRow(actions, 1L, "Applications", "Open System Application Page", loadIcon(R.drawable.ad_icon_sh));
        }


        if (isActivityAvailable(launcherSettingsIntent)) {
            addRow(actions, 6L, "System Settings", "Open System Settings", loadIcon(R.drawable.outline_settings_system_daydream_24));
        }
    }

    /**
     * Adds a row to the actions list.
     *
     * @param actions       The action list that the row will be added to
     * @param id            ID of the entry
     * @param title         Primary text
     * @param note          Secondary text
     * @param icon          Icon of the entry
     */
    public final void addRow(ArrayList actions, long id, String title, String note, Drawable icon) {
        // Rows are built with the application context taken from y(), while the header in L uses
        // the context passed to the constructor.
        Context applicationContext = y().getApplicationContext();

        actions.add(new GuidedAction.Builder(applicationContext)
                .id(id)
                .title(title)
                .description(note)
                .icon(icon)
                .build());
    }

    @Override
    public final GuidanceStylist N() {
        return new PageGuidanceStylist(this, 10);
    }

    @Override
    public final void O(GuidedAction action) {

        // Any id with no branch here does nothing.
        long id = action.getId();
        if (id == 0) {
            launchIntent(networkIntent);
        } else if (id == 7) {
            launchIntent(veneziaHomeIntent);
        } else if (id == 2) {
            // Put System to Sleep
            SystemHelper helper = SystemHelper.getInstance();
            // Sleep and reboot share one sequence: ensureServerRunning, then the shell command
            // with a null first argument, then y().finish(). Only the command text differs.
            helper.ensureServerRunning();
            helper.runShellCommand(null, "input keyevent KEYCODE_SLEEP");
            y().finish();
        } else if (id == 3) {
            // Reboot System
            SystemHelper helper = SystemHelper.getInstance();
            helper.ensureServerRunning();
            helper.runShellCommand(null, "svc power reboot");
            y().finish();
        } else if (id == 8) {
            launchIntent(castSinkIntent);
        } else if (id == 1) {
            launchIntent(applicationsIntent);
        } else if (id == 4) {
            launchIntent(appsGridIntent);
        } else if (id == 6) {
            launchIntent(launcherSettingsIntent);
        } else if (id == 5) {
            // Read into a local; the null check matches L, where the id 5 row is only added when
            // recentApp is non-null.
            RecentApp recentApp = this.recentApp;
            if (recentApp != null) {
                Intent intent2 = new Intent(Intent.ACTION_MAIN).setComponent(recentApp.component);
                String packageName = recentApp.packageName;
                try {
                    // The flag bits are ORed onto the intent's own flags before startActivity.
                    y().startActivity(intent2.addFlags(intent2.getFlags() | 0x70000000));

                } catch (SecurityException e) {
                    // Only a SecurityException reaches this fallback: the package's leanback
                    // launch intent is tried first, then its normal launch intent.
                    try {
                        Intent intent = y().getPackageManager()
                                .getLeanbackLaunchIntentForPackage(packageName);
                        if (intent == null)
                            intent = y().getPackageManager()
                                    .getLaunchIntentForPackage(packageName);
                        if (intent != null) {
                            intent.addFlags(268566528);
                        }
                        // If neither lookup found an intent, startActivity gets null and throws,
                        // so the catch shows the toast and calls launchHome.
                        y().startActivity(intent);
                    } catch (Exception ignored) {
                        Toast.makeText(y(), "Error Launching Recent App, Launching Home instead...", Toast.LENGTH_SHORT).show();
                        SystemHelper helper = SystemHelper.getInstance();
                        helper.launchHome(y());
                    }
                } catch (Exception e) {
                    // Any other failure of the first start shows its message and does not fall
                    // back to home.
                    Toast.makeText(y(), "ERR: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the row's title, description and icon into the label, note and icon views of
     * rootView, which must be assigned before this is called.
     */
    @Override
    public final void R(GuidedAction items) {

        ((TextView) this.rootView.findViewById(R.id.label)).setText(items.getTitle());
        ((TextView) this.rootView.findViewById(R.id.note)).setText(items.getDescription());
        ((ImageView) this.rootView.findViewById(R.id.icon)).setImageDrawable(items.getIcon());

    }

    /**
     * Loads from the resources returned by j() with no theme; an unknown id makes
     * ResourcesCompat.getDrawable throw Resources.NotFoundException.
     */
    public final Drawable loadIcon(int drawableId) {
        Resources resources = j();
        return ResourcesCompat.getDrawable(resources, drawableId, null);
    }

    /**
     * True when the package manager resolves the intent to an activity; for these explicit intents
     * that means the named component exists on the device.
     */
    public final boolean isActivityAvailable(Intent intent) {
        PackageManager packageManager = y().getPackageManager();
        return intent.resolveActivityInfo(packageManager, 0) != null;
    }

    /**
     * The fixed component is tried first. On a SecurityException a copy of the intent is pointed
     * at the package's own launch activity instead.
     */
    public final void launchIntent(Intent intent) {
        try {
            // addFlags changes the intent that was passed in, so a static intent keeps these bits
            // after this call.
            C(intent.addFlags(intent.getFlags() | 0x70000000));
        } catch (SecurityException sc) {
            try {
                // requireNonNull turns a missing component, or a package with no launch intent,
                // into a NullPointerException, which the inner catch answers with a toast and
                // launchHome. setFlags replaces the copied flags rather than adding to them.
                intent = new Intent(intent).setComponent(
                        Objects.requireNonNull(
                                        z().getPackageManager()
                                                .getLaunchIntentForPackage(Objects.requireNonNull(intent.getComponent()).getPackageName()))
                                .getComponent()).setFlags(268566528);
                C(intent);
            } catch (Exception ignored) {
                Toast.makeText(z(), "Error Launching App, Launching Home instead...", Toast.LENGTH_SHORT).show();
                SystemHelper helper = SystemHelper.getInstance();
                helper.launchHome(z());
            }
        } catch (Exception ex) {
            // Any failure other than a SecurityException only shows the exception message.
            Toast.makeText(z(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
