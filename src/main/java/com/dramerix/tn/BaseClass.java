package com.dramerix.tn;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The application: keeps the context, package manager and preferences that the rest of the code
 * reads statically.
 */
public class BaseClass extends Application {
    public static Context context;
    public static PackageManager manager;
    public static SharedPreferences preferences;
    /** Set once the app runs, so the home proxy can tell the boot animation that home is ready. */
    public static boolean bootAnimReady;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        manager = getPackageManager();
        preferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        bootAnimReady = true;
    }
}
