package com.dramerix.tn.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.dramerix.tn.SystemHelper;

import androidx.appcompat.app.AppCompatActivity;

public class LiveTVHandler extends AppCompatActivity {

    public SystemHelper manager;

    public final void openGuide() {
        if (manager.getInstance().getSecondaryLauncherActivity()
                .equals(SystemHelper.parseComponentName(SystemHelper.getSettingsComponentName()))) {
            manager.openSettings(this);
            finish();
        } else {
            // Open the secondary launcher, falling back to settings when none is set
            Context context = getApplicationContext();
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            ComponentName secondaryLauncher = SystemHelper.getSecondaryLauncherActivity();
            SystemHelper.launchViaPendingIntent(context, launchIntent.setComponent(secondaryLauncher == null
                    ? SystemHelper.parseComponentName(SystemHelper.getSettingsComponentName())
                    : secondaryLauncher));
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = SystemHelper.getInstance();

        Intent intent = getIntent();
        // Early return if the intent is null
        if (intent == null) { return; }

        // Get the URI data from the intent. If `data` is null, we can act as if the condition failed.
        Uri data = intent.getData();
        if (data == null) { return; }

        String scheme = data.getScheme();
        String host = data.getHost();

        try {
            if ("livetv".equals(scheme) && "showGuideButtonContent".equals(host)) {
                openGuide();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
