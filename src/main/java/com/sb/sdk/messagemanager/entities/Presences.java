package com.sb.sdk.messagemanager.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <h2>Presences</h2>
 * <p>The current presence of each online resource of one buddy, keyed by resource.</p>
 */
public class Presences {

    private final Map<String, Presence> presences = new ConcurrentHashMap<>();

    public void updatePresence(String resource, Presence presence) {
        presences.put(resource == null ? "" : resource, presence);
    }

    public void removePresence(String resource) {
        presences.remove(resource == null ? "" : resource);
    }

    public void clearPresences() {
        presences.clear();
    }

    public int size() {
        return presences.size();
    }

    /**
     * The most available status over all resources; OFFLINE when none is online.
     */
    public Presence.Status getShownStatus() {
        Presence.Status shown = Presence.Status.OFFLINE;
        for (Presence presence : presences.values()) {
            if (presence.getStatus().compareTo(shown) < 0) {
                shown = presence.getStatus();
            }
        }
        return shown;
    }

    /**
     * The distinct, non-empty status texts of all resources.
     */
    public List<String> getStatusMessages() {
        List<String> messages = new ArrayList<>();
        for (Presence presence : presences.values()) {
            String message = presence.getMessage();
            if (message != null && !message.trim().isEmpty() && !messages.contains(message.trim())) {
                messages.add(message.trim());
            }
        }
        return messages;
    }

    /**
     * True when every resource, or none, supports the feature namespace. Resource features are
     * not queried here, so none is known to support it.
     */
    public boolean allOrNonSupport(String namespace) {
        return true;
    }
}
