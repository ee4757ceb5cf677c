/*
 * Enumerates the ASCP message kinds. Each constant is paired with the lowercase wire name that
 * PacketManager writes into a request packet's message_type. fromString maps a wire name back to
 * its constant.
 */
package com.sb.sdk.ascpclientmanager;

/**
 * ASCP Message types.
 * <ul>
 * <li><b>Login</b></li>
 * <li><b>Change Password</b></li>
 * <li><b>Forget Password</b></li>
 * <li><b>Change Route</b></li>
 * <li><b>Reachability</b></li>
 * </ul>
 */
public enum ASCPMessageType {

    Login("login"),
    ChangePassword("change_password"),
    ForgetPassword("forget_password"),
    ChangeRoute("change_route"),
    Reachability("reachability");
    private String type;

    ASCPMessageType(String type) {
        this.type = type;
    }

    /**
     * Matches case-insensitively against each wire name, so "LOGIN" yields Login. Null or unknown
     * text throws IllegalArgumentException rather than returning null.
     */
    public static ASCPMessageType fromString(String text) throws IllegalArgumentException {
        if (text != null) {
            for (ASCPMessageType variant : ASCPMessageType.values()) {
                if (text.equalsIgnoreCase(variant.type)) {
                    return variant;
                }
            }
        }
        throw new IllegalArgumentException("No constant with text \"" + text + "\" found");
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ASCPMessageType{" + "type='" + type + '\'' + '}';
    }
}
