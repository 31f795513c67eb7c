/*
 * Loads a Java properties stream, either an app asset or any stream, and answers lookups that fall
 * back to a default. A null stream leaves properties null, so every getter then returns its
 * default. The stream is closed once loading ends, whether or not it succeeded.
 */
package com.prinetec.androidanimator.storage;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyConfig {

	private static final String TAG = PropertyConfig.class.getSimpleName();

	private Properties properties;

	public PropertyConfig(Context context, String assetsFileName) throws IOException {
		// AssetManager.open throws IOException for a missing asset, and that reaches the caller
		// instead of producing an empty config.
		this(context.getAssets().open(assetsFileName));
	}

	public PropertyConfig(InputStream is) {
		if (is != null) {
			properties = new Properties();

			try {
				properties.load(is);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	public Integer getIntOrDefault(String key, Integer defaultVal) {
		try {
			if (properties != null) {
				return Integer.parseInt(properties.getProperty(key));
			}
		} catch (Exception e) {
			// missing or non-numeric value falls back to the default
		}
		return defaultVal;
	}

	/**
	 * 获取键(key)对应的值为字符串.<br>
	 */
	public String getString(String key) {
		return getStringOrDefault(key, "");
	}

	public String getStringOrDefault(String key, String defaultVal) {
		if (properties != null) {
			Object value = properties.get(key);
			if (value != null) {

				return value.toString();
			}
		}
		return defaultVal;
	}

	/**
	 * 获取键(key)对应的值为字符串并转换为数组.<br>
	 * 
	 * @param key
	 *            关键字.
	 * @param split
	 *            分隔符.
	 */
	public String[] getStringArray(String key, String split) {
		String value = getString(key);
		// The separator is a regular expression, so "|" or "." must be escaped; a missing key
		// gives "", which splits into a one-element array holding "".
		return value.split(split);
	}
}
