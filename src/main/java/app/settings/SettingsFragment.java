/*
 * Builds a settings screen of guided rows that read and write system settings directly: resolution
 * and audio format as sub-menus, HDMI control and sound effects as toggles, plus launchers for
 * overscan and two external activities. Top-level rows use fixed ids 0 to 4 and the sub-menu
 * parents 100 and 200. O dispatches on the top-level id, while T reads the row at position H() to
 * tell the two sub-menus apart and maps the chosen option back by its id offset. The two static
 * LinkedHashMaps set both the display order and those option ids. context is set to the activity
 * in s and replaced by the application context in L.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.b_2;
import androidx.leanback.widget.GuidedAction;

import com.dramerix.tn.BaseClass;
import com.dramerix.tn.R;
import com.dramerix.tn.SystemHelper;
import com.dramerix.tn.overscan.OverscanActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.model.NamedCode;
import app.remap.ui.DialogClickListener;
import app.ui.DialogCloser;
import androidx.leanback.widget.GuidanceStylist;

public final class SettingsFragment extends b_2 {

    /**
     * Resolution codes to labels in display order; -1 is the entry shown as selected when the
     * setting is absent.
     */
    public static final Map resolutionLabels;
    /**
     * Audio format codes to labels; 3 is both the first entry and the fallback when the setting is
     * absent.
     */
    public static final Map audioFormatLabels;
    /**
     * Explicit component intents for two external activities; their rows appear only when the
     * package manager resolves them.
     */
    public static final Intent avSyncIntent = new Intent("android.intent.action.MAIN").setComponent(new ComponentName("com.amazon.avsyncslider", "com.amazon.avsyncslider.MainActivity"));
    public static final Intent homeTheaterIntent = new Intent("android.intent.action.MAIN").setComponent(new ComponentName("com.amazon.whasettings", "com.amazon.whasettings.hometheater.HomeTheaterActivity"));
    public Context context;
    public ArrayList resolutionOptions;
    public ArrayList audioOptions;

    static {
        Map audioMap;
        // LinkedHashMap keeps insertion order, and the maps are wrapped unmodifiable once filled;
        // the -1 label and all audio labels are looked up through SystemHelper when the class
        // initializes.
        Map resMap = new LinkedHashMap();
        resMap.put(-1, SystemHelper.getInstance().getResourceString(2131755223));
        resMap.put(97, "2160p 60Hz");
        resMap.put(96, "2160p 50Hz");
        resMap.put(16, "1080p 60Hz");
        resMap.put(31, "1080p 50Hz");
        resMap.put(4, "720p 60Hz");
        resMap.put(19, "720p 50Hz");
        resolutionLabels = Collections.unmodifiableMap(resMap);
        audioMap = new LinkedHashMap();
        audioMap.put(3, SystemHelper.getInstance().getResourceString(2131755224));
        audioMap.put(0, SystemHelper.getInstance().getResourceString(2131755229));
        audioMap.put(1, SystemHelper.getInstance().getResourceString(2131755226));
        audioMap.put(4, SystemHelper.getInstance().getResourceString(2131755225));
        audioFormatLabels = Collections.unmodifiableMap(audioMap);
    }

    /**
     * Titles and descriptions arrive as finished strings, so the builder is given no context.
     */
    public static void addItem(ArrayList rows, long id, String title, String desc) {
        rows.add(new GuidedAction.Builder(null)
                .id(id)
                .title(title)
                .description(desc)
                .build());
    }

    /**
     * Every toggle row shares check set 1001, so the rows of one sub-menu act as a radio group
     * with a single checked item.
     */
    public static void addToggleItem(ArrayList rows, long id, String title, boolean isChecked) {
        rows.add(new GuidedAction.Builder(null)
                .id(id)
                .title(title)
                .checkSetId(1001)
                .checked(isChecked)
                .build());
    }

    public static void addSubMenuItem(ArrayList rows, long id, String title, String desc, ArrayList options) {
        rows.add(new GuidedAction.Builder(null)
                .id(id)
                .title(title)
                .description(desc)
                .subActions(options)
                .build());
    }

    /**
     * Rebuilds both option lists from the static maps, then appends rows to list in a fixed order,
     * leaving out rows 3 and 4 when their activity does not resolve. context is switched to the
     * application context first, and later writes in O and T go through it.
     */
    @Override
    public void L(ArrayList list) {
        context = y().getApplicationContext();

        ArrayList _audioOptions = new ArrayList();
        Map _audioLabels = audioFormatLabels;
        for (Map.Entry entry : (Set<Map.Entry>) _audioLabels.entrySet()) {
            _audioOptions.add(new NamedCode((String) entry.getValue(), ((Integer) entry.getKey()).intValue()));
        }
        audioOptions = _audioOptions;

        ArrayList _resolutionOptions = new ArrayList();
        Map _resLabels = resolutionLabels;
        for (Map.Entry entry : (Set<Map.Entry>) _resLabels.entrySet()) {
            _resolutionOptions.add(new NamedCode((String) entry.getValue(), ((Integer) entry.getKey()).intValue()));
        }
        resolutionOptions = _resolutionOptions;

        ArrayList resItems = new ArrayList();
        // Ids follow map order, e.g. -1 → 100, 97 → 101, 96 → 102, 16 → 103; T subtracts 100 to
        // index resolutionOptions, so this order and the list order must agree.
        int idCounter = 100;
        Iterator iterator = resolutionOptions.iterator();
        while (iterator.hasNext()) {
            NamedCode resOption = (NamedCode) iterator.next();
            long itemId = idCounter;
            idCounter++;
            String label = resOption.name;
            // A missing setting throws SettingNotFoundException and leaves -1, which matches the
            // -1 entry so that option shows checked; the setting is re-read for every option.
            int savedValue = -1;
            SystemHelper.getInstance().getClass();
            try {
                savedValue = Settings.Secure.getInt(BaseClass.context.getContentResolver(), "amazon_settings_hdmi_resid");
            } catch (Settings.SettingNotFoundException e) { }
            boolean isSelected = resOption.code == savedValue;
            addToggleItem(resItems, itemId, label, isSelected);
        }
        String resTitle = getStringRes(R.string.resolution);
        String currentResText = getStringRes(R.string.current_colon);
        Map _resLabels2 = resolutionLabels;
        int currentResValue = -1;
        SystemHelper.getInstance().getClass();
        try {
            currentResValue = Settings.Secure.getInt(BaseClass.context.getContentResolver(), "amazon_settings_hdmi_resid");
        } catch (Settings.SettingNotFoundException e) { }
        String currentResLabel = (String) _resLabels2.get(currentResValue);
        addSubMenuItem(list, 100L, resTitle, String.format("%s : %s", currentResText, currentResLabel), resItems);

        ArrayList audioItems = new ArrayList();
        // Audio ids start at 200 in map order: 3 → 200, 0 → 201, 1 → 202, 4 → 203.
        int audioCounter = 200;
        Iterator audioIterator = audioOptions.iterator();
        while (audioIterator.hasNext()) {
            NamedCode audioOption = (NamedCode) audioIterator.next();
            long itemId = audioCounter;
            audioCounter++;
            String label = audioOption.name;
            // Falling back to 3 when the setting is absent checks the first audio entry.
            int savedAudioValue = 3;
            SystemHelper.getInstance().getClass();
            try {
                savedAudioValue = Settings.Secure.getInt(BaseClass.context.getContentResolver(), "amazon_settings_audio_format_compressed_pref");
            } catch (Settings.SettingNotFoundException e) { }
            boolean isSelected = audioOption.code == savedAudioValue;
            addToggleItem(audioItems, itemId, label, isSelected);
        }
        String audioTitle = getStringRes(R.string.audio_passthrough_title);
        String audioCurrentText = getStringRes(2131755200);
        Map _audioLabels2 = audioFormatLabels;
        int currentAudioValue = 3;
        SystemHelper.getInstance().getClass();
        try {
            currentAudioValue = Settings.Secure.getInt(BaseClass.context.getContentResolver(), "amazon_settings_audio_format_compressed_pref");
        } catch (Settings.SettingNotFoundException e) { }
        String currentAudioLabel = (String) _audioLabels2.get(currentAudioValue);
        addSubMenuItem(list, 200L, audioTitle, String.format("%s : %s", audioCurrentText, currentAudioLabel), audioItems);

        String hdmiTitle = getStringRes(R.string.hdmi_cec_title);
        // The description reads "<label> : " plus the on or off string, taken from the current
        // global HDMI control value.
        String hdmiValue = formatToggleLabel(getStringRes(2131755050), isHdmiControlEnabled());
        addItem(list, 0L, hdmiTitle, hdmiValue);

        String soundTitle = getStringRes(R.string.sound_feedback_title);
        // The sound row uses the same string for its title and its toggle label.
        String soundValue = formatToggleLabel(getStringRes(R.string.sound_feedback_title), isSoundEffectsEnabled());
        addItem(list, 1L, soundTitle, soundValue);

        String overscanTitle = getStringRes(R.string.overscan_title);
        String overscanDesc = getStringRes(R.string.overscan_desc);
        SystemHelper.getInstance().getClass();
        // An offset of 5 gives "<overscan_desc> 5%"; v rebuilds this text the same way.
        String overscanValue = overscanDesc + " " + SystemHelper.getOverscanOffset() + "%";
        addItem(list, 2L, overscanTitle, overscanValue);

        // resolveActivityInfo returns null when no installed activity matches the component, and
        // the row is then never added.
        if (avSyncIntent.resolveActivityInfo(y().getPackageManager(), 0) != null) {
            String avTitle = getStringRes(R.string.av_sync_title);
            String avDesc = getStringRes(R.string.av_sync_desc);
            addItem(list, 3L, avTitle, avDesc);
        }

        if (homeTheaterIntent.resolveActivityInfo(y().getPackageManager(), 0) != null) {
            String thTitle = getStringRes(R.string.home_theatre_title);
            String thDesc = getStringRes(R.string.home_theatre_desc);
            addItem(list, 4L, thTitle, thDesc);
        }
        V(list);
    }

    @Override
    public GuidanceStylist N() {
        return new PageGuidanceStylist(this, 5);
    }

    /**
     * Toggles invert the stored value, write 1 or 0, then re-read it for the description, so the
     * row shows what the setting holds after the write. HDMI control lives in the Global table and
     * sound effects in the System table. Rows 3 and 4 launch through startActivitySafely, and K is
     * called with H() after every branch, including ids not handled here.
     */
    @Override
    public void O(GuidedAction row) {
        long rowId = row.getId();
        if (rowId == 0L) {
            boolean isEnabled = !isHdmiControlEnabled();
            Settings.Global.putInt(context.getContentResolver(), "hdmi_control_enabled", isEnabled ? 1 : 0);
            String label = getStringRes(2131755050);
            row.setDescription(formatToggleLabel(label, isHdmiControlEnabled()));
        } else if (rowId == 1L) {
            boolean isEnabled = !isSoundEffectsEnabled();
            Settings.System.putInt(context.getContentResolver(), "sound_effects_enabled", isEnabled ? 1 : 0);
            String label = getStringRes(R.string.sound_feedback_title);
            row.setDescription(formatToggleLabel(label, isSoundEffectsEnabled()));
        } else if (rowId == 2L) {
            Intent overscanIntent = new Intent(f(), OverscanActivity.class);
            C(overscanIntent);
        } else if (rowId == 3L) {
            startActivitySafely(avSyncIntent);
        } else if (rowId == 4L) {
            startActivitySafely(homeTheaterIntent);
        }
        K(H());
    }

    /**
     * catId is the id of the row at position H(); any exception leaves 0, which matches neither
     * sub-menu. For resolution, the option id minus 100 indexes resolutionOptions, e.g. id 103 →
     * index 3 → code 16, stored and shown as "1080p 60Hz"; Apply Now passes this fragment to
     * DialogClickListener with code 5.
     */
    @Override
    public void T(GuidedAction row) {
        int catId = 0;
        try {
            GuidedAction currentRow = getActions().get(H());
            catId = (int) currentRow.getId();
        } catch (Exception e) { 
        }
        if (catId == 100) {
            int selectedRes = ((NamedCode) resolutionOptions.get((int) row.getId() - 100)).code;
            Settings.Secure.putInt(context.getContentResolver(), "amazon_settings_hdmi_resid", selectedRes);
            GuidedAction resRow = getActions().get(H());
            String prefix = getStringRes(R.string.current_colon);
            String resLabel = (String) resolutionLabels.get(selectedRes);
            resRow.setDescription(String.format("%s : %s", prefix, resLabel));
            AlertDialog.Builder builder = new AlertDialog.Builder(y());
            builder.setTitle("Apply Display Changes");
            builder.setMessage("Your screen resolution will update after the display restarts.\nWould you like to apply the change now?");
            builder.setPositiveButton("Apply Now", new DialogClickListener(5, this));
            builder.setNegativeButton("Later", new DialogCloser(3));
            builder.show();
        } else {
            // The row at H() is read again for the audio check; audio uses offset 200 and confirms
            // with a toast instead of a dialog.
            int audId = 0;
            try {
                GuidedAction currentRow = getActions().get(H());
                audId = (int) currentRow.getId();
            } catch (Exception e) { }
            if (audId == 200) {
                int selectedAudio = ((NamedCode) audioOptions.get((int) row.getId() - 200)).code;
                Settings.Secure.putInt(context.getContentResolver(), "amazon_settings_audio_format_compressed_pref", selectedAudio);
                GuidedAction audRow = getActions().get(H());
                String prefix = getStringRes(2131755200);
                String audLabel = (String) audioFormatLabels.get(selectedAudio);
                audRow.setDescription(String.format("%s : %s", prefix, audLabel));
                Toast.makeText(z(), getStringRes(R.string.audio_applied_msg), Toast.LENGTH_SHORT).show();
            }
        }
        K(H());
    }

    /**
     * Joins title, " : " and the on or off string, e.g. title "X" while on gives "X : " followed
     * by the state_on text.
     */
    public String formatToggleLabel(String title, boolean isOn) {
        StringBuilder state = new StringBuilder();
        if (isOn) {
            state.append(" : ").append(getStringRes(R.string.state_on));
        } else {
            state.append(" : ").append(getStringRes(R.string.state_off));
        }
        return title + state.toString();
    }

    /**
     * Only a stored 1 counts as on; any other value, a missing setting or any exception reads as
     * off.
     */
    public boolean isHdmiControlEnabled() {
        try {
            int check = Settings.Global.getInt(context.getContentResolver(), "hdmi_control_enabled");
            return (check == 1)  ? true : false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same rule as isHdmiControlEnabled, applied to the System table's sound effects value.
     */
    public boolean isSoundEffectsEnabled() {
        try {
            int check = Settings.System.getInt(context.getContentResolver(), "sound_effects_enabled");
            return (check == 1) ? true : false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * addFlags changes the passed intent itself, so the static intents keep these flags; adding
     * them again leaves them unchanged because flags are OR-ed. NEW_TASK with CLEAR_TASK starts
     * the target in a fresh task, and any exception from C becomes the activity_not_found toast.
     */
    public void startActivitySafely(Intent intent) {
        try {
            Intent resIntent = intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            C(resIntent);
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(context, z().getResources().getText(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    public String getStringRes(int resId) {
        return z().getResources().getString(resId);
    }

    /**
     * context becomes the activity here; L later swaps in the application context.
     */
    @Override
    public void s(FragmentActivity activity) {
        super.s(activity);
        context = activity;
    }

    /**
     * Refreshes only the overscan row (id 2) with the current offset and calls K with that row's
     * position before the superclass call.
     */
    @Override
    public void v() {
        Iterator<GuidedAction> iterator = getActions().iterator();
        while (iterator.hasNext()) {
            GuidedAction row = iterator.next();
            if (row.getId() == 2L) {
                String title = getStringRes(R.string.overscan_desc);
                // Fetching overscan offset from SystemHelper
                SystemHelper.getInstance().getClass();
                StringBuilder newDesc = new StringBuilder();
                newDesc.append(title).append(" ").append(SystemHelper.getOverscanOffset()).append("%");
                row.setDescription(newDesc.toString());
                K(getActions().indexOf(row));
            }
        }
        super.v();
    }
}
