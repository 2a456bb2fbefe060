/*
 * Opens settings through the shared SystemHelper instance as soon as the activity is created, then
 * finishes without showing a screen of its own.
 */
package com.dramerix.tn.ui;

import android.os.Bundle;

import com.dramerix.tn.SystemHelper;

import androidx.appcompat.app.AppCompatActivity;

public class FactoryResetHelper extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemHelper.getInstance().openSettings(this);
        finish();
    }

}
