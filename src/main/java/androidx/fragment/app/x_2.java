package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import com.dramerix.tn.ui.SettingsActivity;

/**
 * Back on the settings screen: returns to the previous page when there is one, otherwise closes the
 * screen and its task the way leaving it does.
 */
public final class x_2 extends OnBackPressedCallback {
    public final SettingsActivity activity;

    public x_2(SettingsActivity activity) {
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
