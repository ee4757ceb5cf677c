package com.sb.sdk.messagemanager.entities;

/**
 * <h2>Presence</h2>
 * <p>What one resource of a buddy last announced: its availability and its status text.</p>
 */
public class Presence {

    /**
     * From most to least available. OFFLINE is also the status of a buddy with no resource.
     */
    public enum Status {
        CHAT,
        ONLINE,
        AWAY,
        XA,
        DND,
        OFFLINE;

        /**
         * Maps the &lt;show/&gt; value of an available presence; none (null) means ONLINE.
         */
        public static Status fromShowString(String show) {
            if (show == null || show.isEmpty()) {
                return ONLINE;
            }
            switch (show) {
                case "chat":
                    return CHAT;
                case "away":
                    return AWAY;
                case "xa":
                    return XA;
                case "dnd":
                    return DND;
                default:
                    return ONLINE;
            }
        }
    }

    private final Status status;
    private final String message;

    public Presence(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * The status text, or null.
     */
    public String getMessage() {
        return message;
    }
}
