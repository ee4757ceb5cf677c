/*
 * Maps an adapter position to display text, such as a contact's uppercased initial.
 */
package com.sb.app.contact;

public interface TextGetter {
    String getTextFromAdapter(int position);
}
