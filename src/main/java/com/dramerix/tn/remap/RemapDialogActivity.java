/*
 * Asks the user whether the button named by the "uniqueId" extra should be mapped to another app.
 * Yes hands the id to ClickDispatcher, and No goes to DialogClickListener. The dialog cannot be
 * cancelled, so the user must answer it. onDestroy dismisses it if it is still showing, so it does
 * not outlive the activity.
 */
package com.dramerix.tn.remap;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.ui.ClickDispatcher;

import app.remap.ui.DialogClickListener;

public class RemapDialogActivity extends FragmentActivity {
    public static final int DEFAULT_VALUE=0;
    public AlertDialog dialog;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String uniqueId = getIntent().getStringExtra("uniqueId");

        // Without an id there is nothing to remap, so the whole task is removed.
        if (uniqueId == null) {
            finishAndRemoveTask();
            return;
        }

        dialog = new AlertDialog.Builder(this)
                .setTitle("Button Remap")
                .setMessage("Do you want to remap this button to another app?")
                .setPositiveButton("Yes", new ClickDispatcher(this,1, uniqueId))
                .setNegativeButton("No", new DialogClickListener(DEFAULT_VALUE,this))
                .setCancelable(false)
                .show();
    }

    @Override
    public final void onDestroy() {
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
