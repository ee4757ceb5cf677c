/*
 * Plain holder for one contact's name, last name, phone and numeric id, passed between the contact
 * query and the merge batches. The two-argument constructor sets an empty last name and id 0.
 */
package com.sb.app.contact.contacticonmarge;

public class SyncContact {
    public String name;
    public String lastName;
    public String phone;
    public long id;

    public SyncContact() {

    }

    public SyncContact(String name, String phone) {
        this.name = name;
        this.lastName = "";
        this.phone = phone;
        id = 0;
    }

    @Override
    public String toString() {
        return "SyncContact{" +
                "name='" + name + '\'' +
                ", lastName='" + lastName + '\'' +
                ", phone='" + phone + '\'' +
                ", id=" + id +
                '}';
    }
}
