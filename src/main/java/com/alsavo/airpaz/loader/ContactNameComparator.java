package com.alsavo.airpaz.loader;

import com.alsavo.airpaz.common.Contact;

import java.util.Comparator;

class ContactNameComparator implements Comparator<Contact> {
    final BookingLoader loader;

    ContactNameComparator(BookingLoader loader) {
        this.loader = loader;
    }

    @Override
    public int compare(Contact contact, Contact other) {
        // Sorts by getFullName() in ascending order. A null name on either side throws
        // NullPointerException.
        return contact.getFullName().compareTo(other.getFullName());
    }
}
