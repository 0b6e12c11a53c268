/*
 * Builds raw contacts in memory and checks DuplicateGroup's loose and strict matching and the
 * ContactData that mergeContacts produces. Each contact has a given name with family name Berg,
 * one phone, one email and a photo URI. The contact helper sets every field directly, with no
 * content provider involved.
 */
package com.pelviren.contactoptimizer.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The two match rules of a duplicate group and the data a merge of the group keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class DuplicateGroupTest {

    /**
     * Every built contact has raw and aggregated id 1, phone type 2, email type 1 and an empty
     * email label; a null phone or email is passed on to addPhone and addEmail unchanged.
     */
    private static RawContact contact(String given, String phone, String email, String photoUri) {
        RawContact contact = new RawContact(1, 1);
        ContactData data = contact.getContactData();
        data.setName(new StructuredName(given + " Berg", given, "Berg", ""));
        data.addPhone(phone, 2);
        data.addEmail("", email, 1);
        data.setPhotoUri(photoUri);
        return contact;
    }

    private static DuplicateGroup group(RawContact... contacts) {
        return new DuplicateGroup(Arrays.asList(contacts));
    }

    @Test
    public void matchRules() {
        RawContact anna = contact("Anna", "070-123 45 67", "anna@example.com", "");
        // the same number with country code, the name in other case, no email
        RawContact sameNumber = contact("anna", "+46 70 123 45 67", null, "");
        // Loose matching accepts the pair: the same number with country code, the name differing
        // only in case and one email missing.
        assertTrue(group(anna, sameNumber).allMatchLoosely());
        // The two StructuredName hashes are equal despite the case difference.
        assertEquals(anna.getContactData().getName().hashCode(), sameNumber.getContactData().getName().hashCode());
        // Strict matching fails in either order, so its result does not hinge on which contact
        // comes first.
        assertFalse(group(anna, sameNumber).allMatchStrictly() || group(sameNumber, anna).allMatchStrictly());
        // With the same name case and the same email, the number in two formats still passes
        // strict matching.
        assertTrue(group(anna, contact("Anna", "+46 70 123 45 67", "anna@example.com", "")).allMatchStrictly());

        // A missing phone does not break a loose match when name and email agree.
        assertTrue(group(anna, contact("Anna", null, "anna@example.com", "")).allMatchLoosely());
        // alike only in the last five digits, or another name
        assertFalse(group(anna, contact("Anna", "070-193 45 67", "a@example.com", "")).allMatchLoosely());
        // Names differing by one letter fail even with equal phone and email.
        assertFalse(group(anna, contact("Anne", "070-123 45 67", "anna@example.com", "")).allMatchLoosely());
        // two different photos are never merged without the user
        assertFalse(group(contact("Anna", "070-123 45 67", null, "content://a"),
                contact("Anna", "070-123 45 67", null, "content://b")).allMatchLoosely());
    }

    @Test
    public void mergeKeepsFirstNameEveryNumberOnceAndLastPhoto() {
        // A contact with no name comes first, so the merged name must come from the first contact
        // that has one.
        RawContact nameless = new RawContact(1, 1);
        nameless.getContactData().addPhone("+46 8 555 010 20", 3);
        RawContact anna = contact("Anna", "070-123 45 67", "anna@example.com", "content://a");
        RawContact other = contact("Anne", "+46 70 123 45 67", "anna@example.com", "");
        other.getContactData().addEmail("", "anne@example.com", 2);
        RawContact last = contact("Annika", "0701", null, "content://b");

        ContactData merged = group(nameless, anna, other, last).mergeContacts();

        assertEquals("Anna Berg", merged.getName().getFullName());
        assertEquals("[type = 3, number = +46 8 555 010 20, type = 2, number = 070-123 45 67, type = 2, number = 0701]",
                merged.getPhones().toString());
        assertEquals("[type = 1, email = anna@example.com, type = 2, email = anne@example.com]",
                merged.getEmails().toString());
        assertEquals("content://b", merged.getPhotoUri());
    }
}
