/*
 * Drives the app inside Robolectric from a plain argument list: start first consumes setup options
 * (intent parts, permissions, settings, features, test apps, services, usage, requested
 * permissions and sizes) up to the first argument it does not know, then resolves and launches the
 * activity and treats every remaining argument as a UI step. After each launch or step, settle
 * drains the main looper and print reports what is new: box log lines, toasts and started
 * activities, then the open dialog and either the plain screen texts or the guided-step rows. The
 * fields carry state between steps: activity is what steps and print act on, the two counters keep
 * print from repeating output, and lastOwnStart is what --follow launches. Click and type look at
 * an open dialog before the rest of the screen.
 */
package com.dramerix.tn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (see README): launches an activity of the app in Robolectric from an intent
 * read from target/start-args.txt (one argument a line), applies the steps given there and prints
 * what the screen shows after each. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppsTest.UidStats.class)
public class AppStart {
    /**
     * Log file named by the LM_BOX_LOG environment variable, or a fixed fallback path. It is
     * deleted before setup, so print reports only lines written during this run.
     */
    private static final Path BOX_LOG = Paths.get(System.getenv().getOrDefault("LM_BOX_LOG", "/tmp/lm-box-commands.log"));
    /**
     * Set by launch before setup runs, so it is non-null even when setup crashes; each step and
     * print act on the most recently launched activity.
     */
    private Activity activity;
    /**
     * Indexes into the lists print reads in full each time; print advances them past what it has
     * printed, so each toast and log line appears once.
     */
    private int toastsSeen;
    private int boxLinesSeen;
    /**
     * Last started intent whose component is in the current activity's package, recorded by print
     * and cleared by --follow.
     */
    private Intent lastOwnStart;

    @Test
    public void start() throws Exception {
        // One argument per line, so values containing spaces need no quoting. A single index i is
        // shared by the setup loop and the step loop.
        List<String> args = Files.readAllLines(Paths.get("target/start-args.txt"));
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        Files.deleteIfExists(BOX_LOG);
        Intent intent = new Intent();
        long used = 0;
        // Declared outside the loop so the step loop resumes at the argument where setup stopped.
        int i = 0;
        for (; i < args.size(); i++) {
            String arg = args.get(i);
            // Intent options are tried first; a consumed option returns the index of its last
            // value, e.g. "-a" at 0 returns 1 and the loop's increment moves on to 2.
            int last = intentOption(args, i, intent);
            if (last > i) {
                i = last;
            } else if (arg.equals("--grant")) {
                // Each ++i consumes the next line as the option's value; a missing value throws
                // IndexOutOfBoundsException.
                Shadows.shadowOf(app).grantPermissions(args.get(++i));
            } else if (arg.equals("--setting")) {
                String table = args.get(++i);
                String key = args.get(++i);
                String value = args.get(++i);
                // Any table name other than system or secure writes to the global table.
                if (table.equals("system")) {
                    android.provider.Settings.System.putString(app.getContentResolver(), key, value);
                } else if (table.equals("secure")) {
                    android.provider.Settings.Secure.putString(app.getContentResolver(), key, value);
                } else {
                    android.provider.Settings.Global.putString(app.getContentResolver(), key, value);
                }
            } else if (arg.equals("--feature")) {
                Shadows.shadowOf(app.getPackageManager()).setSystemFeature(args.get(++i), true);
            } else if (arg.equals("--install")) {
                // Splits at the first '=' only; without one the name serves for both arguments,
                // e.g. "p" gives install("p", "p", true).
                String[] spec = args.get(++i).split("=", 2);
                TestApps.install(spec[0], spec.length > 1 ? spec[1] : spec[0], true);
            } else if (arg.equals("--service")) {
                String kind = args.get(++i);
                String[] spec = args.get(++i).split("=", 2);
                TestApps.service(kind, spec[0], spec.length > 1 ? spec[1] : spec[0]);
            } else if (arg.equals("--used")) {
                // Each later one is a second more recent than the one before.
                TestApps.used(args.get(++i), 1000 * (args.size() - used++));
            } else if (arg.equals("--permission") || arg.equals("--size")) {
                // An unknown package stops the whole run, so no activity is launched and no step
                // runs.
                PackageInfo info = packages.getInternalMutablePackageInfo(args.get(++i));
                if (info == null) {
                    System.out.println("no app " + args.get(i) + " is installed");
                    return;
                }
                if (arg.equals("--permission")) {
                    // requestedPermissions may be null; the array is copied one longer and the new
                    // permission goes in the last slot, e.g. two entries become three with the new
                    // one at index 2.
                    int count = info.requestedPermissions == null ? 0 : info.requestedPermissions.length;
                    info.requestedPermissions = Arrays.copyOf(info.requestedPermissions == null ? new String[0] : info.requestedPermissions, count + 1);
                    info.requestedPermissions[count] = args.get(++i);
                } else {
                    // A uid of 0 is replaced by 20000 plus the current number of entries in
                    // AppsTest.UidStats.BY_UID, e.g. 3 entries give 20003. The default storage
                    // uuid is set before the sizes are recorded.
                    if (info.applicationInfo.uid == 0) {
                        info.applicationInfo.uid = 20000 + AppsTest.UidStats.BY_UID.size();
                    }
                    info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
                    // The three sizes are read from the next three lines, in order.
                    TestApps.sizes(info.applicationInfo.uid, Long.parseLong(args.get(++i)), Long.parseLong(args.get(++i)), Long.parseLong(args.get(++i)));
                }
            } else {
                // i still points at this argument, so it becomes the first step.
                break;
            }
        }
        // resolve has already printed why, so the run ends without launching anything.
        if (!resolve(intent)) {
            return;
        }
        System.out.println("== start " + intent.toUri(0));
        ActivityController<? extends Activity> controller = launch(intent);
        for (; i < args.size(); i++) {
            String step = args.get(i);
            // Only used for the echo line; empty when the step is the last argument.
            String value = i + 1 < args.size() ? args.get(i + 1) : "";
            // --back, --follow and --then take no value, so none is echoed for them.
            System.out.println("== " + step + (step.equals("--back") || step.equals("--follow") || step.equals("--then") ? "" : " " + value));
            if (step.equals("--then")) {
                Intent next = new Intent();
                int last;
                // Consumes consecutive intent options after --then and stops at the first other
                // argument, e.g. "--then -a X -n Y" at index 5 moves i to 7, then to 9.
                while ((last = intentOption(args, i + 1, next)) > i + 1) {
                    i = last;
                }
                // If the new intent resolves to nothing, resolve prints that and the previous
                // controller and activity stay in use.
                if (resolve(next)) {
                    System.out.println("== start " + next.toUri(0));
                    controller = launch(next);
                }
                // launch has already settled and printed, so this step skips the common tail, as
                // --follow does below.
                continue;
            } else if (step.equals("--click")) {
                click(args.get(++i));
            } else if (step.equals("--type")) {
                type(args.get(++i));
            } else if (step.equals("--key")) {
                // Key names are given without the prefix, e.g. DPAD_DOWN becomes
                // KEYCODE_DPAD_DOWN.
                key(KeyEvent.keyCodeFromString("KEYCODE_" + args.get(++i)), false);
            } else if (step.equals("--longkey")) {
                key(KeyEvent.keyCodeFromString("KEYCODE_" + args.get(++i)), true);
            } else if (step.equals("--edit")) {
                edit(args.get(++i), args.get(++i));
            } else if (step.equals("--back")) {
                activity.onBackPressed();
            } else if (step.equals("--wait")) {
                // Runs the main looper for the given number of milliseconds before the usual
                // settle.
                ShadowLooper.idleMainLooper(Long.parseLong(args.get(++i)), java.util.concurrent.TimeUnit.MILLISECONDS);
            } else if (step.equals("--follow")) {
                if (lastOwnStart == null) {
                    System.out.println("the app started none of its screens");
                    continue;
                }
                System.out.println("== follow " + describe(lastOwnStart));
                controller = launch(lastOwnStart);
                // Cleared so a second --follow without a new start reports that none happened.
                lastOwnStart = null;
                continue;
            } else if (step.equals("--leave")) {
                // userLeaving comes before pause and stop, in the order Android delivers them when
                // the user leaves. The activity stays current, so later steps act on the stopped
                // activity.
                controller.userLeaving();
                controller.pause().stop();
            }
            // A step word that matches nothing consumes only itself, so its following line is read
            // as the next step.
            settle();
            print();
        }
    }

    /**
     * Reads the intent option at args[i] into intent and returns the index of its last argument, or
     * returns i when args[i] is not an intent option.
     */
    private static int intentOption(List<String> args, int i, Intent intent) {
        // Past the end, the empty string matches no option, so the method returns i and the --then
        // loop stops.
        String arg = i < args.size() ? args.get(i) : "";
        if (arg.equals("-a")) {
            intent.setAction(args.get(i + 1));
        } else if (arg.equals("-c")) {
            intent.addCategory(args.get(i + 1));
        } else if (arg.equals("-n")) {
            // The value is a flattened component such as "package/.Class"; a value without '/'
            // yields no component, and resolve then falls back to a query.
            intent.setComponent(ComponentName.unflattenFromString(args.get(i + 1)));
        } else if (arg.equals("-d")) {
            intent.setData(Uri.parse(args.get(i + 1)));
        } else if (arg.equals("--referrer")) {
            // The referrer is stored as a Uri extra under the standard referrer key.
            intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse(args.get(i + 1)));
        } else if (arg.equals("--es")) {
            intent.putExtra(args.get(i + 1), args.get(i + 2));
            // --es and --ez take a key and a value, so the last consumed index is i + 2.
            return i + 2;
        } else if (arg.equals("--ez")) {
            intent.putExtra(args.get(i + 1), Boolean.parseBoolean(args.get(i + 2)));
            return i + 2;
        } else {
            return i;
        }
        // Options with a single value end one past the option itself.
        return i + 1;
    }

    /** Gives the intent the component of the app's activity that handles it, or says that none does. */
    private static boolean resolve(Intent intent) {
        if (intent.getComponent() == null) {
            // Only intents without an explicit component are resolved; the found activity's
            // package and class are written back into the same intent so launch can load the
            // class.
            ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (resolved == null) {
                System.out.println("No activity of the app handles " + intent);
                return false;
            }
            intent.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        }
        return true;
    }

    private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException, IOException {
        // Loads the component's class from the test classpath; a class that is not an Activity
        // fails asSubclass with ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // Assigned before setup so that print can still show the partial screen after a crash.
        activity = controller.get();
        try {
            // setup runs the activity through create, start, post-create, resume and visible.
            controller.setup();
        } catch (RuntimeException e) {
            System.out.println("crashed: " + e);
        }
        settle();
        print();
        return controller;
    }

    private static void settle() {
        // Runs the tasks that fall due within three seconds of simulated time, then advances one
        // more millisecond and runs whatever became due.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }

    private GuidedStepSupportFragment guidedStep() {
        // Only a FragmentActivity has support fragments; any other activity is treated as a plain
        // screen.
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        GuidedStepSupportFragment found = null;
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // The loop keeps overwriting found, so when several are added the last one in the
            // manager's list wins.
            if (fragment instanceof GuidedStepSupportFragment && fragment.isAdded()) {
                found = (GuidedStepSupportFragment) fragment;
            }
        }
        return found;
    }

    private static AlertDialog openDialog() {
        // Only the latest dialog is checked; once it is dismissed this returns null, even if an
        // earlier dialog still shows.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void click(String text) {
        // Text of the form "Row > Choice" names a sub-action of a row, e.g. "Sound > Off" gives
        // row "Sound" and text "Off"; the 3 skips " > ". Only the first separator splits.
        String row = text.contains(" > ") ? text.substring(0, text.indexOf(" > ")) : null;
        text = row == null ? text : text.substring(row.length() + 3);
        // The dialog is searched first: its buttons, then its list items, then any text in its
        // window. If nothing there matches, the search goes on to the guided step and then the
        // activity.
        AlertDialog dialog = openDialog();
        if (dialog != null) {
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
                    button.performClick();
                    return;
                }
            }
            ListView list = dialog.getListView();
            if (list != null) {
                for (int p = 0; p < list.getAdapter().getCount(); p++) {
                    // Items are compared by their string form, so adapter objects match by
                    // toString.
                    if (text.equals(String.valueOf(list.getAdapter().getItem(p)))) {
                        Shadows.shadowOf(dialog).clickOnItem(p);
                        return;
                    }
                }
            }
            if (clickView(dialog.getWindow().getDecorView(), text)) {
                return;
            }
        }
        GuidedStepSupportFragment step = guidedStep();
        if (step != null) {
            List<GuidedAction> actions = step.getActions();
            for (int p = 0; p < actions.size(); p++) {
                GuidedAction action = actions.get(p);
                // A row prefix means the text names a sub-action, so top-level actions match only
                // without one. At each position the action itself is checked before its
                // sub-actions, so a sub-action of an earlier row wins over a later row with the
                // same title.
                if (row == null && text.contentEquals(String.valueOf(action.getTitle()))) {
                    // The action is selected and the looper settled first, so its item view can be
                    // bound before the click; without a view, the fragment's click callback is
                    // called directly.
                    step.setSelectedActionPosition(p);
                    settle();
                    View view = step.getActionItemView(p);
                    if (view != null) {
                        view.performClick();
                    } else {
                        step.onGuidedActionClicked(action);
                    }
                    return;
                }
                // With a row prefix, only that row's sub-actions are searched; without one, the
                // first matching sub-action of any row is taken.
                if (action.getSubActions() != null && (row == null || row.contentEquals(String.valueOf(action.getTitle())))) {
                    for (GuidedAction child : action.getSubActions()) {
                        if (text.contentEquals(String.valueOf(child.getTitle()))) {
                            step.setSelectedActionPosition(p);
                            step.expandSubActions(action);
                            settle();
                            // As leanback does: the check set first, then the click.
                            if (child.getCheckSetId() != GuidedAction.NO_CHECK_SET) {
                                for (GuidedAction other : action.getSubActions()) {
                                    if (other.getCheckSetId() == child.getCheckSetId()) {
                                        other.setChecked(other == child);
                                    }
                                }
                            }
                            // The sub-actions are collapsed after the click, as they would be once
                            // the choice is made.
                            step.onSubGuidedActionClicked(child);
                            step.collapseSubActions();
                            return;
                        }
                    }
                }
            }
        }
        // The activity's window is the last place searched; only then is the miss reported.
        if (!clickView(activity.getWindow().getDecorView(), text)) {
            System.out.println("nothing shows \"" + text + "\"");
        }
    }

    /** Clicks the view under root that shows text, or its clickable parent or list item; false if none shows it. */
    private static boolean clickView(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            return false;
        }
        // Climbs from the view showing the text to its first clickable ancestor, or stops at a
        // direct child of a ListView. Reaching a non-View parent leaves nothing to click, but the
        // result is still true because the text was found.
        while (view != null && !view.isClickable() && !(view.getParent() instanceof ListView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view != null && view.getParent() instanceof ListView) {
            ListView list = (ListView) view.getParent();
            // List rows are clicked through performItemClick with their position and id, so the
            // list's item click listener receives them.
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else if (view != null) {
            view.performClick();
        }
        return true;
    }

    /** Puts text into the text field of the open dialog, or else of the screen. */
    private void type(String text) {
        AlertDialog dialog = openDialog();
        // A text field in the open dialog takes precedence over one on the screen.
        EditText field = dialog == null ? null : findField(dialog.getWindow().getDecorView());
        field = field != null ? field : findField(activity.getWindow().getDecorView());
        if (field == null) {
            System.out.println("no text field shows");
            return;
        }
        // setText replaces the field's whole content.
        field.setText(text);
    }

    private static EditText findField(View view) {
        // Depth-first search that returns the first visible EditText; only the field's own
        // visibility is checked, not its parents'.
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            return (EditText) view;
        }
        for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
            EditText found = findField(((ViewGroup) view).getChildAt(c));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void edit(String title, String value) {
        GuidedStepSupportFragment step = guidedStep();
        for (GuidedAction action : step.getActions()) {
            if (title.contentEquals(String.valueOf(action.getTitle()))) {
                // The value is stored as the action's description, then the fragment's edit
                // callback runs as if the user had finished editing and moved on.
                action.setDescription(value);
                step.onGuidedActionEditedAndProceed(action);
                return;
            }
        }
        System.out.println("no row \"" + title + "\"");
    }

    private void key(int code, boolean longPress) {
        if (longPress) {
            // A long press is a down event, then a repeat of it at time 500 with repeat count 1
            // and the long-press flag; a short press is a single down. Both end with an up event.
            KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0);
            activity.dispatchKeyEvent(down);
            activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, 500, 1, KeyEvent.FLAG_LONG_PRESS));
        } else {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static View findText(View view, String text) {
        // Hidden subtrees are skipped entirely; the first exact, whole-text match in depth-first
        // order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int c = 0; c < group.getChildCount(); c++) {
                View found = findText(group.getChildAt(c), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print() throws IOException {
        // The whole log is reread each time, and boxLinesSeen skips the lines already printed.
        List<String> box = Files.exists(BOX_LOG) ? Files.readAllLines(BOX_LOG) : List.of();
        for (; boxLinesSeen < box.size(); boxLinesSeen++) {
            System.out.println("box: " + box.get(boxLinesSeen));
        }
        List<Toast> toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object shadow = Shadow.extract(toasts.get(toastsSeen));
            // The toast text is read from the shadow's text field by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(shadow, "text"));
        }
        Intent started;
        // getNextStartedActivity removes each intent from the queue, so every start is printed
        // once.
        while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started: " + describe(started));
            // Only starts naming a component in the current activity's package are recorded; the
            // last one wins.
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(activity.getPackageName())) {
                lastOwnStart = started;
            }
        }
        AlertDialog dialog = openDialog();
        if (dialog != null) {
            System.out.println("dialog: " + Shadows.shadowOf(dialog).getTitle());
            if (Shadows.shadowOf(dialog).getMessage() != null && Shadows.shadowOf(dialog).getMessage().length() > 0) {
                // Continuation lines are indented by 11 spaces, the length of "  message: ", so
                // they line up under the message text.
                System.out.println("  message: " + Shadows.shadowOf(dialog).getMessage().toString().replace("\n", "\n           "));
            }
            if (Shadows.shadowOf(dialog).getView() != null) {
                printTexts(Shadows.shadowOf(dialog).getView(), "  view: ");
            }
            Adapter items = dialog.getListView() == null ? null : dialog.getListView().getAdapter();
            for (int p = 0; items != null && p < items.getCount(); p++) {
                System.out.println("  item: " + items.getItem(p));
            }
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    System.out.println("  button: " + button.getText());
                }
            }
        }
        // A finishing activity shows no screen; any dialog has already been printed above.
        if (activity.isFinishing()) {
            System.out.println(activity.getClass().getSimpleName() + " finished");
            return;
        }
        // Without a guided step, every visible text of the window is printed instead.
        GuidedStepSupportFragment step = guidedStep();
        if (step == null) {
            System.out.println("screen of " + activity.getClass().getSimpleName() + ":");
            printTexts(activity.getWindow().getDecorView(), "  ");
            return;
        }
        System.out.println("page " + step.getClass().getSimpleName() + ":");
        if (step.getView() != null) {
            // The guidance area is found by leanback's content_fragment id.
            View guidance = step.getView().findViewById(androidx.leanback.R.id.content_fragment);
            if (guidance != null) {
                System.out.println("  guidance:");
                printTexts(guidance, "    ");
            }
        }
        // The selected row is marked with "> ".
        int selected = step.getSelectedActionPosition();
        List<GuidedAction> actions = step.getActions();
        for (int p = 0; p < actions.size(); p++) {
            printAction(actions.get(p), p == selected ? "> " : "  ");
            if (actions.get(p).getSubActions() != null) {
                // Sub-actions are listed under every row that has them, whether or not they are
                // expanded.
                for (GuidedAction child : actions.get(p).getSubActions()) {
                    printAction(child, "      ");
                }
            }
        }
    }

    private static void printAction(GuidedAction action, String indent) {
        StringBuilder line = new StringBuilder(indent);
        // A checkbox is shown for actions in a check set or already checked.
        if (action.getCheckSetId() != GuidedAction.NO_CHECK_SET || action.isChecked()) {
            line.append(action.isChecked() ? "[x] " : "[ ] ");
        }
        if (action.getTitle() != null) {
            line.append(action.getTitle());
        }
        if (action.getDescription() != null && action.getDescription().length() > 0) {
            // The " | " separator appears only when a title precedes the description; newlines
            // become spaces.
            line.append(action.getTitle() != null ? " | " : "").append(action.getDescription().toString().replace("\n", " "));
        }
        System.out.println(line);
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Prints every visible non-empty TextView in depth-first order, which includes text
        // fields, and flattens newlines to spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int c = 0; c < group.getChildCount(); c++) {
                printTexts(group.getChildAt(c), indent);
            }
        }
    }

    /**
     * Lists action, short component, package, data and each extra as key=value, in that order, and
     * trims the trailing space; e.g. an intent with just an action and a component prints those
     * two separated by a space.
     */
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        if (intent.getAction() != null) {
            text.append(intent.getAction()).append(' ');
        }
        if (intent.getComponent() != null) {
            text.append(intent.getComponent().flattenToShortString()).append(' ');
        }
        if (intent.getPackage() != null) {
            text.append("package ").append(intent.getPackage()).append(' ');
        }
        if (intent.getData() != null) {
            text.append(intent.getData()).append(' ');
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(key).append('=').append(extras.get(key)).append(' ');
            }
        }
        return text.toString().trim();
    }
}
