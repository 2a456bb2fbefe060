package com.dramerix.tn.ui;

import android.os.Bundle;

import com.dramerix.tn.SystemHelper;

import f.k_2;

public class FactoryResetHelper extends k_2 {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemHelper.getInstance().launchSettings(this);
        finish();
    }

}
