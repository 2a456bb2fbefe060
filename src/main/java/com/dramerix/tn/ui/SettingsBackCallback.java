package com.dramerix.tn.ui;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

/**
 * Back on the settings screen: returns to the previous page when there is one, otherwise closes the
 * screen and its task the way leaving it does.
 */
public final class SettingsBackCallback extends OnBackPressedCallback {
    public final SettingsActivity activity;

    public SettingsBackCallback(SettingsActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            activity.finishAffinity();
        }
    }
}
