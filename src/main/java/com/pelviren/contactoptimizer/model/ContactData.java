package com.pelviren.contactoptimizer.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the name, phone numbers, emails and photo URI of a contact.
 */
public class ContactData {

    private ArrayList<EmailEntry> emails;
    private StructuredName name;
    private ArrayList<PhoneNumber> phones;
    private String photoUri;

    public ContactData() {
        emails = new ArrayList<EmailEntry>();
        name = new StructuredName("", "", "", "");
        phones = new ArrayList<PhoneNumber>();
        photoUri = "";
    }

    public StructuredName getName() {
        return name;
    }

    public void setName(StructuredName structuredName) {
        name = structuredName;
    }

    public ArrayList<PhoneNumber> getPhones() {
        return phones;
    }


    public ArrayList<EmailEntry> getEmails() {
        return emails;
    }

    /*
        Add phone number contained in parameters, unless it is empty
     */
    public void addPhone(String phone, int phoneType) {
        if (!TextUtils.isEmpty(phone)) {
            phones.add(new PhoneNumber(phone, phoneType));
        }
    }

    /*
       Add email entry contained in parameters, unless the email is empty
    */

    public void addEmail(String label, String email, int emailType) {
        if (!TextUtils.isEmpty(email)) {
            emails.add(new EmailEntry(label, email, emailType));
        }
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public boolean containsEmail(EmailEntry email) {
        for (EmailEntry otherEmail : emails) {
            if (otherEmail.equals(email)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsPhone(PhoneNumber phone) {
        for (PhoneNumber otherPhone : phones) {
            if (otherPhone.equals(phone)) {
                return true;
            }
        }
        return false;
    }

    /*
        adds missing phones and emails in other data to this data; takes the other name if this
        one is empty, and the other photo uri if it is set
     */

    public void mergeFrom(ContactData otherData) {

        // merge names

        if (name == null || name.getFullName().length() <= 0) {
            // The other name is taken only when this one has an empty full name, so the first
            // named contact merged keeps its name.
            name = otherData.getName();
        }

        // merge phones

        for (PhoneNumber phone : otherData.getPhones()) {
            // Phones are compared by their last six digits, so a number that differs only in
            // formatting or country code is not added twice.
            if (!containsPhone(phone)) {
                phones.add(phone);
            }
        }

        // merge emails

        for (EmailEntry email : otherData.getEmails()) {
            if (!containsEmail(email)) {
                this.emails.add(email);
            }
        }

        // merge photo uri

        if (!TextUtils.isEmpty(otherData.getPhotoUri()) && otherData.getPhotoUri() != null) {
            photoUri = otherData.getPhotoUri();
        }

    }

    private boolean containsAllPhones(List<PhoneNumber> otherPhones) {
        for (PhoneNumber otherPhone : otherPhones) {
            if (!containsPhone(otherPhone)) {
                return false;
            }
        }
        return true;
    }

    private boolean containsAllEmails(List<EmailEntry> otherEmails) {
        for (EmailEntry otherEmail : otherEmails) {
            if (!containsEmail(otherEmail)) {
                return false;
            }
        }
        return true;
    }

    private boolean containsAnyPhone(List<PhoneNumber> otherPhones) {
        for (PhoneNumber otherPhone : otherPhones) {
            if (containsPhone(otherPhone)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsAnyEmail(List<EmailEntry> otherEmails) {
        for (EmailEntry otherEmail : otherEmails) {
            if (containsEmail(otherEmail)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strict match needs equal names, the same email and phone sets in both directions, and the
     * same photo URI.
     */
    public boolean matchesContact(ContactData importData) {

        // Check for null and different class comparison.
        if ((importData == null) || (importData.getClass() != this.getClass()))
            return false;

        // The other object is the same as this one.
        if (importData == this)
            return true;

        // names don't match. that's immediate no go
        if (importData.getName() == null || !importData.getName().equals(this.name))
            return false;

        // otherwise, check if all phones and emails are similar
        return (importData.containsAllEmails(emails) &&
                containsAllEmails(importData.getEmails()) &&
                importData.containsAllPhones(phones) &&
                containsAllPhones(importData.getPhones()) &&
                (importData.getPhotoUri() == null || importData.getPhotoUri().equals(photoUri)));
    }

    /**
     * Loose match needs equal names and at least one shared email or phone; two contacts with no
     * phones or emails never match.
     */
    public boolean matchesNameAndOverlap(ContactData importData) {
        return importData != null && importData.getName() != null && importData.getName().equals(this.name) &&
                (importData.containsAnyEmail(emails) || importData.containsAnyPhone(phones)) &&
                (importData.getPhotoUri() == null || importData.getPhotoUri().equals(photoUri));
    }

    @Override
    public String toString() {
        StringBuilder sb  =new StringBuilder();
        sb.append(name.toString()).append("\n");
        for (PhoneNumber phoneNumber : phones) {
            sb.append(phoneNumber.toString()).append("\n");
        }
        for (EmailEntry emailEntry : emails) {
            sb.append(emailEntry.toString()).append("\n");
        }
        sb.append("photo URI = ").append(photoUri);
        return sb.toString();
    }

}
