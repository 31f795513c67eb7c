/*
 * Shows the account settings screen built from an XML resource. The name and gender entries get
 * summaries through PreferenceSummaryBinder. The "user_age" entry shows a stored date string, and
 * clicking it opens a dialog with a DatePicker. Confirming the dialog formats the chosen day as
 * yyyy-MM-dd, then writes it both to that entry's summary and to the default shared preferences
 * under the same key. onCreate must have loaded the XML before showDateDialog runs, because the
 * dialog's OK handler looks the entry up by key.
 */
package com.prinetec.androidanimator.ui.pfragment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;

import com.prinetec.androidanimator.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
//日期弹出窗
public class AccountPreferenceFragment extends PreferenceFragment {

    /**
     * Builds a new dialog on every call; the DatePicker is looked up inside the shown dialog only
     * when OK is pressed, so its values are the ones the user picked.
     */
    public void showDateDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.str_set_date);
        builder.setNegativeButton(R.string.str_cancel, null);

        builder.setView(R.layout.dialog_birth);

        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //获取控件值
                DatePicker datePicker = ((AlertDialog)dialog).findViewById(R.id.datePicker);
                // A null result means the inflated layout had no view with that id, and in that
                // case nothing is saved.
                if(datePicker != null)
                {
                    // The calendar starts at the current moment and only year, month and day are
                    // replaced; the time of day is dropped by the pattern below. DatePicker and
                    // Calendar both count months from 0, so the month needs no offset.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, datePicker.getYear());
                    calendar.set(Calendar.MONTH, datePicker.getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                    String dateStr = sf.format(calendar.getTime());
                    findPreference("user_age").setSummary(dateStr);

                    // apply() writes in the background; the summary above already shows the new
                    // value, so the screen does not wait for the write.
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit()
                            .putString("user_age", dateStr)
                            .apply();
                }
            }
        });

        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 从 XML 中加载并使用首选项.
        addPreferencesFromResource(R.xml.pref_account);
        setHasOptionsMenu(true);

        // 为首选项设置执行纯字符串描述的 OnPreferenceChangeListener
        PreferenceSummaryBinder.bind(findPreference("user_name"));
        PreferenceSummaryBinder.bind(findPreference("user_gendle"));

        // When nothing is stored yet, today's date in the same pattern is shown; it is written to
        // preferences only after the user confirms the dialog.
        Preference preference = findPreference("user_age");
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("user_age", sf.format(new Date()));
        preference.setDefaultValue(dateStr);
        preference.setSummary(dateStr);

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDateDialog();
                // Returning false leaves the click unconsumed, so the preference's default click
                // handling still runs.
                return false;
            }
        });
    }
}
