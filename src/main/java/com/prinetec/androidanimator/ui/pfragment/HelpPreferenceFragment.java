/*
 * Shows the help screen as a preference list loaded from an XML resource, with this fragment's
 * options menu enabled.
 */
package com.prinetec.androidanimator.ui.pfragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.prinetec.androidanimator.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HelpPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_help);
        setHasOptionsMenu(true);

    }
}
