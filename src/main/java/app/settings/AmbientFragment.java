/*
 * Builds a two-mode settings page. Mode 0 shows rows for the screensaver, the ambient toggle and
 * up to three timeouts. Any other mode shows a header plus one radio row per enabled input method.
 * rebuildActions reads Settings and SystemHelper, builds the mode-0 list and hands it to V; it
 * runs again after every click, timeout edit and several overrides, so the rows follow the stored
 * values. In mode 0, R stores the focused row in payload and O reads it back; in mode 1, payload
 * is the PendingRequest that issues keyboard row ids. The context field must be set, by the
 * constructor, s or L, before any of the settings helpers run.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.GuidedAction;

import app.model.InstalledKeyboard;
import app.ui.DialogCloser;
import app.ui.StringKeyFunction;
import app.util.PendingRequest;
import androidx.leanback.widget.GuidanceStylist;
import com.dramerix.tn.SystemHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class AmbientFragment extends androidx.leanback.app.b_2 {

    /**
     * Every override switches on this: 0 selects the display page and every other value takes the
     * keyboard-page branch.
     */
    public final int mode;
    /**
     * R and O write into these three views without null checks, so they must be assigned before
     * either runs.
     */
    public ImageView iconView;
    public TextView titleView;
    public TextView summaryView;
    public View contentView;
    public Context context;
    /**
     * Holds a different type per mode: the focused GuidedAction in mode 0, set by R, or the
     * PendingRequest id source in mode 1. Each use casts it to the type its mode expects.
     */
    public Object payload;

    /**
     * Only mode 1 gets an id source here. In mode 0, payload stays null until R stores a focused
     * row.
     */
    public AmbientFragment(Context context, int mode) {
        this.mode = mode;
        switch (this.mode) {
            case 1:
                this.context = context;
                this.payload = new PendingRequest(4001);
                break;
            default:
                this.context = context;
                break;
        }
    }

    /**
     * Turns a minute count into a millisecond string, e.g. "5" gives "300000". Text that does not
     * parse, including text with surrounding spaces, gives the literal string "null". Counts above
     * 35791 wrap around in int arithmetic.
     */
    public static String minutesToMillis(String str) {
        try {
            String value = String.valueOf(Integer.parseInt(str) * 60000);
            return value;
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * Integer division truncates, e.g. "90000" gives "1" and "30000" gives "0". A stored "null" or
     * other non-number gives the string "null".
     */
    public static String millisToMinutes(String str) {
        try {
            String value = String.valueOf(Integer.parseInt(str) / 60000);
            return value;
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * Despite its name, this builds a plain row with no checkbox or edit field. The title and
     * description are shown as given, and the builder gets no context.
     */
    public static void addSwitchRow(ArrayList<GuidedAction> actions, long id, String title, String desc) {
        actions.add(new GuidedAction.Builder(null)
                .id(id)
                .title(title)
                .description(desc)
                .build());
    }

    /**
     * Same as addSwitchRow except that the description is edited as a number. Q() reads the edited
     * description of these rows back as minutes.
     */
    public static void addTimeoutRow(ArrayList<GuidedAction> actions, long id, String title, String desc) {
        actions.add(new GuidedAction.Builder(null)
                .id(id)
                .title(title)
                .description(desc)
                .descriptionEditable(true)
                .descriptionInputType(InputType.TYPE_CLASS_NUMBER)
                .descriptionEditInputType(InputType.TYPE_CLASS_NUMBER)
                .build());
    }

    @Override
    public final void L(ArrayList actions) {
        switch (this.mode) {
            case 0:
                // Keeps a context that the constructor or s already supplied, and falls back to
                // the application context only when none was set.
                if (this.context == null) {
                    this.context = y().getApplicationContext();
                }
                rebuildActions();
                break;
            default:
                this.context = y().getApplicationContext();
                // Upper-casing happens before the spans are set, so each span's end index matches
                // the final text length.
                String headerText = z().getResources().getString(2131755128).toUpperCase();
                SpannableString spannable = new SpannableString(headerText);
                // StyleSpan(1) is bold and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE; all three spans
                // cover the whole header.
                spannable.setSpan(new StyleSpan(1), 0, headerText.length(), 33);
                spannable.setSpan(new ForegroundColorSpan(-16537100), 0, headerText.length(), 33);
                spannable.setSpan(new RelativeSizeSpan(1.1f), 0, headerText.length(), 33);
                // Info-only and unfocusable, so selection and clicks skip the header, and O never
                // sees a row without an intent from it.
                actions.add(new GuidedAction.Builder(context)
                        .description(spannable)
                        .infoOnly(true)
                        .focusable(false)
                        .build());
                SystemHelper helper = SystemHelper.getInstance();
                Context appContext = this.context;
                // getClass() has no effect beyond throwing if getInstance returned null.
                helper.getClass();
                ArrayList keyboards = new ArrayList();
                boolean isDefault = false;

                // Read default input method
                String defaultIme = Settings.Secure.getString(appContext.getContentResolver(), "default_input_method");
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService("input_method");

                // Enable all input methods via Settings.Secure
                List<InputMethodInfo> methodList = imm.getInputMethodList();
                // Copies the list, then joins every installed method id with ":", e.g. "a/.A" and
                // "b/.B" become "a/.A:b/.B".
                ArrayList<InputMethodInfo> methods = new ArrayList<>(methodList);
                boolean notFirst = false;
                StringBuilder imeIds = new StringBuilder();
                for (InputMethodInfo info : methods) {
                    if (notFirst) {
                        imeIds.append(":");
                    } else {
                        notFirst = true;
                    }
                    imeIds.append(info.getId());
                }
                // Marks every installed method as enabled. Writing Settings.Secure needs
                // WRITE_SECURE_SETTINGS, and putString throws SecurityException without it.
                Settings.Secure.putString(appContext.getContentResolver(), "enabled_input_methods", imeIds.toString());

                // Collect enabled keyboard info
                List<InputMethodInfo> enabledIMInfos = imm.getEnabledInputMethodList();

                Iterator<InputMethodInfo> enabledIterator = new ArrayList<>(enabledIMInfos).iterator();

                while (enabledIterator.hasNext()) {
                    InputMethodInfo info = enabledIterator.next();
                    String keyboardId = info.getId();
                    // Reset for each keyboard so that a match on an earlier entry does not carry
                    // over.
                    isDefault = false;
                    if (defaultIme != null) {
                        if (keyboardId.equals(defaultIme)) {
                            isDefault = true;
                        } else if (defaultIme.contains("/.") && keyboardId.equals(defaultIme.replace("/.", "/" + info.getPackageName() + "."))) {
                            isDefault = true;
                        } else if (defaultIme.equals(info.getPackageName())) {
                            isDefault = true;
                        }
                    }

                    String label = info.loadLabel(appContext.getPackageManager()).toString();
                    String serviceName = info.getServiceName();
                    ServiceInfo serviceInfo = info.getServiceInfo();
                    String packageName = info.getPackageName();
                    InstalledKeyboard keyboard = new InstalledKeyboard();
                    keyboard.label = label;
                    keyboard.id = keyboardId;
                    keyboard.serviceName = serviceName;
                    keyboard.serviceInfo = serviceInfo;
                    keyboard.packageName = packageName;
                    keyboard.defaultIme = isDefault;
                    keyboards.add(keyboard);
                }

                // Orders rows by the string key StringKeyFunction(0) extracts from each
                // InstalledKeyboard.
                keyboards.sort(Comparator.comparing(new StringKeyFunction(0)));
                Iterator<?> keyboardIterator = keyboards.iterator();

                while (keyboardIterator.hasNext()) {
                    InstalledKeyboard output = (InstalledKeyboard) keyboardIterator.next();
                    if (output == null) continue;
                    // Each keyboard row takes the next id from the mode-1 PendingRequest, which
                    // starts from 4001.
                    long actionId = ((PendingRequest) this.payload).nextId();
                    isDefault = output.defaultIme;
                    // O reads this "ime_id" extra back to know which method to make the default.
                    Intent imeIntent = new Intent().putExtra("ime_id", output.id);

                    // All keyboard rows share check set 1001, so leanback treats them as one radio
                    // group. Only rows matched above start checked.
                    actions.add(new GuidedAction.Builder(context)
                            .id(actionId)
                            .title(output.label)
                            .description(output.id)
                            .intent(imeIntent)
                            .checkSetId(1001)
                            .checked(isDefault)
                            .build());
                }
                break;
        }
    }

    @Override
    public final View M(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        switch (this.mode) {
            case 0:
                view = inflater.inflate(2131558456, container, false);
                view.setBackground(ResourcesCompat.getDrawable(j(), 2131165263, null));
                break;

            default:
                view = inflater.inflate(2131558456, container, false);
                if (view != null) {
                    view.setBackground(ResourcesCompat.getDrawable(j(), 2131165263, null));
                }
                break;
        }
        return view;
    }

    @Override
    public final GuidanceStylist N() {
        switch (this.mode) {
            case 0:
                return new PageGuidanceStylist(this, 3);

            default:
                return new PageGuidanceStylist(this, 6);
        }
    }

    @Override
    public final void O(GuidedAction action) {
        Intent imeIntent;
        switch (this.mode) {
            case 0:
                if (action.getId() == 1L) {
                    // Writes the inverse of the current state: 1 when the screensaver is currently
                    // off or unreadable, otherwise 0.
                    int newState = !isScreensaverEnabled() ? 1 : 0;
                    Settings.Secure.putInt(this.context.getContentResolver(), "screensaver_enabled", newState);
                    // Refreshes the detail summary only when the focused row that R stored is row
                    // 1.
                    if (((GuidedAction) this.payload).getId() == 1L) {
                        this.summaryView.setText(this.getScreensaverSummary(this.isScreensaverEnabled()));
                    }
                } else if (action.getId() == 5L) {
                    boolean enableAmbient;

                    SystemHelper.getInstance().getClass();
                    // enableAmbient is true when the helper currently reports 2, the value for
                    // which rebuildActions shows the screensaver rows instead of the ambient
                    // timeouts.
                    enableAmbient = SystemHelper.configureAmbientMode() == 2;
                    AlertDialog.Builder builder = new AlertDialog.Builder(y());
                    builder.setTitle("Reboot Required");
                    String msg = "To " + (enableAmbient ? "turn on" : "turn off") +
                            " Ambient Experience, your device needs to restart.\n" +
                            "Would you like to restart now?";
                    builder.setMessage(msg);
                    // The positive button gets the same flag that chose the dialog wording.
                    builder.setPositiveButton("Reboot", new RebootClickListener(this, enableAmbient, 0));
                    builder.setNegativeButton("Cancel", new DialogCloser(1));
                    builder.show();
                } else if (action.getId() == 4L) {
                    FragmentManager fragmentManager = i();
                    ScreensaverFragment fragment = new ScreensaverFragment();
                    // The new fragment gets its own id source that starts at the same 4001 as the
                    // keyboard page.
                    fragment.idGenerator = new PendingRequest(4001);
                    fragment.context = getContext();
                    fragment.helper = SystemHelper.getInstance();
                    androidx.leanback.app.b_2.D(fragmentManager, fragment);
                }
                // Runs for every click in mode 0, including ids it does not handle, so the row
                // texts track the stored settings.
                this.rebuildActions();
                break;

            default:
                // Only keyboard rows carry an intent; a click on any other row does nothing.
                imeIntent = action.getIntent();
                if (imeIntent != null) {

                    String newImeId = imeIntent.getStringExtra("ime_id");
                    if (newImeId == null) {
                        Toast.makeText(this.context, "Failed to set input method", Toast.LENGTH_SHORT).show();
                    } else {
                        Settings.Secure.putString(this.context.getContentResolver(), "default_input_method", newImeId);
                        // If no enabled method id exactly equals the new default, the label is
                        // null and the text ends in "null".
                        String label = this.z().getResources().getString(2131755199) + " : " + this.getDefaultInputMethodLabel();
                        this.summaryView.setText(label);
                    }
                }
                break;
        }
    }

    @Override
    public void P() {
        switch (this.mode) {
            case 0:
                this.rebuildActions();
                break;

            default:
                break;
        }
    }

    @Override
    public void Q(GuidedAction action) {
        switch (this.mode) {
            case 0:
                if (action.getId() == 2) {
                    CharSequence desc = action.getDescription();
                    Objects.requireNonNull(desc);
                    String minutes = desc.toString().trim();
                    minutes = minutes.trim();
                    // Empty text stores the default that rebuildActions shows for a missing value.
                    // Otherwise, e.g. "10" stores "600000". The untrimmed description is what gets
                    // converted.
                    minutes = minutes.isEmpty() ? "300000" : minutesToMillis(action.getDescription().toString());
                    // The screen-off timeout lives in Settings.System, while ids 6 and 3 write
                    // Settings.Secure keys.
                    Settings.System.putString(this.context.getContentResolver(), "screen_off_timeout", minutes);
                }

                if (action.getId() == 6) {
                    CharSequence desc = action.getDescription();
                    Objects.requireNonNull(desc);
                    String minutes = desc.toString().trim();
                    minutes = minutes.trim();
                    minutes = minutes.isEmpty() ? "900000" : minutesToMillis(action.getDescription().toString());
                    Settings.Secure.putString(this.context.getContentResolver(), "ambient_inactivity_to", minutes);
                }

                if (action.getId() == 3) {
                    CharSequence desc = action.getDescription();
                    Objects.requireNonNull(desc);
                    String minutes = desc.toString().trim();
                    minutes = minutes.trim();
                    minutes = minutes.isEmpty() ? "1800000" : minutesToMillis(action.getDescription().toString());
                    Settings.Secure.putString(this.context.getContentResolver(), "sleep_timeout", minutes);
                }

                this.rebuildActions();
                break;

            default:
                break;
        }
    }

    @Override
    public final void R(GuidedAction action) {
        String text;
        switch (this.mode) {
            case 0:
                this.payload = action;
                this.iconView.setImageDrawable(ResourcesCompat.getDrawable(this.j(), 2131165301, null));
                this.titleView.setText(action.getTitle());
                this.summaryView.setText(action.getDescription());

                // Row 4's description is not reused: the pane shows the label of the screensaver
                // the helper currently reports as active.
                if (action.getId() == 4) {
                    SystemHelper helper = SystemHelper.getInstance();
                    helper.getClass();
                    text = SystemHelper.getActiveScreensaver().getLabel();
                    this.summaryView.setText(text);
                }
                break;

            default:
                // Other modes ignore which row has focus and always show the current default input
                // method.
                this.iconView.setImageDrawable(ResourcesCompat.getDrawable(this.j(), 2131165290, null));
                this.titleView.setText(2131755206);
                String summary = this.z().getResources().getString(2131755199) + " : " + this.getDefaultInputMethodLabel();
                this.summaryView.setText(summary);
                break;
        }
    }

    /**
     * Needs an exact id match, unlike the looser matching in L. Returns null when no default is
     * stored or no enabled method has that id.
     */
    public String getDefaultInputMethodLabel() {
        String defaultIme = Settings.Secure.getString(context.getContentResolver(), "default_input_method");
        if (defaultIme == null) return null;

        InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (defaultIme.equals(info.getId())) {
                return info.loadLabel(context.getPackageManager()).toString();
            }
        }

        return null;
    }

    /**
     * Produces "<label> : <on text>" or "<label> : <off text>" from string resources;
     * getScreensaverSummary differs only in its label.
     */
    public String getAmbientSummary(boolean enabled) {
        StringBuilder sb = new StringBuilder();
        sb.append(getResourceString(2131755067));
        sb.append(enabled ? (" : " + getResourceString(2131755140)) : (" : " + getResourceString(2131755134)));
        return sb.toString();
    }

    public String getScreensaverSummary(boolean enabled) {
        StringBuilder sb = new StringBuilder();
        sb.append(getResourceString(2131755216));
        sb.append(enabled ? (" : " + getResourceString(2131755140)) : (" : " + getResourceString(2131755134)));
        return sb.toString();
    }

    public boolean isScreensaverEnabled() {
        String value;
        try {
            // A missing setting makes getString return null; the NPE from trim lands here and
            // counts as disabled.
            value = Settings.Secure.getString(this.context.getContentResolver(), "screensaver_enabled").trim();
        } catch (Exception exception) {
            return false;
        }

        // Only the exact text "1" counts as enabled; "0" or any other value means off.
        return value.equals("1");
    }

    public String getResourceString(int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Builds the mode-0 rows from the value the helper reports: 1 gives rows 5, 2, 6 and 3; 2
     * gives rows 1 and 4, an optional row 5, then rows 2 and 3; any other value gives an empty
     * list.
     */
    public void rebuildActions() {
        ArrayList<GuidedAction> actions = new ArrayList<>();
        String timeoutValue;
        SystemHelper helper = SystemHelper.getInstance();
        helper.getClass();
        int ambientMode = SystemHelper.configureAmbientMode();
        if (ambientMode == 1) {
            helper = SystemHelper.getInstance();
            helper.getClass();
            // The summary comes from a second call, so it reflects the helper's value at that
            // moment rather than the one tested above.
            boolean isAmbientActive = SystemHelper.configureAmbientMode() == 1;
            String summary = getAmbientSummary(isAmbientActive);
            String title = this.getResourceString(2131755066);
            // The on/off summary is passed as the title and the resource string as the
            // description, the reverse of the other rows.
            addSwitchRow(actions, 5L, summary, title);

            // Timeouts are stored in milliseconds and shown in minutes; Q() converts them back. A
            // timeout never written shows the same default that Q() stores for empty text.
            timeoutValue = Objects.toString(Settings.System.getString(context.getContentResolver(), "screen_off_timeout"), "300000").trim();
            addTimeoutRow(actions, 2L, getResourceString(2131755127), millisToMinutes(timeoutValue));

            timeoutValue = Objects.toString(Settings.Secure.getString(context.getContentResolver(), "ambient_inactivity_to"), "900000").trim();
            addTimeoutRow(actions, 6L, getResourceString(2131755126), millisToMinutes(timeoutValue));

            timeoutValue = Objects.toString(Settings.Secure.getString(context.getContentResolver(), "sleep_timeout"), "1800000").trim();
            addTimeoutRow(actions, 3L, getResourceString(2131755132), millisToMinutes(timeoutValue));
        } else {
            helper = SystemHelper.getInstance();
            helper.getClass();
            boolean isAvailable = SystemHelper.configureAmbientMode() == 2;
            if (isAvailable) {
                String screensaverLabel = this.getResourceString(2131755129);
                boolean screensaverEnabled = this.isScreensaverEnabled();
                String screensaverStatus = this.getScreensaverSummary(screensaverEnabled);
                addSwitchRow(actions, 1L, screensaverLabel, screensaverStatus);

                String activeScreensaverSummary = this.getResourceString(2131755124);
                helper = SystemHelper.getInstance();
                helper.getClass();
                String activeScreensaverName = SystemHelper.getActiveScreensaver().getLabel();
                addSwitchRow(actions, 4L, activeScreensaverSummary, activeScreensaverName);

                // Check if ambient service exists and is not a stub
                String packageName = "com.amazon.tv.ftvambient";
                boolean ambientServiceAvailable = false;
                try {
                    PackageManager pm = z().getPackageManager();
                    PackageInfo info = pm.getPackageInfo(packageName, 0);
                    String versionName = info.versionName;
                    if (versionName != null) {
                        // Lower-casing makes the check case-insensitive, e.g. version "2.1-STUB"
                        // hides row 5. A null versionName also leaves the row hidden.
                        ambientServiceAvailable = !versionName.toLowerCase().contains("-stub");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Package not found - ambient service not available
                    ambientServiceAvailable = false;
                }

                // Row 5 is built exactly as in the other branch, but only when that package is
                // installed and is not a stub.
                if (ambientServiceAvailable) {
                    helper = SystemHelper.getInstance();
                    helper.getClass();
                    boolean ambientEnabled = SystemHelper.configureAmbientMode() == 1;
                    String ambientSummary = getAmbientSummary(ambientEnabled);
                    String ambientTitle = this.getResourceString(2131755066);
                    addSwitchRow(actions, 5L, ambientSummary, ambientTitle);
                }

                // This branch has no row 6, so the ambient inactivity timeout is only editable
                // while the helper reports 1.
                timeoutValue = Objects.toString(Settings.System.getString(context.getContentResolver(), "screen_off_timeout"), "300000").trim();
                addTimeoutRow(actions, 2L, this.getResourceString(2131755127), millisToMinutes(timeoutValue));

                timeoutValue = Objects.toString(Settings.Secure.getString(context.getContentResolver(), "sleep_timeout"), "1800000").trim();
                addTimeoutRow(actions, 3L, getResourceString(2131755132), millisToMinutes(timeoutValue));
            }
        }
        // Replaces the whole list each time, so a row that no longer applies disappears on the
        // next rebuild.
        this.V(actions);
    }

    @Override
    public final void s(androidx.fragment.app.FragmentActivity activity) {
        switch (this.mode) {
            case 0:
                this.context = activity;
                super.s(activity);
                break;
            default:
                this.context = activity;
                super.s(activity);
                break;
        }
    }

    @Override
    public void v() {
        switch (this.mode) {
            case 0:
                this.rebuildActions();
                super.v();
                break;
            default:
                super.v();
                break;
        }
    }
}
