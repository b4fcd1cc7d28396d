package com.amazon.digital.asset.ownership.app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.amazon.digital.asset.ownership.app.util.Utils;

/**
 * Shared preference based token store implementation.
 *
 */
class SharedPrefStore implements Store {
    private static final String TAG = Utils.getTag(SharedPrefStore.class);

    /**
     * Shared preference associated with this store object.
     */
    private final SharedPreferences sharedPref;

    /**
     * Create a new instance of {@link SharedPrefStore}.
     *
     * @param context the Android application context.
     * @param sharedPrefName the identifier for the shared preference.
     */
    SharedPrefStore(final Context context, final String sharedPrefName) {
        Log.d(TAG, "Creating sharedPref. Context:" + context + " SharedPrefName:" + sharedPrefName);
        // MODE_PRIVATE keeps the file readable only by this app. Every store built with the same
        // name shares one preference file.
        sharedPref = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        Log.d(TAG, "Created sharedPref successfully");
    }

    /**
     * Store a key value pair to the store.
     *
     * @param key the key of the value being stored.
     * @param value the value being stored.
     */
    void store(final String key, final String value) {
        _store(key, value);
    }

    /**
     * Retrieve the value stored for a particular key.
     *
     * @param key the key of the value being retrieved.
     * @return the retrieved value or {@code null} if no value is present for the key.
     */
    String retrieve(final String key) {
        return _retrieve(key);
    }

    /**
     * Stores the key,value pair if the same key if not already present or already stored value for the key matches the
     * expected value.
     *
     * @param key the key of the value being stored.
     * @param value the value being stored.
     * @param expected the expected value.
     */
    void storeIf(final String key, final String value, final String expected) {
        // The read and the write below are separate steps, so the check-then-store is only as
        // atomic as the caller's locking. TokenStore synchronizes on its own instance for this.
        final String currVal = _retrieve(key);
        // A null expected matches only a missing key. A non-null expected must equal the stored
        // value exactly.
        if ((currVal == null && expected == null) || (currVal != null && currVal.equals(expected))) {
            _store(key, value);
        } else {
            throw new IllegalStateException("Values stored for " + key + "(" + currVal + "), does not match the"
                    + " expected value(" + expected + ").");
        }
    }

    /**
     * Clears all the values stored.
     */
    void clear() {
        final Editor editor = sharedPref.edit();
        editor.clear();
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following read sees the change before it is persisted.
        editor.apply();
    }

    private void _store(final String key, final String value) {
        final Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private String _retrieve(final String key) {
        // A missing key comes back as null, never as an empty string.
        return sharedPref.getString(key, null);
    }
}
