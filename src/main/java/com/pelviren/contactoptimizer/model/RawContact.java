/*
 * Pairs a raw contact id and its aggregated contact id with the account it belongs to, a
 * write-protect flag and its ContactData. The account name and type are never null when set
 * through the setters. A new instance starts with an empty ContactData rather than null.
 */
package com.pelviren.contactoptimizer.model;

/**
 * Represents a raw contact together with its contact data.
 */
public class RawContact {
    private long rawContactId;
    private long aggregatedId;
    private String accountType = "";
    private String accountName = "";
    private boolean writeProtected = false;

    private ContactData contactData = new ContactData();

    public RawContact(long rawContactId, long aggregatedId) {
        this.rawContactId = rawContactId;
        this.aggregatedId = aggregatedId;
    }

    public ContactData getContactData() {
        return contactData;
    }

    public long getRawContactId() {
        return rawContactId;
    }

    public long getAggregatedId() {
        return aggregatedId;
    }

    public void setAccountName(String accountName) {
        if (accountName == null)
            accountName = ""; // Using an empty string instead of a null.
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        if (accountType == null)
            accountType = ""; // Using an empty string instead of a null.
        this.accountType = accountType;
    }

    /**
     * The flag only goes one way; no method here clears it.
     */
    public void markWriteProtected() {
        writeProtected = true;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public boolean isWriteProtected() {
        return writeProtected;
    }

    /**
     * Replaces the held data by reference. getContactData hands out that same object, so changes
     * made to it show up here.
     */
    public void setContactData(ContactData contactData) {
        this.contactData = contactData;
    }

    /**
     * Builds a multi-line dump with both ids, the protection flag, the account as type then name,
     * and the contact data.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("rawContactId = " + rawContactId).append("\n");
        sb.append("aggregatedId = " + aggregatedId).append("\n");
        sb.append("isWriteProtected = " + isWriteProtected()).append("\n");
        sb.append("account = " + accountType + "," + accountName).append("\n");
        sb.append(contactData.toString());
        return sb.toString();
    }
}
