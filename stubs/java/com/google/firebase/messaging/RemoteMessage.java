// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage (not
// served): a plain push message holding its sender, data payload and notification part.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

/**
 * <h2>RemoteMessage</h2>
 * <p>
 * A push message as the host delivers it: the sender, the data payload (never null) and the
 * notification part (null for data-only messages).</p>
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data != null ? data : Collections.<String, String>emptyMap();
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * <h2>Notification</h2>
     * <p>
     * The notification part of a push message.</p>
     */
    public static class Notification {

        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
