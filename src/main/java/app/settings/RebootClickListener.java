package app.settings;

import android.content.DialogInterface;
import android.provider.Settings;

import com.dramerix.tn.SystemHelper;

/**
 * The Reboot button of a reboot dialog. Kind 0 (AmbientFragment) writes the ambient experience
 * setting chosen by flag and reboots; any other kind (RemapSettingsFragment) runs a RebootTask,
 * soft when flag is set.
 */
public final class RebootClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final boolean flag;
    public final int kind;

    public RebootClickListener(Object target, boolean flag, int kind) {
        this.target = target;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            AmbientFragment fragment = (AmbientFragment) target;
            int value = flag ? 1 : 0;
            Settings.Secure.putInt(fragment.context.getContentResolver(), "amazon_ambient_enabled", value);
            Settings.Secure.putInt(fragment.context.getContentResolver(), "ambient_experience_enabled", value);
            SystemHelper.runShellCommand(fragment.y(), "svc power reboot");
        } else {
            new RebootTask((RemapSettingsFragment) target, flag, dialog).run();
        }
    }
}
