package com.pelviren.contactoptimizer.contactcleanapp.settings;

/**
 * The app's own settings.
 */
public interface SettingsStore {
    boolean isTermsAccepted();

    void setTermsAccepted(boolean accepted);

    /**
     * True when the weekly background scan is on.
     */
    boolean isPeriodic();

    void setPeriodic(boolean periodic);
}
