/*
 * Shows the general preferences from R.xml.pref_general and links the
 * "enable_disable_notification" checkbox to LaunchService. Turning the checkbox on or off sends
 * LaunchService an intent whose "indication" extra is START_NOTIFICATION or STOP_NOTIFICATION. The
 * preference is looked up in onCreateView, after onCreate has loaded the preference hierarchy.
 */
package com.mellarel.patternlauncher;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsFragment extends PreferenceFragment {

    private CheckBoxPreference notificationPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference lookup in onCreateView depends on this hierarchy having been loaded
        // first.
        addPreferencesFromResource(R.xml.pref_general);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The key must match the one declared in pref_general, or the cast result is null.
        notificationPref =
            (CheckBoxPreference) getPreferenceManager().findPreference("enable_disable_notification");
        notificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Values that are not Boolean start nothing but are still accepted.
                if (newValue instanceof Boolean) {
                    if ((boolean)newValue) {
                        Intent i = new Intent(getActivity().getApplicationContext(),
                                              LaunchService.class);
                        i.putExtra("indication",
                                   LaunchService.Indication.START_NOTIFICATION);
                        getActivity().startService(i);
                    }
                    else {
                        Intent i = new Intent(getActivity().getApplicationContext(),
                                              LaunchService.class);
                        i.putExtra("indication", LaunchService.Indication.STOP_NOTIFICATION);
                        getActivity().startService(i);
                    }
                }
                // Returning true lets the checkbox save the new value.
                return true;
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
