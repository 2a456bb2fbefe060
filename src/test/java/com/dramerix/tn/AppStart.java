package com.dramerix.tn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/**
 * The start command (see README): launches an activity of the app in Robolectric from an intent
 * read from target/start-args.txt (one argument a line), applies the steps given there and prints
 * what the screen shows after each. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private Activity activity;
    private int toastsSeen;
    private Intent lastOwnStart;

    @Test
    public void start() throws Exception {
        List<String> args = Files.readAllLines(Paths.get("target/start-args.txt"));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        int i = 0;
        for (; i < args.size(); i++) {
            String arg = args.get(i);
            if (arg.equals("-a")) {
                intent.setAction(args.get(++i));
            } else if (arg.equals("-c")) {
                intent.addCategory(args.get(++i));
            } else if (arg.equals("-n")) {
                intent.setComponent(ComponentName.unflattenFromString(args.get(++i)));
            } else if (arg.equals("-d")) {
                intent.setData(Uri.parse(args.get(++i)));
            } else if (arg.equals("--es")) {
                intent.putExtra(args.get(++i), args.get(++i));
            } else if (arg.equals("--ez")) {
                intent.putExtra(args.get(++i), Boolean.parseBoolean(args.get(++i)));
            } else if (arg.equals("--referrer")) {
                intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse(args.get(++i)));
            } else if (arg.equals("--grant")) {
                Shadows.shadowOf(app).grantPermissions(args.get(++i));
            } else if (arg.equals("--setting")) {
                String table = args.get(++i);
                String key = args.get(++i);
                String value = args.get(++i);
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
                String[] spec = args.get(++i).split("=", 2);
                TestApps.install(spec[0], spec.length > 1 ? spec[1] : spec[0], true);
            } else {
                break;
            }
        }
        if (intent.getComponent() == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            if (resolved == null) {
                System.out.println("No activity of the app handles " + intent);
                return;
            }
            intent.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        }
        System.out.println("== start " + intent.toUri(0));
        ActivityController<? extends Activity> controller = launch(intent);
        for (; i < args.size(); i++) {
            String step = args.get(i);
            String value = i + 1 < args.size() ? args.get(i + 1) : "";
            System.out.println("== " + step + (step.equals("--back") || step.equals("--follow") ? "" : " " + value));
            if (step.equals("--click")) {
                click(args.get(++i));
            } else if (step.equals("--key")) {
                key(KeyEvent.keyCodeFromString("KEYCODE_" + args.get(++i)), false);
            } else if (step.equals("--longkey")) {
                key(KeyEvent.keyCodeFromString("KEYCODE_" + args.get(++i)), true);
            } else if (step.equals("--edit")) {
                edit(args.get(++i), args.get(++i));
            } else if (step.equals("--back")) {
                activity.onBackPressed();
            } else if (step.equals("--wait")) {
                ShadowLooper.idleMainLooper(Long.parseLong(args.get(++i)), java.util.concurrent.TimeUnit.MILLISECONDS);
            } else if (step.equals("--follow")) {
                if (lastOwnStart == null) {
                    System.out.println("the app started none of its screens");
                    continue;
                }
                System.out.println("== follow " + describe(lastOwnStart));
                controller = launch(lastOwnStart);
                lastOwnStart = null;
                continue;
            } else if (step.equals("--leave")) {
                controller.userLeaving();
                controller.pause().stop();
            }
            settle();
            print();
        }
    }

    private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        activity = controller.get();
        try {
            controller.setup();
        } catch (RuntimeException e) {
            System.out.println("crashed: " + e);
        }
        settle();
        print();
        return controller;
    }

    private static void settle() {
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }

    private GuidedStepSupportFragment guidedStep() {
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        GuidedStepSupportFragment found = null;
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GuidedStepSupportFragment && fragment.isAdded()) {
                found = (GuidedStepSupportFragment) fragment;
            }
        }
        return found;
    }

    private static AlertDialog openDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void click(String text) {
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
                    if (text.equals(String.valueOf(list.getAdapter().getItem(p)))) {
                        Shadows.shadowOf(dialog).clickOnItem(p);
                        return;
                    }
                }
            }
        }
        GuidedStepSupportFragment step = guidedStep();
        if (step != null) {
            List<GuidedAction> actions = step.getActions();
            for (int p = 0; p < actions.size(); p++) {
                GuidedAction action = actions.get(p);
                if (text.contentEquals(String.valueOf(action.getTitle()))) {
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
                if (action.getSubActions() != null) {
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
                            step.onSubGuidedActionClicked(child);
                            step.collapseSubActions();
                            return;
                        }
                    }
                }
            }
        }
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            System.out.println("nothing shows \"" + text + "\"");
            return;
        }
        while (view != null && !view.isClickable() && !(view.getParent() instanceof ListView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view != null && view.getParent() instanceof ListView) {
            ListView list = (ListView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else if (view != null) {
            view.performClick();
        }
    }

    private void edit(String title, String value) {
        GuidedStepSupportFragment step = guidedStep();
        for (GuidedAction action : step.getActions()) {
            if (title.contentEquals(String.valueOf(action.getTitle()))) {
                action.setDescription(value);
                step.onGuidedActionEditedAndProceed(action);
                return;
            }
        }
        System.out.println("no row \"" + title + "\"");
    }

    private void key(int code, boolean longPress) {
        if (longPress) {
            KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0);
            activity.dispatchKeyEvent(down);
            activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, 500, 1, KeyEvent.FLAG_LONG_PRESS));
        } else {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static View findText(View view, String text) {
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

    private void print() {
        List<Toast> toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object shadow = Shadow.extract(toasts.get(toastsSeen));
            System.out.println("toast: " + ReflectionHelpers.getField(shadow, "text"));
        }
        Intent started;
        while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started: " + describe(started));
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(activity.getPackageName())) {
                lastOwnStart = started;
            }
        }
        AlertDialog dialog = openDialog();
        if (dialog != null) {
            System.out.println("dialog: " + Shadows.shadowOf(dialog).getTitle());
            if (Shadows.shadowOf(dialog).getMessage() != null && Shadows.shadowOf(dialog).getMessage().length() > 0) {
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
        if (activity.isFinishing()) {
            System.out.println(activity.getClass().getSimpleName() + " finished");
            return;
        }
        GuidedStepSupportFragment step = guidedStep();
        if (step == null) {
            System.out.println("screen of " + activity.getClass().getSimpleName() + ":");
            printTexts(activity.getWindow().getDecorView(), "  ");
            return;
        }
        System.out.println("page " + step.getClass().getSimpleName() + ":");
        if (step.getView() != null) {
            View guidance = step.getView().findViewById(androidx.leanback.R.id.content_fragment);
            if (guidance != null) {
                System.out.println("  guidance:");
                printTexts(guidance, "    ");
            }
        }
        int selected = step.getSelectedActionPosition();
        List<GuidedAction> actions = step.getActions();
        for (int p = 0; p < actions.size(); p++) {
            printAction(actions.get(p), p == selected ? "> " : "  ");
            if (actions.get(p).getSubActions() != null) {
                for (GuidedAction child : actions.get(p).getSubActions()) {
                    printAction(child, "      ");
                }
            }
        }
    }

    private static void printAction(GuidedAction action, String indent) {
        StringBuilder line = new StringBuilder(indent);
        if (action.getCheckSetId() != GuidedAction.NO_CHECK_SET || action.isChecked()) {
            line.append(action.isChecked() ? "[x] " : "[ ] ");
        }
        if (action.getTitle() != null) {
            line.append(action.getTitle());
        }
        if (action.getDescription() != null && action.getDescription().length() > 0) {
            line.append(action.getTitle() != null ? " | " : "").append(action.getDescription().toString().replace("\n", " "));
        }
        System.out.println(line);
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
