/*
 * Opens the settings screen: when created, it fills the activity's root content view,
 * android.R.id.content, with a new SettingsFragment in one committed transaction.
 */
package com.mellarel.patternlauncher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the general preferences in SettingsFragment.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
