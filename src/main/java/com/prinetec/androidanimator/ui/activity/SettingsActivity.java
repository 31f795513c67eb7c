/*
 * Settings screen whose headers come from the pref_headers resource, each header opening one of
 * three preference fragments.
 */
package com.prinetec.androidanimator.ui.activity;

import android.preference.PreferenceActivity;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.ui.pfragment.AccountPreferenceFragment;
import com.prinetec.androidanimator.ui.pfragment.AppPreferenceFragment;
import com.prinetec.androidanimator.ui.pfragment.HelpPreferenceFragment;

import java.util.List;

/**
 * 设置: the account, app and help pages listed in pref_headers.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these three fragment class names may be opened. Any other name, including one sent
        // in the launching intent, is refused.
        return AccountPreferenceFragment.class.getName().equals(fragmentName)
                || AppPreferenceFragment.class.getName().equals(fragmentName)
                || HelpPreferenceFragment.class.getName().equals(fragmentName);
    }
}
