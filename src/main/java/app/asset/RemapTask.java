/*
 * Runnable that does one of two jobs, picked by kind. Kind 0 is built by AssetLoader.dispatch and
 * forwards arg and payload to the loader's callback on whatever executor runs it. Any other kind
 * expects a VeneziaActivity target and a String unique id as payload. It uses arg to choose
 * between the overlay remap dialog, RemapDialogActivity and the overlay permission screen, then
 * clears VeneziaActivity.pendingTask.
 */
package app.asset;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import com.dramerix.tn.remap.RemapDialogActivity;
import com.dramerix.tn.remap.VeneziaActivity;

import app.dialog.DialogHolder;
import app.remap.ui.DialogDismissListener;
import app.remap.ui.DialogKeyListener;
import app.remap.ui.RemapDialogClickListener;

import java.io.Serializable;

/**
 * Shared runnable: kind 0 hands a loader result to its callback,
 * any other kind runs the quick remap prompt for a {@link VeneziaActivity}.
 */
public final class RemapTask implements Runnable {

	public final int arg;
	public final Serializable payload;
	public final Object target;
	public final int kind;
	
	public RemapTask(final Object target, final int arg, final Serializable payload, final int kind) {
		this.kind = kind;
		this.target = target;
		this.arg = arg;
		this.payload = payload;
	}
	
	@Override
	public final void run(){
		switch (kind) {
        // The target must be an AssetLoader here, or the cast throws ClassCastException.
        case 0 -> ((AssetLoader) target).callback.onResult(arg, payload);
        default -> {
        	final Handler handler = VeneziaActivity.MAIN_HANDLER;
			final Context context = ((VeneziaActivity) target);
			final String uniqueId = (String) payload;
			if (arg == 0){
				final DialogHolder dh = new DialogHolder(context, uniqueId);
				// 3 matches neither MODE_ALLOWED nor MODE_IGNORED, so when there is no
				// AppOpsManager the code falls through to the settings branch below.
				int optionVal = 3;
				final AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				if (opsManager != null){
					optionVal = opsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, context.getApplicationInfo().uid, context.getPackageName());
				}
				if (optionVal == AppOpsManager.MODE_ALLOWED) {
					dh.dialog = new AlertDialog.Builder(context).setTitle("Button Remap").setMessage("Do you want to remap this button to another app?")
						.setPositiveButton("Yes", new RemapDialogClickListener(dh, 0))
						.setNegativeButton("No", new RemapDialogClickListener(dh, 1))
						.setCancelable(true)
						.setOnDismissListener(new DialogDismissListener(dh))
						.create();
					// The dialog is shown as an overlay window: TYPE_APPLICATION_OVERLAY from
					// Android 8.0 on, TYPE_SYSTEM_ALERT before that.
					if (((AlertDialog) dh.dialog).getWindow() != null) ((AlertDialog) dh.dialog).getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					((AlertDialog) dh.dialog).setOnKeyListener(new DialogKeyListener(dh));
					((AlertDialog) dh.dialog).show();
				}else if (optionVal == AppOpsManager.MODE_IGNORED) {
					// When the overlay op is ignored, the remap opens as an activity instead.
					// SINGLE_TOP with CLEAR_TOP brings an existing RemapDialogActivity to the
					// front rather than stacking a new one.
					final Intent intent = new Intent(context, RemapDialogActivity.class);
					intent.putExtra("uniqueId", uniqueId);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}else {
					// Any other mode, including the default of 3, sends the user to this app's
					// overlay permission page and shows a toast.
					final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(("package:" + context.getPackageName())));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					Toast.makeText(context, "Please grant overlay permission to use quick remap", Toast.LENGTH_SHORT).show();
				}
			}else if (arg == 1){
				final Intent intent = new Intent(context, RemapDialogActivity.class);
				intent.putExtra("uniqueId", uniqueId);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}else {
				// Unlike the arg 0 path, this settings launch shows no toast.
				final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(("package:" + context.getPackageName())));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			// This runs after every branch of the non-zero kinds, so the pending remap is cleared
			// whether a dialog, an activity or the settings page was shown.
			VeneziaActivity.pendingTask = null;
		}
   	 	}
	}
}
