package com.sb.sdk.contactmanager;

/**
 * <h2>EmailAndType</h2>
 * <p>One e-mail address of a contact with its label (e.g. "work"). Has no setters: both values
 * are fixed at construction and kept as given, nulls included.</p>
 */
public class EmailAndType {
    private String email;
    private String emailType;

    public EmailAndType(String email, String emailType) {
        this.email = email;
        this.emailType = emailType;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailType() {
        return emailType;
    }

    @Override
    public String toString() {
        return "EmailAndType{" +
                "email='" + email + '\'' +
                ", emailType='" + emailType + '\'' +
                '}';
    }
}
