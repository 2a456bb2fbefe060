/*
 * Stands in for the system action that shows the quick-settings panel. When started with that
 * action, it opens HudActivity in a fresh task. Any other start, a missing intent or a launch
 * failure simply closes the screen. Before anything else it installs a crash redirect as the
 * process-wide uncaught-exception handler.
 */
package com.dramerix.tn.remap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dramerix.tn.SystemHelper;
import com.dramerix.tn.utils.HudActivity;

import app.ui.CrashRedirectHandler;

import androidx.appcompat.app.AppCompatActivity;

public class AMZHudMapper extends AppCompatActivity {
    public static final int DEFAULT_VALUE=0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // An earlier screen's redirect is replaced, not wrapped, so the handlers do not pile up.
        if (defaultHandler instanceof CrashRedirectHandler) defaultHandler = ((CrashRedirectHandler) defaultHandler).defaultHandler;
        // The handler is installed before super.onCreate, so a crash during the rest of creation
        // is also redirected.
        Thread.setDefaultUncaughtExceptionHandler(new CrashRedirectHandler(this,defaultHandler, 1));
        super.onCreate(savedInstanceState);
        // The returned instance is dropped; the call is made only for whatever getInstance sets
        // up.
        SystemHelper.getInstance();

            Intent recievedIntent = getIntent();

            if (recievedIntent!=null) {
                try {
                    // Handle the "com.amazon.device.settings.action.SHOW_HUD" Intent
                    if ("com.amazon.device.settings.action.SHOW_HUD".equals(recievedIntent.getAction()))
                    {
                        // NEW_TASK with CLEAR_TASK removes any existing task for HudActivity, so
                        // the panel always starts fresh.
                        startActivity(new Intent(getApplicationContext(), HudActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }
                } catch (ActivityNotFoundException | SecurityException ignored) {
                } catch (Exception e) {
                    Toast.makeText(this, "Error opening settings: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                finish();
            }
                finish();
    }
}
