package com.pelviren.contactoptimizer.model;

import com.pelviren.contactoptimizer.avatar.AccountResources;

// value object that represents a full name
public class StructuredName {

    // The full name computed from the parts.
    private String fullName;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final String middleName;

    public StructuredName(String displayName, String givenName, String familyName, String middleName) {
        // Null parts become empty strings before the full name is formatted.
        if (displayName == null) displayName = "";
        this.displayName = displayName;

        if (givenName == null) givenName = "";
        this.givenName = givenName;

        if (familyName == null) familyName = "";
        this.familyName = familyName;

        if (middleName == null) middleName = "";
        this.middleName = middleName;

        computeFullName();
    }

    /**
     * Must run after all parts are set, because the formatter reads them from this object.
     */
    private void computeFullName() {
        this.fullName = AccountResources.formatDisplayName(this);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getFullName() {
        return fullName;
    }

    @Override
    public boolean equals(Object other) {

        // Check for null and different class comparison.
        if ((other == null) || (other.getClass() != this.getClass()))
            return false;

        // The other object is the same as this one.
        if (other == this)
            return true;

        // Compare full names, ignoring case.
        StructuredName otherName = (StructuredName) other;
        // Case is ignored, so "anna smith" equals "Anna Smith".
        return otherName.getFullName().equalsIgnoreCase(this.fullName);
    }

    @Override
    public int hashCode() {
        // An arbitrary number to start things off
        int hash = 17;

        // Multiply by another seemingly random large prime number whenever we get to an added member.
        // Lowercased, as equals ignores case.
        hash = hash * 31 + ((getFullName() == null) ? 0 : getFullName().toLowerCase().hashCode());

        return hash;
    }

    @Override
    public String toString() {
        return fullName;
    }
}
