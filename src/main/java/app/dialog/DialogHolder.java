package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Holds the quick-remap dialog with the activity that showed it and the button's id.
 */
public final class DialogHolder {
    public Object dialog;
    public final Object activity;
    public final Object uniqueId;

    public DialogHolder(Context context, String uniqueId) {
        this.activity = context;
        this.uniqueId = uniqueId;
    }

    /** Dismisses the dialog once and finishes the activity. */
    public void close() {
        Dialog shown = (Dialog) dialog;
        dialog = null;
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
        Activity owner = (Activity) activity;
        if (!owner.isFinishing()) {
            owner.finishAndRemoveTask();
        }
    }
}
