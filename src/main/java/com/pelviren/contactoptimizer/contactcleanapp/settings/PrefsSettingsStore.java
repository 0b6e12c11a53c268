/*
 * Stores the terms-accepted flag and the periodic-scan flag as booleans in a private shared
 * preferences file. Each getter falls back to false, and each setter writes asynchronously with
 * apply.
 */
package com.pelviren.contactoptimizer.contactcleanapp.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in shared preferences.
 */
public class PrefsSettingsStore implements SettingsStore {

    /**
     * Name of the preferences file. Renaming it would orphan the flags already stored.
     */
    private static final String PREFS_NAME = "settings";
    private static final String KEY_TERMS_ACCEPTED = "terms_accepted";
    private static final String KEY_PERIODIC = "periodic";

    private SharedPreferences preferences;

    public PrefsSettingsStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isTermsAccepted() {
        // False until the flag has first been written.
        return preferences.getBoolean(KEY_TERMS_ACCEPTED, false);
    }

    @Override
    public void setTermsAccepted(boolean accepted) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        preferences.edit().putBoolean(KEY_TERMS_ACCEPTED, accepted).apply();
    }

    @Override
    public boolean isPeriodic() {
        return preferences.getBoolean(KEY_PERIODIC, false);
    }

    @Override
    public void setPeriodic(boolean periodic) {
        preferences.edit().putBoolean(KEY_PERIODIC, periodic).apply();
    }
}
