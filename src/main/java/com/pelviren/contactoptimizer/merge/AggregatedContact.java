package com.pelviren.contactoptimizer.merge;

import com.pelviren.contactoptimizer.model.RawContact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One contact as the user sees it: the raw contacts that the address book shows together, with
 * their names, phones, emails, photos and accounts.
 */
public class AggregatedContact {
    private long id;
    private List<RawContact> rawContacts = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private List<String> photos = new ArrayList<>();
    /** account type -> account name */
    private Map<String, String> accounts = new LinkedHashMap<>();
    /** number -> type label */
    private Map<String, String> phones = new LinkedHashMap<>();
    /** address -> type label */
    private Map<String, String> emails = new LinkedHashMap<>();

    public long getId() {
        return id;
    }

    void setAggregatedId(long id) {
        this.id = id;
    }

    public List<RawContact> getRawContacts() {
        return rawContacts;
    }

    void addRawContact(RawContact rawContact) {
        rawContacts.add(rawContact);
    }

    /**
     * The first name is the one shown for the contact.
     */
    public List<String> getNames() {
        return names;
    }

    void addName(String name) {
        if (!names.contains(name)) {
            names.add(name);
        }
    }

    public List<String> getPhotos() {
        return photos;
    }

    void addPhotoUri(String photoUri) {
        if (!photos.contains(photoUri)) {
            photos.add(photoUri);
        }
    }

    /**
     * Account types, the keys of the account icons.
     */
    public List<String> getAccountTypes() {
        return new ArrayList<>(accounts.keySet());
    }

    void addAccount(String accountName, String accountType) {
        accounts.put(accountType, accountName);
    }

    public Map<String, String> getPhones() {
        return phones;
    }

    void addPhone(String number, String typeLabel) {
        if (!phones.containsKey(number)) {
            phones.put(number, typeLabel);
        }
    }

    public Map<String, String> getEmails() {
        return emails;
    }

    void addEmail(String address, String typeLabel) {
        if (!emails.containsKey(address)) {
            emails.put(address, typeLabel);
        }
    }
}
