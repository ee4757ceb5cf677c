package com.sb.sdk.messagemanager.ui;

/**
 * <h2>OmemoActivity</h2>
 * <p>An {@link XmppActivity} of the encrypted-messaging (OMEMO) screens; it adds nothing of its
 * own in this build, which has no OMEMO sessions.</p>
 */
public abstract class OmemoActivity extends XmppActivity {
}
