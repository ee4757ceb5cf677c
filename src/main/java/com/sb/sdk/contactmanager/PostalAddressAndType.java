package com.sb.sdk.contactmanager;

/**
 * <h2>PostalAddressAndType</h2>
 * <p>One postal address of a contact with its label (e.g. "home"). Has no setters: both values
 * are fixed at construction and kept as given, nulls included.</p>
 */
public class PostalAddressAndType {
    private String address;
    private String addressType;

    public PostalAddressAndType(String address, String addressType) {
        this.address = address;
        this.addressType = addressType;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressType() {
        return addressType;
    }

    @Override
    public String toString() {
        return "PostalAddressAndType{" +
                "address='" + address + '\'' +
                ", addressType='" + addressType + '\'' +
                '}';
    }
}
