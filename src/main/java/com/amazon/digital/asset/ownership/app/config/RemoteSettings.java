package com.amazon.digital.asset.ownership.app.config;

import android.content.Context;
import android.util.Log;

import com.amazon.dcp.settings.SettingBoolean;
import com.amazon.dcp.settings.SettingsCache;
import com.amazon.digital.asset.ownership.app.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed view over remote settings. A key must be registered in initHash with both its type and its
 * setting object before it can be read.
 */
public class RemoteSettings {
	private final static String TAG = Utils.getTag(RemoteSettings.class);

	private final Map<String, Class<?>> keyToTypeMap;
	private final Map<String, Object> keyToValueMap;

	private static final String IS_APP_ENABLED_KEY = "Prod.OwnershipClientEnabled";

	/**
	 * Constructor
	 * 
	 * @param context
	 *            application context
	 */
	public RemoteSettings(Context context) {

		// Prep settings cache
		SettingsCache.setContext(context);

		// Make sure we've synced before making any calls.
		SettingsCache.waitForInitialSync();

		// Creating Maps for remote settings
		keyToTypeMap = new HashMap<String, Class<?>>();
		keyToValueMap = new HashMap<String, Object>();

		// Must run after both maps are created, since it writes into them.
		initHash();
	}

	private void initHash() {
		keyToTypeMap.put(IS_APP_ENABLED_KEY, SettingBoolean.class);
		keyToValueMap.put(IS_APP_ENABLED_KEY, new SettingBoolean(IS_APP_ENABLED_KEY,false));

		// Add more key-value pairs here.
	}

	/**
	 * Get boolean remote settings
	 * 
	 * @param key
	 * @return boolean remote settings value
	 */
	private boolean getBoolean(String key) {
		// An unregistered key also fails this check, because get returns null and null never
		// equals SettingBoolean.class.
		if (keyToTypeMap.get(key) != SettingBoolean.class) {
			final String errMsg = "Value of this key " + key
					+ " is not of type boolean";
			Log.e(TAG, errMsg);
			throw new RuntimeException(errMsg);
		}

		SettingBoolean settingsBoolean = (SettingBoolean) keyToValueMap.get(key);
		// Reached only if a key was given a type in keyToTypeMap but no entry in keyToValueMap.
		if (settingsBoolean == null) {
			final String errMsg = "No RemoteSettings stored for key " + key;
			Log.e(TAG, errMsg);
			throw new RuntimeException(errMsg);
		}
		return settingsBoolean.getValue();
	}
	
	/**
	 * The indication of whether DigitalAssetOwnershipClient is enabled or not.
	 * @return digital asset ownership client is enabled or not
	 */
	public Boolean isAppEnabled() {
		// The primitive result is autoboxed, so this never returns null. It throws
		// RuntimeException if the key is not registered.
		return getBoolean(IS_APP_ENABLED_KEY);
	}
}
