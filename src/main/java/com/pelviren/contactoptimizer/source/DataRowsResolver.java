/*
 * Remembers the groups of raw contact ids that the user skipped, in a private shared preferences
 * file under one string set key. Each group is stored as one comma joined string, such as "11,12",
 * and parsed back into a list of longs. Adding reads the current set, copies it, adds the new
 * string and applies the edit, while clear drops the whole key.
 */
package com.pelviren.contactoptimizer.source;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the skipped groups in shared preferences, each as its comma separated raw contact ids.
 */
public class DataRowsResolver implements DataRowsSource {

    private static final String PREFS_NAME = "skipped_groups";
    private static final String KEY_GROUPS = "groups";

    private SharedPreferences preferences;

    public DataRowsResolver(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private Set<String> readGroups() {
        // The copy matters because the set returned by getStringSet must not be modified, and
        // addGroupedIds adds to what this returns.
        return new HashSet<>(preferences.getStringSet(KEY_GROUPS, new HashSet<String>()));
    }

    @Override
    public List<List<Long>> getGroupedIds() {
        List<List<Long>> groups = new ArrayList<>();
        for (String group : readGroups()) {
            List<Long> ids = new ArrayList<>();
            for (String id : group.split(",")) {
                // Each part must parse as a long, so a group needs at least one id: an empty list
                // would be stored as an empty string, which fails here.
                ids.add(Long.valueOf(id));
            }
            groups.add(ids);
        }
        return groups;
    }

    @Override
    public boolean hasSkippedGroups() {
        return !readGroups().isEmpty();
    }

    @Override
    public void addGroupedIds(List<Long> ids) {
        Set<String> groups = readGroups();
        // As a set, the same ids in the same order are kept once, while 12,11 and 11,12 are two
        // different entries.
        groups.add(TextUtils.join(",", ids));
        preferences.edit().putStringSet(KEY_GROUPS, groups).apply();
    }

    @Override
    public void clear() {
        preferences.edit().remove(KEY_GROUPS).apply();
    }
}
