package com.pelviren.contactoptimizer.source;

/**
 * The user's merge settings.
 */
public interface MergePreferences {
    boolean isAutoMergeEnabled();

    void setAutoMerge(boolean autoMerge);

    /**
     * True when skipped groups are remembered and left out of later scans.
     */
    boolean isEnabled();

    void setEnabled(boolean rememberSkips);
}
