/*
 * Keeps the two merge settings as booleans in a private shared preferences file, each written with
 * apply and read back with a default when never set.
 */
package com.pelviren.contactoptimizer.source;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Merge settings kept in shared preferences.
 */
public class SharedMergePreferences implements MergePreferences {

    private static final String PREFS_NAME = "merge_preferences";
    private static final String KEY_AUTO_MERGE = "auto_merge";
    private static final String KEY_REMEMBER_SKIPS = "remember_skips";

    private SharedPreferences preferences;

    public SharedMergePreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isAutoMergeEnabled() {
        // Auto merge is on until the user turns it off.
        return preferences.getBoolean(KEY_AUTO_MERGE, true);
    }

    @Override
    public void setAutoMerge(boolean autoMerge) {
        preferences.edit().putBoolean(KEY_AUTO_MERGE, autoMerge).apply();
    }

    @Override
    public boolean isEnabled() {
        // Remembering skips is off until the user turns it on, so by default skipped groups are
        // not left out.
        return preferences.getBoolean(KEY_REMEMBER_SKIPS, false);
    }

    @Override
    public void setEnabled(boolean rememberSkips) {
        preferences.edit().putBoolean(KEY_REMEMBER_SKIPS, rememberSkips).apply();
    }
}
