/*
 * Lets the user shrink the picture with the arrow keys, then keep or undo the change. The offset,
 * a step count from 0 to 100, is written as one inset on all four sides in the global settings.
 * onCreate records the starting offset from SystemHelper. Each key press reads the current offset,
 * steps it and writes it back. The accepted flag decides whether leaving through onPause or
 * onUserLeaveHint restores originalOffset.
 */
package com.dramerix.tn.overscan;

import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.dramerix.tn.R;
import com.dramerix.tn.SystemHelper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class OverscanActivity extends AppCompatActivity {
/**
 * Any arrow-key change sets this back to false, so only Accept or Reset after the last change
 * keeps it.
 */
public boolean accepted = false;
/**
 * This is the rollback target for Cancel and for leaving unaccepted; it is captured once in
 * onCreate.
 */
public int originalOffset;



public void Accept(View view) {
    // Confirm the current overscan setting
    accepted = true;
    // accepted is set before finish, so the onPause that follows does not roll the change back.
    finish();
}
public void Cancel(View view) {
    // Rollback to original setting
    accepted = false;
    adjustOverscan("CANCEL");
    finish();
}
public void Reset(View view) {
    // Reset overscan to 0
    adjustOverscan("RESET");
    // Reset leaves the screen open but counts as accepted, so leaving afterwards keeps 0 instead
    // of rolling back, until the arrow keys change the offset again.
    accepted = true;
}

    public final void adjustOverscan(String action) {
        int offsetper1000th;

        offsetper1000th = SystemHelper.getInstance().getOverscanOffset();
        
        // INCREASE only acts from 0 to 99, so the offset stops at 100; DECREASE only acts from 1
        // to 100, so it stops at 0. A stored value outside 0 to 100, or an unknown action, is
        // written back unchanged.
        if (action.equals("INCREASE")&&offsetper1000th>= 0 && offsetper1000th< 100) {
            offsetper1000th++;
        } else if (action.equals("DECREASE")&&offsetper1000th> 0 && offsetper1000th<= 100) {
            offsetper1000th--;
        } else if (action.equals("RESET"))
        {
            offsetper1000th = 0;
        } else if (action.equals("CANCEL"))
        {
            offsetper1000th = originalOffset;
        }
        
        // Each step is 1250 millionths of the screen. Offset 8 gives 10000, written as "0.010000";
        // offset 100 gives "0.125000", which still fits six digits.
        String value = String.format("0.%06d", 1250*(offsetper1000th));
        value= value+" "+value+" "+value+" "+value;
        Settings.Global.putString(getContentResolver(), "overscan_values", value);

        // Enable overscan setting if not 0
        if (offsetper1000th == 0) {
            // With the offset at zero, overscan is switched off entirely rather than left on with
            // zero insets.
            Settings.Global.putInt(getContentResolver(), "overscan_enabled",0);
        }
        else {
            Settings.Global.putInt(getContentResolver(), "overscan_enabled",1);
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout
        setContentView(R.layout.overscan);
        // Set full screen and hide the action bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.hide();
        originalOffset = SystemHelper.getInstance().getOverscanOffset();
        accepted = false;
    }




    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
        {
            // Up lowers the offset and down raises it. Each change clears accepted, so exiting
            // afterwards rolls back.
            adjustOverscan("DECREASE");
            accepted = false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            adjustOverscan("INCREASE");
            accepted = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        // onPause and onUserLeaveHint can both run. Writing originalOffset twice gives the same
        // result.
        if (!accepted) {
            adjustOverscan("CANCEL");
        }
        super.onPause();
    }
    @Override
    public final void onUserLeaveHint(){
        if (!accepted)
        {
            adjustOverscan("CANCEL");
        }
        super.onUserLeaveHint();
    }
}
