/*
 * Handles the profile-picker launch action. If the request came from the quick-settings panel
 * (extra source "hud") and the stock home launcher is active, it brings back the most recently
 * used app. Otherwise it opens SettingsActivity at the "l_settings" node. Any other action, a
 * missing intent or a failure just finishes. launchRecentApp tries the exact recent component
 * first, then the package's launch intents, then the home screen.
 */
package com.dramerix.tn.remap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.dramerix.tn.SystemHelper;
import com.dramerix.tn.ui.SettingsActivity;

import app.model.RecentApp;

import androidx.appcompat.app.AppCompatActivity;

public class ProfileUIRemapper extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            // Check for specific custom action
            if ("com.amazon.tv.action.LAUNCH_PROFILE_PICKER".equals(intent!=null?intent.getAction():null)) {
                String source=this.getIntent().getStringExtra("source");
                if (source!=null && source.equals("hud")){
                  if (SystemHelper.getInstance().isStockHomeLauncher())
                  {
                      // return skips the settings launch below, so the panel path never opens
                      // both.
                      launchRecentApp();
                      finish();
                      return;
                  }
                }
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class).putExtra("navigate_node", "l_settings"));
                finish();
            } else {
                // If it's some other random action, just nuke it
                finish();
            }
        } catch (ActivityNotFoundException | SecurityException ignored) {
            finish();
        } catch (Exception e) {
            Toast.makeText(this, "Error opening settings: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * Resumes SystemHelper's recent app by starting its exact component. A toast names the app by
     * its label, or by the package name if the label lookup fails. With no recent app it starts
     * the home screen.
     */
    public final void launchRecentApp(){
        RecentApp recentApp= SystemHelper.getInstance().getRecentApp();

        if (recentApp == null)
        {
            Toast.makeText(ProfileUIRemapper.this, "No Recent Apps found, Launching Home...", Toast.LENGTH_SHORT).show();
            // A plain MAIN plus HOME intent lets the system pick the current home app. NEW_TASK is
            // needed because this is not started from an existing task.
            startActivity(new Intent().setAction("android.intent.action.MAIN").addCategory("android.intent.category.HOME").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            Intent recentAppIntent = new Intent().setAction("android.intent.action.MAIN")
                    .setComponent(recentApp.component());
            String packageName= recentApp.packageName();
            try {
                // NO_HISTORY keeps the resumed screen out of the back stack once left. SINGLE_TOP
                // reuses the instance already on top. NEW_TASK is required because the application
                // context, not this activity, starts it.
                recentAppIntent.addFlags(recentAppIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                ProfileUIRemapper.this.getApplicationContext().startActivity(recentAppIntent);
                String appName;
                try {
                    PackageManager pm = this.getPackageManager();
                    ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                    appName = pm.getApplicationLabel(info).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    appName = packageName;
                }
                Toast.makeText(ProfileUIRemapper.this, "Resuming: " + appName, Toast.LENGTH_SHORT).show();
            } catch (java.lang.SecurityException e){
                try {
                    Intent fallback = this.getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
                    if (fallback == null) {
                        fallback = this.getPackageManager().getLaunchIntentForPackage(packageName);
                    }
                    if (fallback != null) {
                        fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    ProfileUIRemapper.this.getApplicationContext().startActivity(fallback);
                } catch (Exception f) {
                    Toast.makeText(ProfileUIRemapper.this.getApplicationContext(), "Error Launching Recent App, Launching Home instead...", Toast.LENGTH_SHORT).show();
                    // If the fallback launch fails too, the user ends up on the home screen rather
                    // than on this finishing screen.
                    SystemHelper.getInstance().launchHome(ProfileUIRemapper.this.getApplicationContext());
                }
            } catch (Exception e) {
                // Any other failure is only reported and nothing else is launched.
                Toast.makeText(ProfileUIRemapper.this.getApplicationContext(), "ERR: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }
}
