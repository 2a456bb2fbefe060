/*
 * Intercepts app-store links. When another app sent the link, it is passed on to the Amazon store
 * package unchanged, except that the "amzns" scheme is rewritten to "amzn". When the system sent
 * it, for example from a remote button, the link's p, asin or a_lib parameter names a button. A
 * double tap within 600 ms opens the remapper (RemapTask). A single tap launches the app mapped in
 * preferences, or posts a DelayedAction when no mapping exists. The static handler and pendingTask
 * are shared by every instance, so a later tap can cancel an action an earlier one queued.
 */
package com.dramerix.tn.remap;

import app.common.DelayedAction;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dramerix.tn.BaseClass;

import app.asset.RemapTask;

import java.util.Objects;

public class VeneziaActivity extends FragmentActivity {

    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    public static Runnable pendingTask = null;
    /**
     * Set before each handleIntent call; it is the tap time compared against the stored last tap.
     */
    public long eventTime;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventTime = System.currentTimeMillis();
        handleIntent(getIntent());
        finishAndRemoveTask();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        eventTime = System.currentTimeMillis();
        // onCreate has already called finishAndRemoveTask, so a new intent usually reaches an
        // instance that is finishing. It is handled here the same way.
        if (isFinishing()) {
            handleIntent(intent);
            finishAndRemoveTask();
        }
    }

    public final void handleIntent(Intent intent) {
        Uri referrer= getReferrer();
        // A referrer host of "android" means the system sent the link. Any other referrer is
        // treated as an app opening a store page. A null referrer goes straight to the button
        // handling below.
        if (referrer!=null && !"android".equals(referrer.getHost()))
        {
            try {
                Intent amznintent = new Intent(Intent.ACTION_VIEW);
                Uri data = intent.getData();
                if (data != null && Objects.equals(data.getScheme(), "amzns")) {
                    data = data.buildUpon().scheme("amzn").build();
                }
                amznintent.setData(data);
                amznintent.setPackage("com.amazon.venezia");
                amznintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(amznintent);
                finishAndRemoveTask();
                return;

            } catch (Exception ignored) {
            }
        }
        Uri data = intent.getData();
        if (data == null)
            return;
// Each of these parameters present in the link is handled in turn, so a link carrying two of them
// is processed twice.
String[] types=new String[]{"p", "asin", "a_lib"};
        for (String t : types) {
            String dprm = data.getQueryParameter(t);
            if (dprm != null) {
                if ("a_lib".equals(t) && dprm.isEmpty())
                    dprm = "apps";

                SharedPreferences p = BaseClass.preferences;
                String uniqueId =
                        String.valueOf((t + "|" + dprm).hashCode());
                String targetPkg = p.getString(uniqueId + "_package", null);
                String targetClass = p.getString(uniqueId + "_class", null);
                // With no stored tap the default 0 makes the gap huge, so the first tap is never a
                // double. Taps at 1000 and 1400 ms give 400 < 600, a double. The time is stored on
                // every tap, so a third quick tap also counts as a double.
                boolean waitForDouble = eventTime - p.getLong(uniqueId + "_last_tap", 0) < 600;
                p.edit().putLong(uniqueId + "_last_tap", eventTime).apply();

                if (waitForDouble) {
                    Toast.makeText(this, "Opening Remapper...", Toast.LENGTH_SHORT).show();
                    // Removing the queued single-tap action stops it from firing alongside the
                    // remapper.
                    if (pendingTask != null)
                        MAIN_HANDLER.removeCallbacks(pendingTask);

                    AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                    int decision = 3; // MODE_DEFAULT
                    if (appOps != null)
                        decision = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, getApplicationInfo().uid, getPackageName());


                    // A decision of 1 is AppOpsManager.MODE_IGNORED for the overlay permission. In
                    // that case the remapper starts after 2 seconds instead of at once.
                    long delay = (decision == 1) ? 2000 : 0;
                    Runnable remapTask=new RemapTask(this,decision,uniqueId,1);
                    MAIN_HANDLER.postDelayed(pendingTask=remapTask, delay);
                } else if (targetPkg != null) {
                    Intent display = null;
                    if (targetClass != null) {
                        try {
                            // A class the app no longer has throws here and leaves display null.
                            getPackageManager().getActivityInfo(new ComponentName(targetPkg, targetClass), 0);
                            display = new Intent();
                            display.setComponent(new ComponentName(targetPkg, targetClass));
                            display.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } catch (Exception ignored) {
                        }
                    }
                    // With no class, or a class the app no longer has, the package's TV launch
                    // intent is tried first and then the regular one.
                    if (display == null) {
                        display = getPackageManager().getLeanbackLaunchIntentForPackage(targetPkg);
                        if (display == null) {
                            display = getPackageManager().getLaunchIntentForPackage(targetPkg);
                        }
                        if (display != null) {
                            display.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    }

                    if (display != null) {
                        try {
                            startActivity(display);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(this, "Activity not found", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "App not installed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (pendingTask != null)
                        MAIN_HANDLER.removeCallbacks(pendingTask);
                    // With no mapping, DelayedAction is queued and stored in pendingTask. A double
                    // tap that arrives before it runs can then remove it.
                    MAIN_HANDLER.post(pendingTask=new DelayedAction(this,4,uniqueId));
                }
            }
        }
        // This runs on every path that reaches the end, so the activity never stays visible after
        // handling a tap.
        finishAndRemoveTask();
    }
}
