/*
 * Pairs a web address with its type label. Both values are fixed by the constructor and exposed
 * only through getters, and toString prints both for logging.
 */
package com.sb.sdk.contactmanager;

public class WebAddressAndType {
    private String webAddress;
    private String webAddressType;

    public WebAddressAndType(String webAddress, String webAddressType) {
        this.webAddress = webAddress;
        this.webAddressType = webAddressType;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public String getWebAddressType() {
        return webAddressType;
    }

    @Override
    public String toString() {
        return "WebAddressAndType{" +
                "webAddress='" + webAddress + '\'' +
                ", webAddressType='" + webAddressType + '\'' +
                '}';
    }
}
