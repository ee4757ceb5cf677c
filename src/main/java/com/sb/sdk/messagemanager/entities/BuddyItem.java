package com.sb.sdk.messagemanager.entities;

import android.content.Context;
import android.net.Uri;

import com.sb.sdk.messagemanager.xmpp.jid.Jid;

import java.util.List;

/**
 * <h2>BuddyItem</h2>
 * <p>One row of the buddy list: a roster buddy or an auto-discovered extension.</p>
 */
public interface BuddyItem extends Comparable<BuddyItem> {

    Jid getJid();

    String getDisplayName();

    String getDisplayJid();

    List<Tag> getTags(Context context);

    /**
     * The linked phone book contact, or null.
     */
    Uri getSystemAccount();

    /**
     * A photo location Picasso can load, or null.
     */
    String getProfilePhoto();

    /**
     * True when the item fits a search text; an empty or null search fits every item.
     */
    boolean match(Context context, String search);

    boolean isBlocked();

    Presence.Status getShownStatus();

    /**
     * <h2>Tag</h2>
     * <p>A coloured label shown with a buddy, e.g. its roster group or its status.</p>
     */
    final class Tag {

        private final String name;
        private final int color;

        public Tag(String name, int color) {
            this.name = name;
            this.color = color;
        }

        public String getName() {
            return name;
        }

        public int getColor() {
            return color;
        }
    }
}
