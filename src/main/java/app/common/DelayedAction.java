package app.common;

import android.content.DialogInterface;
import android.content.Intent;

import com.dramerix.tn.SystemHelper;
import com.dramerix.tn.remap.AppPickerActivity;
import com.dramerix.tn.remap.RemapDialogActivity;
import com.dramerix.tn.remap.VeneziaActivity;

import app.settings.RemapSettingsFragment;
import app.settings.ScreensaverFragment;
import app.settings.SettingsFragment;

/**
 * Work posted to run a moment later. Kind 3 opens the app picker for a button (payload uniqueId),
 * kind 4 asks whether to map an unmapped button (payload uniqueId), kind 6 restarts the display to
 * apply a new resolution (payload the dialog), kind 7 opens a companion app once it is set up
 * (payload its intent), and any other kind shows the screensaver choices again once the ambient
 * experience is off (payload the dialog).
 */
public final class DelayedAction implements Runnable {
    public final Object target;
    public final int kind;
    public final Object payload;

    public DelayedAction(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3 -> {
                RemapDialogActivity activity = (RemapDialogActivity) target;
                activity.startActivity(new Intent(activity.getApplicationContext(), AppPickerActivity.class)
                        .putExtra("uniqueId", (String) payload)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            case 4 -> {
                VeneziaActivity activity = (VeneziaActivity) target;
                activity.startActivity(new Intent(activity.getApplicationContext(), RemapDialogActivity.class)
                        .putExtra("uniqueId", (String) payload)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            case 6 -> {
                SettingsFragment fragment = (SettingsFragment) target;
                SystemHelper.runShellCommand(fragment.y(), "input keyevent KEYCODE_SLEEP; sleep 1; input keyevent KEYCODE_WAKEUP");
                ((DialogInterface) payload).dismiss();
            }
            case 7 -> {
                RemapSettingsFragment fragment = (RemapSettingsFragment) target;
                fragment.C(((Intent) payload).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            default -> {
                ((DialogInterface) payload).dismiss();
                ((ScreensaverFragment) target).reloadRows();
            }
        }
    }
}
