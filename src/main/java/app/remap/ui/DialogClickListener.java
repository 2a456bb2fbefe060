/*
 * Handles a dialog button for several screens, with target cast to a different type for each kind.
 * The kinds cover cancelling a remap, calling finishAffinity on what y() returns, saving that an
 * OS alert was dismissed, running an AppLoadTask, leaving the app info screen, and two follow-ups
 * posted through a Handler after 500 ms. The which argument is never read, so any button this
 * listener is attached to behaves the same.
 */
package app.remap.ui;

import app.common.DelayedAction;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dramerix.tn.remap.RemapDialogActivity;

import java.util.ArrayList;

import app.settings.AccessibilityServicesFragment;
import app.settings.AppInfoFragment;
import app.settings.AppLoadTask;
import app.settings.ScreensaverFragment;
import app.settings.SettingsFragment;

// Shared dialog button handler; the kind selects which screen's action runs.
public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * The target given to the constructor must match the cast in this kind's branch, or onClick
     * throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object target = this.target;
        switch (kind) {
            case 0:
            int marker = RemapDialogActivity.DEFAULT_VALUE;
            RemapDialogActivity cancelTarget = (RemapDialogActivity) target;
            cancelTarget.getClass();
            Toast.makeText(cancelTarget, "Remap cancelled", Toast.LENGTH_SHORT).show();
            // finishAndRemoveTask closes the activity's whole task and also removes it from the
            // recent tasks list.
            cancelTarget.finishAndRemoveTask();
                return;
            case 1:
            ((AccessibilityServicesFragment) target).y().finishAffinity();
                return;
            case 2:
            ((SharedPreferences) target).edit().putBoolean("PREF_KEY_OS_ALERT_DISMISSED", true).apply();
            dialog.dismiss();
                return;
            case 3:
            // The dismiss request is made before run() executes on this same thread.
            dialog.dismiss();
            AppLoadTask task = (AppLoadTask) target;
            task.run();
                return;
            case 4:
            AppInfoFragment removalTarget = (AppInfoFragment) target;
                removalTarget.getClass();
            dialog.dismiss();
            // Go back in the fragment back stack if there is one, otherwise close the activity
            int size = removalTarget.i().getBackStackEntryCount();
            if (size > 0) {
                    FragmentManager fragmentManager = removalTarget.i();
                    fragmentManager.popBackStack();
            } else {
                    removalTarget.y().finish();
            }
                return;
            case 5:
            SettingsFragment settingsTarget = (SettingsFragment) target;
            settingsTarget.getClass();
            // The DelayedAction receives the dialog so it can act on it after the 500 ms delay;
            // new Handler() binds to the calling thread's looper.
            new Handler().postDelayed(new DelayedAction(settingsTarget, 6, dialog), 500L);
                return;
            default:
            ScreensaverFragment screensaverTarget = (ScreensaverFragment) target;
            boolean disabledInMain = Settings.Secure.putInt(
                    screensaverTarget.z().getContentResolver(),
                    "amazon_ambient_enabled",
                    0
            );
            boolean disabledInAmbient = Settings.Secure.putInt(
                    screensaverTarget.z().getContentResolver(),
                    "ambient_experience_enabled",
                    0
            );
            // Both secure settings must be written; if either putInt returns false, the dialog is
            // cancelled instead of the follow-up being scheduled.
            if (disabledInMain && disabledInAmbient) {
                    new Handler().postDelayed(new DelayedAction(screensaverTarget, 8, dialog), 500L);
            } else {
                dialog.cancel();
            }
                return;
        }
    }
}
