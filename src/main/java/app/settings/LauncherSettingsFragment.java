/*
 * Builds four rows: two pickers whose sub-actions are the launcher apps, a proxy toggle, and a
 * link to the button page. Choices for the two pickers draw ids from separate PendingRequest
 * ranges, which T uses to tell which picker was used and which appList entry was chosen. A choice
 * is written both to the shared LauncherState and to its preferences, and then the picker's checks
 * and description are updated in place. O handles the toggle and the link.
 */
package app.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.os.Bundle;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.b_2;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.dramerix.tn.R;
import com.dramerix.tn.SystemHelper;
import com.dramerix.tn.ui.LMUHandler;

import java.util.ArrayList;
import java.util.List;

import app.model.ActivityEntry;
import app.ui.LauncherState;
import app.util.PendingRequest;

/**
 * The main page: the home launcher and the guide-button app, each chosen among the launcher apps,
 * the home proxy on or off, and the page of remote and system buttons.
 */
public final class LauncherSettingsFragment extends b_2 {
    /**
     * These fixed row ids must stay outside both choice ranges, since T tests range membership
     * before anything else.
     */
    public static final long LAUNCHER_ID = 1L;
    public static final long LIVE_TV_ID = 2L;
    public static final long PROXY_ID = 3L;
    public static final long BUTTONS_ID = 4L;

    public Context context;
    public TextView homeView;
    public TextView statusbarView;
    public ImageView icona;
    public TextView updateView;
    public ArrayList appList;
    public final PendingRequest launcherIds = new PendingRequest(100);
    public final PendingRequest liveTvIds = new PendingRequest(10000);

    public LauncherSettingsFragment(FragmentActivity activity) {
        this.context = activity;
    }

    @Override
    public void L(ArrayList actions) {
        // appList must be loaded before choiceRow runs, since both pickers and T index into it.
        appList = SystemHelper.getLauncherApps(y());
        LauncherState state = LauncherState.getInstance();
        actions.add(choiceRow(LAUNCHER_ID, R.string.home_launcher_title, state.launcher, launcherIds));
        actions.add(choiceRow(LIVE_TV_ID, R.string.guide_button_title, state.liveTvApp, liveTvIds));
        actions.add(rowBuilder(PROXY_ID, k(R.string.home_proxy_title), proxyLabel(), null).build());
        actions.add(rowBuilder(BUTTONS_ID, k(R.string.buttons_page_title), k(R.string.buttons_page_desc),
                ResourcesCompat.getDrawable(j(), 2131165294, null)).build());
    }

    /** A row whose sub-actions are the launcher apps, the current choice checked. */
    public GuidedAction choiceRow(long id, int titleId, ComponentName current, PendingRequest ids) {
        List<GuidedAction> choices = new ArrayList<>();
        // When no launcher app matches current, the label falls back to its short flattened name;
        // for example, package a with class a.Home shows as a/.Home. current must be non-null.
        String currentLabel = current.flattenToShortString();
        for (Object item : appList) {
            ActivityEntry entry = (ActivityEntry) item;
            boolean checked = entry.getComponentName().equals(current);
            // Custom activities show their class name as the description, and the shared default
            // check set makes the choices exclusive.
            choices.add(rowBuilder(ids.nextId(), entry.getLabel(), entry.customActivity ? entry.getClassName() : null, entry.getIcon())
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(checked)
                    .build());
            if (checked) {
                currentLabel = entry.getLabel();
            }
        }
        return rowBuilder(id, k(titleId), currentLabel, null).subActions(choices).build();
    }

    /** A plain row: id, title, description and icon, the rest as leanback's builder leaves it. */
    public static GuidedAction.Builder rowBuilder(long id, String title, String description, Drawable icon) {
        return new GuidedAction.Builder(null).id(id).title(title).description(description).icon(icon);
    }

    public String proxyLabel() {
        // The label follows whether the LMUHandler component is enabled, not any stored flag.
        return k(SystemHelper.isComponentEnabled(LMUHandler.class) ? R.string.state_on : R.string.state_off);
    }

    @Override
    public View M(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558456, container, false);
        view.setBackground(ResourcesCompat.getDrawable(j(), 2131165263, null));
        return view;
    }

    @Override
    public GuidanceStylist N() {
        return new PageGuidanceStylist(this, 2);
    }

    @Override
    public void O(GuidedAction action) {
        if (action.getId() == PROXY_ID) {
            // The new state is the inverse of the one read here, and the description is then
            // recomputed from that new state.
            SystemHelper.setComponentEnabled(!SystemHelper.isComponentEnabled(LMUHandler.class), LMUHandler.class);
            action.setDescription(proxyLabel());
            K(G(PROXY_ID));
        } else if (action.getId() == BUTTONS_ID) {
            b_2.D(i(), new RemapSettingsFragment());
        }
    }

    @Override
    public void R(GuidedAction action) {
        // Only homeView is tested, so the other two views must be set whenever it is.
        if (homeView != null) {
            homeView.setText(action.getTitle());
            statusbarView.setText(action.getDescription());
            icona.setImageDrawable(action.getIcon());
        }
    }

    @Override
    public void T(GuidedAction action) {
        // An id in neither range, such as a fixed row's id, falls through to the return.
        boolean launcher = launcherIds.contains(action.getId());
        PendingRequest ids = launcher ? launcherIds : liveTvIds;
        if (!ids.contains(action.getId())) {
            return;
        }
        // Subtracting ids.start turns the id back into the appList position it was issued for.
        ActivityEntry entry = (ActivityEntry) appList.get((int) (action.getId() - ids.start));
        ComponentName component = entry.getComponentName();
        LauncherState state = LauncherState.getInstance();
        SharedPreferences.Editor editor = state.prefs.edit();
        if (launcher) {
            state.launcher = component;
            // Memory and preferences are updated together, with the preference holding the full
            // flattened name; apply writes asynchronously.
            editor.putString("LM_CHOSEN_LAUNCHER", component.flattenToString());
        } else {
            state.liveTvApp = component;
            editor.putString("LM_LIVE_TV_APP", component.flattenToString());
        }
        editor.apply();
        GuidedAction parent = F(launcher ? LAUNCHER_ID : LIVE_TV_ID);
        // Checks are reset by hand so that only the chosen sub-action stays checked, and the
        // description then shows the new label.
        for (GuidedAction choice : parent.getSubActions()) {
            choice.setChecked(choice.getId() == action.getId());
        }
        parent.setDescription(entry.getLabel());
        K(G(parent.getId()));
    }
}
