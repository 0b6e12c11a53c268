package com.pelviren.contactoptimizer.model;

import com.pelviren.contactoptimizer.avatar.AccountResources;

// value object that represents a full name
public class StructuredName {

    // The full name computed from the parts.
    private String fullName;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String suffix;

    public StructuredName(String firstName, String middleName, String lastName, String suffix) {
        // Null parts become empty strings before the full name is formatted.
        if (firstName == null) firstName = "";
        this.firstName = firstName;

        if (middleName == null) middleName = "";
        this.middleName = middleName;

        if (lastName == null) lastName = "";
        this.lastName = lastName;

        if (suffix == null) suffix = "";
        this.suffix = suffix;

        computeFullName();
    }

    /**
     * Must run after all parts are set, because the formatter reads them from this object.
     */
    private void computeFullName() {
        this.fullName = AccountResources.formatDisplayName(this);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSuffix() {
        return suffix;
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
