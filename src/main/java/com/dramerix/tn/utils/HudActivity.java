/*
 * Hosts a HomeShortcutsFragment attached through SystemHelper and turns a long press of the Menu
 * key into a launch of SettingsActivity.
 */
package com.dramerix.tn.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.model.HomeShortcutsFragment;
import com.dramerix.tn.SystemHelper;
import com.dramerix.tn.ui.SettingsActivity;

import java.util.List;

public class HudActivity extends FragmentActivity {

	@Override
	public final void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		SystemHelper.getInstance().attachGuidedStepFragment(this, savedInstanceState, new HomeShortcutsFragment(getApplicationContext()));
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_MENU){
			// Calling startTracking on the down event is what lets the system later deliver
			// onKeyLongPress for this key. Returning true consumes the press.
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onKeyLongPress(final int keyCode, final KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN){
			// A long menu press opens the settings while the shortcuts fragment is shown
			final List<Fragment> fragments = getSupportFragmentManager().getFragments();
			// SettingsActivity starts once for each visible HomeShortcutsFragment found. With none
			// visible, the long press is still consumed.
			for (final Fragment x_fragment : fragments) {
				if (x_fragment instanceof HomeShortcutsFragment && x_fragment.isVisible()){
					startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
				}
			}
			return true;
		}else return  super.onKeyLongPress(keyCode, event);
	}
}
