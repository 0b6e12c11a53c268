package com.pelviren.contactoptimizer.model;

// value object that holds an email address with its label and type
public class EmailEntry {

    private String label;
    private String email;
    private int type;

    public EmailEntry(String label, String email, int type) {
        // Null label and address become empty strings, so getters never return null.
        if (label == null) label = "";
        this.label = label;

        if (email == null) email = "";
        this.email = email;

        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEmail(String email) {
        if (email == null) email = "";
        this.email = email;
    }

    public void setLabel(String label) {
        if (label == null) label = "";
        this.label = label;
    }


    @Override
    public boolean equals(Object other) {


        // Check for null and different class comparison.
        if ((other == null) || (other.getClass() != this.getClass()))
            return false;

        // The other object is the same as this one.
        if (other == this)
            return true;

        // Compare email addresses for equivalence.
        EmailEntry otherEmail = (EmailEntry) other;
        // Address comparison is case sensitive.
        return otherEmail.getEmail().equals(this.email);
    }

    @Override
    public int hashCode() {
        // An arbitrary number to start things off
        int hash = 17;

        // Multiply by another seemingly random large prime number whenever we get to an added member
        hash = hash * 31 + ((email == null) ? 0: email.hashCode());

        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("type = " + type);
        sb.append(", email = " + email);
        return sb.toString();
    }
}
