/*
 * Receives each lifecycle event of the owner it observes and only reads the shared preferences
 * reference, without examining the event or its source.
 */
package app.ui;

import android.content.SharedPreferences;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.dramerix.tn.BaseClass;

public final class LifecycleSettingsObserver implements LifecycleEventObserver {
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        SharedPreferences prefs = BaseClass.preferences;
    }
}
