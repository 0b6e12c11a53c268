package com.pelviren.contactoptimizer.source;

import java.util.Arrays;
import java.util.List;

/**
 * Account types that need special handling. Callers compare them with RawContact.getAccountType().
 */
public class AccountRules {

    private static final List<String> EXCLUDED_ACCOUNT_TYPES = Arrays.asList(
            "com.whatsapp",
            "com.viber.voip",
            "org.telegram.messenger",
            "com.skype.contacts.sync");

    private static final List<String> PROTECTED_ACCOUNT_TYPES = Arrays.asList(
            "com.facebook.auth.login",
            "com.linkedin.android",
            "com.twitter.android.auth.login");

    private AccountRules() {
    }

    /**
     * Contacts of these sync apps are never offered for merging.
     */
    public static List<String> getExcludedAccountTypes() {
        return EXCLUDED_ACCOUNT_TYPES;
    }

    /**
     * Read-only account types: such contacts are joined to the others, never rewritten.
     */
    public static List<String> getProtectedAccountTypes() {
        return PROTECTED_ACCOUNT_TYPES;
    }
}
