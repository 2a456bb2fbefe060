package app.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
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
import androidx.leanback.widget.u_2;

import com.dramerix.tn.R;
import com.dramerix.tn.SystemHelper;
import com.dramerix.tn.ui.LMUHandler;

import java.util.ArrayList;

import app.model.ActivityEntry;
import app.ui.LauncherState;
import app.util.PendingRequest;

/**
 * The main page: the home launcher and the guide-button app, each chosen among the launcher apps,
 * the home proxy on or off, and the page of remote and system buttons.
 */
public final class LauncherSettingsFragment extends b_2 {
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
        appList = SystemHelper.getLauncherApps(y());
        LauncherState state = LauncherState.getInstance();
        actions.add(choiceRow(LAUNCHER_ID, R.string.home_launcher_title, state.launcher, launcherIds));
        actions.add(choiceRow(LIVE_TV_ID, R.string.guide_button_title, state.liveTvApp, liveTvIds));
        actions.add(row(PROXY_ID, k(R.string.home_proxy_title), proxyLabel(), null));
        actions.add(row(BUTTONS_ID, k(R.string.buttons_page_title), k(R.string.buttons_page_desc),
                ResourcesCompat.getDrawable(j(), 2131165294, null)));
    }

    /** A row whose sub-actions are the launcher apps, the current choice checked. */
    public u_2 choiceRow(long id, int titleId, ComponentName current, PendingRequest ids) {
        ArrayList choices = new ArrayList();
        String currentLabel = current.flattenToShortString();
        for (Object item : appList) {
            ActivityEntry entry = (ActivityEntry) item;
            u_2 choice = row(ids.nextId(), entry.getLabel(), entry.customActivity ? entry.getClassName() : null, entry.getIcon());
            choice.m = 1;
            boolean checked = entry.getComponentName().equals(current);
            choice.f(checked ? 1 : 0, 1);
            if (checked) {
                currentLabel = entry.getLabel();
            }
            choices.add(choice);
        }
        u_2 action = row(id, k(titleId), currentLabel, null);
        action.n = choices;
        return action;
    }

    public static u_2 row(long id, String title, String description, android.graphics.drawable.Drawable icon) {
        u_2 action = new u_2();
        action.a = id;
        action.c = title;
        action.d = description;
        action.b = icon;
        return action;
    }

    public String proxyLabel() {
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
        return new ContentRowPresenter(this, 2);
    }

    @Override
    public void O(u_2 action) {
        if (action.a == PROXY_ID) {
            SystemHelper.setComponentEnabled(!SystemHelper.isComponentEnabled(LMUHandler.class), LMUHandler.class);
            action.d = proxyLabel();
            K(G(PROXY_ID));
        } else if (action.a == BUTTONS_ID) {
            b_2.D(i(), new RemapSettingsFragment());
        }
    }

    @Override
    public void R(u_2 action) {
        if (homeView != null) {
            homeView.setText(action.c);
            statusbarView.setText(action.d);
            icona.setImageDrawable(action.b);
        }
    }

    @Override
    public void T(u_2 action) {
        boolean launcher = launcherIds.contains(action.a);
        PendingRequest ids = launcher ? launcherIds : liveTvIds;
        if (!ids.contains(action.a)) {
            return;
        }
        ActivityEntry entry = (ActivityEntry) appList.get((int) (action.a - ids.start));
        ComponentName component = entry.getComponentName();
        LauncherState state = LauncherState.getInstance();
        SharedPreferences.Editor editor = state.prefs.edit();
        if (launcher) {
            state.launcher = component;
            editor.putString("LM_CHOSEN_LAUNCHER", component.flattenToString());
        } else {
            state.liveTvApp = component;
            editor.putString("LM_LIVE_TV_APP", component.flattenToString());
        }
        editor.apply();
        u_2 parent = F(launcher ? LAUNCHER_ID : LIVE_TV_ID);
        for (Object child : parent.n) {
            u_2 choice = (u_2) child;
            choice.f(choice.a == action.a ? 1 : 0, 1);
        }
        parent.d = entry.getLabel();
        K(G(parent.a));
    }
}
