package com.pelviren.contactoptimizer.model;

// value object that holds all the information we care about a phone number. immutable
public class PhoneNumber {

    private final String number;
    private final int type;

    public PhoneNumber(String number, int type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    // Key used to compare two phone numbers: the last 6 digits
    public String getMatchKey() {
        if (number == null)
            return "";

        // Strip out all non-digits.
        String key = number.replaceAll("\\D+", "");
        if (key.length() >= 6)
            key = key.substring(key.length() - 6);
        return key;
    }

    @Override
    public boolean equals(Object other) {

        // Check for null and different class comparison.
        if ((other == null) || (other.getClass() != this.getClass()))
            return false;

        // The other object is the same as this one.
        if (other == this)
            return true;

        // Compare match keys for equivalence.
        PhoneNumber otherPhone = (PhoneNumber) other;
        // Type is ignored, so the same number saved as mobile and as home counts as equal.
        return otherPhone.getMatchKey().equals(this.getMatchKey());
    }

    @Override
    public int hashCode() {
        // An arbitrary number to start things off
        int hash = 17;

        // Multiply by another seemingly random large prime number whenever we get to an added member
        hash = hash * 31 + ((getMatchKey() == null) ? 0 : getMatchKey().hashCode());

        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("type = " + type);
        sb.append(", number = " + number);
        return sb.toString();
    }
}
