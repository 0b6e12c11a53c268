/*
 * Keeps an editable merge draft of several aggregated contacts. Each contact's names, phones,
 * emails and photos are flattened into one list of ContactRow entries, and each row is tagged with
 * the id of the contact it came from. Selecting or deselecting a contact flips the active flag on
 * all of its rows. An edit made by row index is applied to every row of the same type that shares
 * that row's key, so duplicates across contacts change together. The getters read this row list
 * live, skipping inactive and deleted rows and collapsing equal keys, and buildContactData turns
 * the result into a ContactData, while each change is reported to the listeners through one of
 * four callbacks.
 */
package com.pelviren.contactoptimizer.merge;

import android.text.TextUtils;
import android.util.Log;

import com.pelviren.contactoptimizer.avatar.AccountResources;
import com.pelviren.contactoptimizer.model.ContactData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactEditor {
    private static final String TAG = ContactEditor.class.getSimpleName();
    /**
     * Flat list of all rows. A row's index equals its position here because rows are only appended
     * and the counter restarts at 0 after a full clear, which is what lets the edit methods call
     * rows.get(index).
     */
    private List<ContactRow> rows;
    /**
     * Ids of contacts whose rows are active; filled by addRows and changed by selectContact and
     * deselectContact.
     */
    private List<Long> selectedIds;
    private List<Long> excludedIds;
    private List<ChangeListener> listeners;
    private List<AggregatedContact> originalContacts;
    /**
     * -1 means no photo was picked, and getPhotoId then falls back to the first active photo row.
     */
    private long photoId;
    /**
     * Name typed by the user; while empty, the display name comes from bestName.
     */
    private String nameInput;

    /**
     * Each photo added by hand gets its own id, counted down from this one, so getPhotoUri can
     * find it through the same lookup as contact photos.
     */
    private static final int UNSET_ID = -123123; // contactId used for a manually added photo

    public enum RowType {
        PHONE,EMAIL,PHOTO,NAME;

    }

    public interface ChangeListener {
        void onSelectionChanged();
        void onDetailsChanged();
        void onPhotoChanged();
        void onDataChanged();
    }

    /**
     * Copies the list of contacts so later changes to the caller's list do not reach the editor,
     * then builds rows with every contact selected.
     */
    ContactEditor(List<AggregatedContact> contacts) {
        listeners = new ArrayList<>();
        rows = new ArrayList<ContactRow>();
        originalContacts = new ArrayList<>(contacts);
        selectedIds = new ArrayList<>();
        excludedIds = new ArrayList<>();
        nameInput = "";
        photoId = -1;

        addRows(originalContacts);
    }

    /**
     * Adding the same listener twice has no effect, so each listener gets one callback per change.
     */
    public void addListener(ChangeListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<AggregatedContact> getOriginalContacts() {
        return originalContacts;
    }



    /**
     * The original contacts that are still selected.
     */
    public List<AggregatedContact> getSelectedContacts() {
        List<AggregatedContact> selected = new ArrayList<>();
        // Walks originalContacts rather than selectedIds, so the result keeps the original order.
        for (AggregatedContact contact : originalContacts) {
            if (selectedIds.contains(contact.getId())) {
                selected.add(contact);
            }
        }
        return selected;
    }

    /**
     * Flattens contacts in list order: for each contact its names, then phones, then emails, then
     * photos, with every row starting active. For phone and email maps, the map key becomes the
     * row key (the number or address) and the map value becomes the row value, which
     * buildContactData reads as the type label. For example, two contacts with one name and two
     * phones each give rows 0 to 5, with rows 0 to 2 belonging to the first contact. Rows must be
     * empty before this call, or the indexes will not match positions.
     */
    private void addRows(List<AggregatedContact> contacts) {
        int index = 0;
        for (AggregatedContact contact : contacts) {
            long contactId = contact.getId();
            for (String name : contact.getNames()) {
                ContactRow row = new ContactRow(index, RowType.NAME, "", name, true, contactId);
                rows.add(row);
                index++;
            }
            for (Map.Entry<String,String> entry : contact.getPhones().entrySet()) {
                ContactRow row = new ContactRow(index, RowType.PHONE, entry.getValue(), entry.getKey(), true, contactId);
                rows.add(row);
                index++;
            }
            for (Map.Entry<String,String> entry : contact.getEmails().entrySet()) {
                ContactRow row = new ContactRow(index, RowType.EMAIL, entry.getValue(), entry.getKey(), true, contactId);
                rows.add(row);
                index++;
            }
            for (String photoUri : contact.getPhotos()) {
                ContactRow row = new ContactRow(index, RowType.PHOTO, "", photoUri, true, contactId);
                rows.add(row);
                index++;
            }
            // Marks the contact selected once all its rows exist.
            selectedIds.add(contact.getId());
        }
    }

    /**
     * A name wins only if it is non-empty and strictly longer, so between two names of equal
     * length the earlier row stays.
     */
    private boolean isNameBetter(String name, String bestName) {
        return !TextUtils.isEmpty(name) && (name.length() > bestName.length());
    }

    /**
     * Returns the longest active name, for example Ann Lee over Ann, or an empty string when no
     * active name row exists.
     */
    private String bestName() {
        String best = "";
        for (ContactRow row : rows) {
            if (row.getType() == RowType.NAME && row.isActive() && isNameBetter(row.getKey(), best)) {
                best = row.getKey();
            }
        }
        return best;
    }

    /**
     * Linear search by key, used to keep only the first row for each key.
     */
    private boolean hasValue(List<ContactRow> rows, String key) {
        for (ContactRow row : rows) {
            if (row.getKey().equals(key))
                return true;
        }
        return false;
    }

    /**
     * Active, non-deleted phone rows with one row per number. When two contacts share a number the
     * earlier row is kept, so its value is the type that reaches buildContactData.
     */
    public List<ContactRow> getPhones() {
        List<ContactRow> phones = new ArrayList<ContactRow>();
        for (ContactRow row : rows) {
            if (row.getType() == RowType.PHONE && row.isActive() && !row.isDeleted() && !hasValue(phones, row.getKey())) {
                phones.add(row);
            }
        }
        return phones;
    }

    public List<ContactRow> getEmails() {
        List<ContactRow> emails = new ArrayList<ContactRow>();
        for (ContactRow row : rows) {
            if (row.getType() == RowType.EMAIL && row.isActive() && !row.isDeleted() && !hasValue(emails, row.getKey())) {
                emails.add(row);
            }
        }
        return emails;
    }

    /**
     * Photo rows are never marked deleted and are not collapsed, so every active photo is listed,
     * including those added by addPhoto.
     */
    public List<ContactRow> getPhotos() {
        List<ContactRow> photos = new ArrayList<>();
        for (ContactRow row : rows) {
            if (row.getType() == RowType.PHOTO && row.isActive()) {
                photos.add(row);
            }
        }
        return photos;
    }

    /**
     * A non-empty typed name always wins over the longest contact name.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(nameInput) ? bestName() : nameInput;
    }

    /**
     * Returns the chosen id; when none is chosen, it returns the contact id of the first active
     * photo row, or -1 if there is no such row.
     */
    public long getPhotoId() {
        if (photoId == -1) {
            // contact id of the first active photo
            for (ContactRow row : rows) {
                if (row.getType() == RowType.PHOTO && row.isActive()) {
                    return row.getContactId();
                }
            }
        }
        return photoId;
    }

    public int getPhotoCount() {
        return getPhotos().size();
    }

    public String getPhotoUri() {
        return getPhotoUri(getPhotoId());
    }

    /**
     * Returns the key of the first photo row with this contact id and a non-empty uri, whether
     * active or not, or an empty string when none matches.
     */
    public String getPhotoUri(long contactId) {
        for (ContactRow row : rows) {
            if (row.getType() == RowType.PHOTO && row.getContactId() == contactId && !TextUtils.isEmpty(row.getKey())) {
                return row.getKey();
            }
        }
        return "";
    }

    /**
     * Reactivates every row of the contact, which brings its phones and emails back into the
     * getters unless they were deleted.
     */
    public void selectContact(AggregatedContact contact) {
        long contactId = contact.getId();
        for (ContactRow row : rows) {
            if (row.getContactId() == contactId) {
                row.setActive(true);
            }
        }
        selectedIds.add(contact.getId());
        excludedIds.remove(contact.getId());
        notifySelectionChanged();
    }

    /**
     * The new row goes at the end with index rows.size() and a negative id below UNSET_ID, for
     * example -123128 when 5 rows exist. Since rows only grow until reset, each added photo gets a
     * distinct id, and the new photo becomes the chosen one. Its id matches no contact, so
     * selecting and deselecting never change it, and reset drops it.
     */
    public void addPhoto(String uri) {
        long id = UNSET_ID - rows.size();
        ContactRow row = new ContactRow(rows.size(), RowType.PHOTO, "", uri, true, id);
        rows.add(row);
        setPhotoId(id);
    }

    /**
     * Sends the photo callback even when the id is unchanged.
     */
    public void setPhotoId(long id) {
        photoId = id;
        notifyPhotoChanged();
    }

    /**
     * Deactivates all rows of the contact, names and photos included, so bestName, getPhotos and
     * getPhotoId skip them too.
     */
    public void deselectContact(AggregatedContact contact) {
        long contactId = contact.getId();
        for (ContactRow row : rows) {
            if (row.getContactId() == contactId) {
                row.setActive(false);
            }
        }
        selectedIds.remove(contact.getId());
        excludedIds.add(contact.getId());
        notifySelectionChanged();
    }

    /**
     * Sets the type label on every phone row that shares the number at this index, so whichever
     * duplicate getPhones keeps carries it. The index must be a valid position in rows.
     */
    public void updatePhoneType(int index, String value) {
        Log.d(TAG, "updatePhoneType");
        String key = rows.get(index).getKey();
        for (ContactRow row : rows) {
            if (row.getType() == RowType.PHONE && row.getKey().equals(key)) {
                row.setValue(value);
            }
        }
        notifyDataChanged();
    }

    public void updateEmailValue(int index, String value) {
        String key = rows.get(index).getKey();
        for (ContactRow row : rows) {
            if (row.getType() == RowType.EMAIL && row.getKey().equals(key)) {
                row.setValue(value);
            }
        }
        notifyDataChanged();
    }

    /**
     * Renames the number on every phone row that had the old one; when the value is unchanged
     * nothing happens and no callback is sent. If the new number equals one already present,
     * getPhones lists the two as one.
     */
    public void updatePhoneNumber(int index, String value) {
        Log.d(TAG, "updatePhoneNumber");
        String currentKey = rows.get(index).getKey();
        if (!currentKey.equals(value)) {
            for (ContactRow row : rows) {
                if (row.getType() == RowType.PHONE && row.getKey().equals(currentKey)) {
                    row.setKey(value);
                }
            }
            notifyDetailsChanged();
        }
    }

    /**
     * Deletion sets a flag rather than removing rows, so indexes stay valid. It covers all phone
     * rows with that number across contacts, and only reset clears it.
     */
    public void deletePhone(int index) {
        String key = rows.get(index).getKey();
        for (ContactRow row : rows) {
            if (row.getType() == RowType.PHONE && row.getKey().equals(key)) {
                row.setDeleted(true);
                Log.d(TAG, "set phone " + row.getKey() + " deleted");
            }
        }
        notifyDataChanged();
    }

    public void deleteEmail(int index) {
        String key = rows.get(index).getKey();
        for (ContactRow row : rows) {
            if (row.getType() == RowType.EMAIL && row.getKey().equals(key)) {
                row.setDeleted(true);
                Log.d(TAG, "set email " + row.getKey() + " deleted");
            }
        }
        notifyDataChanged();
    }

    /**
     * Works like updatePhoneNumber, for email rows.
     */
    public void updateEmail(int index, String value) {
        Log.d(TAG, "updateEmail");
        String currentKey = rows.get(index).getKey();
        if (!currentKey.equals(value)) {
            for (ContactRow row : rows) {
                if (row.getType() == RowType.EMAIL && row.getKey().equals(currentKey)) {
                    row.setKey(value);
                }
            }
            notifyDetailsChanged();
        }
    }

    /**
     * Ignores an empty input and one equal to the current best name, so clearing the field keeps
     * the last typed name; only reset empties it.
     */
    public void setNameInput(String input) {
        Log.d(TAG, "setNameInput");
        if (!TextUtils.isEmpty(input) && !input.equals(bestName())) {
            nameInput = input;
            notifyDetailsChanged();
        }
    }

    /**
     * Rebuilds rows from the original contacts, dropping selection changes, edits, deletions and
     * added photos. Listeners stay registered and no callback is sent.
     */
    public void reset() {
        nameInput = "";
        photoId = -1;
        selectedIds.clear();
        excludedIds.clear();
        rows.clear();

        addRows(originalContacts);
    }

    private void notifySelectionChanged() {
        for (ChangeListener listener : listeners) {
            listener.onSelectionChanged();
        }
    }

    private void notifyDetailsChanged() {
        for (ChangeListener listener : listeners) {
            listener.onDetailsChanged();
        }
    }

    private void notifyDataChanged() {
        for (ChangeListener listener : listeners) {
            listener.onDataChanged();
        }
    }

    private void notifyPhotoChanged() {
        for (ChangeListener listener : listeners) {
            listener.onPhotoChanged();
        }
    }

    /**
     * Uses the same filtered views as the getters: the display name split by AccountResources,
     * deduplicated non-deleted phones and emails with their type labels turned into type codes,
     * and the photo uri only when it is non-empty. Each email row's address is passed as both
     * label and address.
     */
    ContactData buildContactData() {
        ContactData targetData = new ContactData();
        targetData.setName(AccountResources.splitName(getDisplayName()));
        for (ContactRow row : getEmails()) {
            targetData.addEmail(row.getKey(), row.getKey(), AccountResources.getGenericTypeCode(row.getValue()));
        }
        for (ContactRow row : getPhones()) {
            targetData.addPhone(row.getKey(), AccountResources.getTypeCode(row.getValue()));
        }
        String uri = getPhotoUri();
        if (!TextUtils.isEmpty(uri)) {
            targetData.setPhotoUri(uri);
        }
        return targetData;
    }

    /**
     * One editable datum. The key holds the name, number, address or photo uri, and the value
     * holds the type label, which is empty for names and photos.
     */
    public static class ContactRow {
        /**
         * Position of the row in the editor's row list.
         */
        private int index;
        private boolean active;
        /**
         * Set only by the delete methods; cleared only when reset builds new rows.
         */
        private boolean deleted = false;
        private RowType type;
        private String value;
        private String key;
        private long contactId;

        ContactRow(int index, RowType type, String value, String key, boolean active, long contactId) {
            this.index = index;
            this.type = type;
            this.value = value;
            this.key = key;
            this.active = active;
            this.contactId = contactId;
        }

        public int getIndex() {
            return index;
        }

        public boolean isActive() {
            return active;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public long getContactId() {
            return contactId;
        }

        public RowType getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public String getKey() {
            return key;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setDeleted(boolean isDeleted) {
            this.deleted = isDeleted;
        }

        public void setValue(String newValue) {
            value = newValue;
        }

        public void setKey(String newKey) {
            key = newKey;
        }
    }

}
