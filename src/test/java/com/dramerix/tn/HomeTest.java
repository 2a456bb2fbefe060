package com.dramerix.tn;

import static org.junit.Assert.assertEquals;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import com.dramerix.tn.ui.SettingsActivity;

import app.settings.LauncherSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static GuidedStepSupportFragment page(SettingsActivity activity) {
        return (GuidedStepSupportFragment) activity.getSupportFragmentManager().findFragmentByTag("LMU_GS");
    }

    static List<String> titles(GuidedStepSupportFragment page) {
        List<String> titles = new ArrayList<>();
        for (GuidedAction action : page.getActions()) {
            titles.add(String.valueOf(action.getTitle()));
        }
        return titles;
    }

    @Test
    public void settingsWithoutExtrasShowsMainPage() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        GuidedStepSupportFragment page = page(activity);
        assertEquals(LauncherSettingsFragment.class, page.getClass());
        assertEquals(List.of("Home Launcher", "Guide Button App", "Home Button Proxy", "Remote & System Buttons"), titles(page));
    }
}
