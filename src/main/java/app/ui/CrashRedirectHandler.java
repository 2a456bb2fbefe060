/*
 * Handles an uncaught exception by relaunching SettingsActivity in a fresh task and then passing
 * the exception on to the handler given at construction. Kind 1 adds a navigate_node extra of
 * l_handle_hud_crash, any kind other than 0 and 1 adds l_handle_lmu_crash, and kind 0 adds no
 * extra.
 */
package app.ui;

import android.content.ContextWrapper;
import android.content.Intent;

import com.dramerix.tn.ui.SettingsActivity;

public final class CrashRedirectHandler implements Thread.UncaughtExceptionHandler {

    public final int kind;
    public final ContextWrapper context;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashRedirectHandler(ContextWrapper context, Thread.UncaughtExceptionHandler defaultHandler, int kind) {
        this.kind = kind;
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Thread.UncaughtExceptionHandler defaultHandler = this.defaultHandler;
        ContextWrapper context = this.context;
        switch (this.kind) {
            case 0 -> {
                try {
                    // NEW_TASK is needed to start an activity from a non-activity context, and
                    // CLEAR_TASK together with it removes the activities already in that task.
                    context.startActivity(new Intent(context.getApplicationContext(), SettingsActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } catch (Exception ignored) {
                }
                // A failed launch is swallowed so the exception still reaches the default handler;
                // when that handler is null, nothing more happens here.
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
            case 1 -> {
                try {
                    context.startActivity(new Intent(context.getApplicationContext(), SettingsActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .putExtra("navigate_node", "l_handle_hud_crash"));
                } catch (Exception ignored) {
                }
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
            default -> {
                try {
                    context.startActivity(new Intent(context.getApplicationContext(), SettingsActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .putExtra("navigate_node", "l_handle_lmu_crash"));
                } catch (Exception ignored) {
                }
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
        }
    }
}
