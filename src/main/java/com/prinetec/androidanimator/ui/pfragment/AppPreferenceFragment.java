/*
 * Shows the app settings screen with three active entries: cache size, download folder and
 * language. The cache entry's summary is the byte length of the database file named by
 * AppConfig.databaseName, and clicking it asks WorkDatabase to clear everything and then measures
 * the file again. The download entry shows BitmapStorage's folder and opens an image chooser
 * pointed at it. The language entry maps the stored code to a Locale, pushes it into the resources
 * configuration, saves the code and refreshes its summary. Storage must be set up through
 * AppConfig before the summaries are read, which onCreate arranges.
 */
package com.prinetec.androidanimator.ui.pfragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.util.SizeFormatter;
import com.prinetec.androidanimator.manager.BitmapStorage;
import com.prinetec.androidanimator.storage.WorkDatabase;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AppPreferenceFragment extends PreferenceFragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 从 XML 中加载并使用首选项.
        addPreferencesFromResource(R.xml.pref_app);
        setHasOptionsMenu(true);

        // The summary is the length of the database file that holds the cached pictures; File.length()
        // is 0 for a missing file.
        Preference preference = findPreference("clear_catch");
        // AppConfig.init runs first when it has not yet, because the lines below need the storage.
        if (WorkDatabase.getInstance() == null) {
            try {
                // An IOException here is only printed, so the lines below still run.
                AppConfig.init(getActivity());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The file length in bytes is turned into readable text by SizeFormatter.
        preference.setSummary(SizeFormatter.format(getActivity().getDatabasePath(AppConfig.databaseName).length()));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //清空缓存
                WorkDatabase database = WorkDatabase.getInstance();
                // getInstance may return null; the toast appears only when clearAll() reports
                // success, but the summary is recomputed either way.
                if (database != null && database.clearAll()) {
                    Toast.makeText(getActivity(), R.string.str_hint9, Toast.LENGTH_SHORT).show();
                }
                preference.setSummary(SizeFormatter.format(getActivity().getDatabasePath(AppConfig.databaseName).length()));
                // False leaves the click unconsumed, so default handling still runs.
                return false;
            }
        });

        preference = findPreference("open_dowload_url");
        // The same folder string serves as both the default value and the summary.
        preference.setDefaultValue(BitmapStorage.getInstance().getDownloadDir());
        preference.setSummary(BitmapStorage.getInstance().getDownloadDir());
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //打开地址，设置地址
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    String path = BitmapStorage.getInstance().getDownloadDir();
                    File apkFile = new File(path);
                    //android7.0文件跨目录访问限制问题android.os.FileUriExposedException
                    // file://路径File.getAbsolutePath()
                    // content://路径使用FileProvider.getUriForFile(file)路径
                    Uri uri = null;
                    try {
                        uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", apkFile);
                    } catch(Exception e) {
                        uri = Uri.fromFile(apkFile);
                    }
                    intent.setDataAndType(uri, "image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Request code 1 comes back to onActivityResult, which only forwards to the
                    // superclass.
                    startActivityForResult(intent, 1);
                }
                return false;
            }
        });

        // The summary starts from the stored language code, or "zh" when none is stored.
        preference = findPreference("language");
        // 使用当前的 value 触发合适的摘要文本的回调.
        PreferenceSummaryBinder.updateSummary(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(),"zh"));

        findPreference("language").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String value = newValue.toString();
                    // Any code other than the three handled below keeps this simplified Chinese
                    // default.
                    Locale locale = Locale.SIMPLIFIED_CHINESE;
                    switch (value){
                        case "zh":locale = Locale.SIMPLIFIED_CHINESE;break;
                        case "zh-TW":locale = Locale.TRADITIONAL_CHINESE;break;
                        case "en":locale = Locale.ENGLISH;break;
                    }
                    Configuration config = getResources().getConfiguration();
                    // The change reaches only these Resources; text looked up afterwards uses the
                    // new locale, so the toast below already appears in the chosen language.
                    config.locale = locale;

                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                    // commit() writes synchronously, so the code is stored before the toast and
                    // summary update.
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .edit().putString(preference.getKey(), value).commit();
                    //关闭窗口 或弹窗提示
                    Toast.makeText(getActivity(), R.string.str_set_hint1, Toast.LENGTH_SHORT).show();

                    // The preference takes newValue as well and shows its label.
                    PreferenceSummaryBinder.updateSummary(preference, value);
                    // True accepts the change, so the preference also keeps newValue itself.
                    return true;
                }
            });
    }
}
