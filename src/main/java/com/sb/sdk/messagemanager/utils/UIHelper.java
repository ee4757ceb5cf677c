package com.sb.sdk.messagemanager.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Pair;

import com.sb.sdk.messagemanager.entities.XmppMessage;

import java.util.Calendar;

/**
 * <h2>UIHelper</h2>
 * <p>Texts the message screens show: who wrote a message, a one-line preview, "last seen" and
 * whether a time is today or yesterday.</p>
 */
public final class UIHelper {

    private UIHelper() {
    }

    /**
     * The buddy's name for a received message, "me" for a sent one.
     */
    public static String getMessageDisplayName(XmppMessage message) {
        if (message.getStatus() == XmppMessage.STATUS_RECEIVED) {
            return message.getBuddy().getDisplayName();
        }
        return "me";
    }

    /**
     * The first line of the message; second is true for a notice (shown in italics).
     */
    public static Pair<String, Boolean> getMessagePreview(Context context, XmppMessage message) {
        String body = message.getBody().trim();
        int newline = body.indexOf('\n');
        if (newline >= 0) {
            body = body.substring(0, newline);
        }
        return new Pair<>(body, message.getType() == XmppMessage.TYPE_STATUS);
    }

    /**
     * "online" while active, else "last seen" and how long ago.
     */
    public static CharSequence lastseen(Context context, boolean active, long time) {
        if (active) {
            return "online";
        }
        return "last seen " + DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS);
    }

    public static boolean today(long time) {
        return sameDay(time, System.currentTimeMillis());
    }

    public static boolean yesterday(long time) {
        return sameDay(time, System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
    }

    private static boolean sameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
