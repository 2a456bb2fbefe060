/*
 * Runs the reboot picked in a dialog: restart selects restarting the zygote service through a
 * property write, otherwise a full power reboot. The command goes through
 * SystemHelper.runShellCommand with the fragment's y() value, any shell output is shown as a
 * toast, and the dialog is cancelled afterwards.
 */
package app.settings;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dramerix.tn.SystemHelper;

public final class RebootTask implements Runnable {
   public final RemapSettingsFragment fragment;
   public final boolean restart;
   public final DialogInterface dialog;

   public RebootTask(RemapSettingsFragment fragment, boolean restart, DialogInterface dialog) {
      this.fragment = fragment;
      this.restart = restart;
      this.dialog = dialog;
   }

   @Override
   public final void run() {

         String shellCommandToExecute;

         RemapSettingsFragment fragment = this.fragment;

         // Determine command based on restart parameter
         if (this.restart) {
            shellCommandToExecute = "setprop ctl.restart zygote";
         } else {
            shellCommandToExecute = "svc power reboot";
         }

         // Execute the shell command and get the output/status
         String shellCommandOutput = SystemHelper.runShellCommand(fragment.y(), shellCommandToExecute);

         // An empty result shows no toast; the dialog is cancelled whether or not output came
         // back.
         if (!shellCommandOutput.isEmpty()) {
            Toast.makeText(fragment.context, shellCommandOutput, 0).show();
         }
         this.dialog.cancel();
   }
}
