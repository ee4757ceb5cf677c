/*
 * Shows one system notification per conversation for incoming messages and removes it again.
 * notifyMessage skips the conversation set through setOpenConversation. Otherwise it makes sure
 * the channel exists and builds a tap intent for the configured class or the app's launch intent.
 * It then posts under an id derived from the conversation uuid, so a newer message replaces the
 * older notification and clear cancels it. The app settings (class, icons, colour) are plain
 * fields read at the next notifyMessage. The foreground flag is only stored and read back here.
 */
package com.sb.sdk.messagemanager.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.sb.sdk.messagemanager.entities.Conversation;
import com.sb.sdk.messagemanager.entities.XmppMessage;

/**
 * <h2>NotificationService</h2>
 * <p>Posts a notification for a received message unless its conversation is open on screen.
 * Tapping it starts the notification class (set by the app) with the conversation's uuid in the
 * extra <code>conversationUuid</code>. One notification per conversation.</p>
 */
public class NotificationService {

    private static final String TAG = "NotificationService";
    private static final String CHANNEL_ID = "messages";

    private final Context context;
    /**
     * Volatile, so a value written on one thread is seen by the next read on another.
     */
    private volatile boolean isInForeground = false;
    private volatile Conversation openConversation = null;
    private Class<?> notificationClass = null;
    /**
     * The platform chat icon is used until setAppLogo replaces it.
     */
    private int smallIcon = android.R.drawable.stat_notify_chat;
    /**
     * 0 means unset; notifyMessage then adds no large icon, and likewise no colour for the field
     * below.
     */
    private int largeIcon = 0;
    private int color = 0;

    public NotificationService(Context context) {
        this.context = context;
    }

    public void setIsInForeground(boolean isInForeground) {
        this.isInForeground = isInForeground;
    }

    public boolean isInForeground() {
        return isInForeground;
    }

    /**
     * The activity a tap on a notification starts.
     */
    public void setNotificationClass(Class<?> notificationClass) {
        this.notificationClass = notificationClass;
    }

    public void setAppLogo(int smallIcon, int largeIcon) {
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
    }

    public void setAppColor(int color) {
        this.color = color;
    }

    /**
     * The conversation shown on screen, or null. Its messages are not notified, and opening it
     * removes its notification.
     */
    public void setOpenConversation(Conversation conversation) {
        this.openConversation = conversation;
        if (conversation != null) {
            // Opening a conversation removes its notification at once; passing null only ends the
            // suppression.
            clear(conversation);
        }
    }

    public void notifyMessage(XmppMessage message) {
        Conversation conversation = message.getConversation();
        // equals is called on the message's conversation, so a null open conversation simply never
        // matches. The message itself must have a conversation.
        if (conversation.equals(openConversation)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on, and creating one again with the same id does
            // not make a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = notificationClass != null ? new Intent(context, notificationClass)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // An app without a launch intent still gets a notification, with an empty intent carrying
        // the extra.
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("conversationUuid", conversation.getUuid());
        // NEW_TASK is needed because the start comes from outside an activity; SINGLE_TOP hands
        // the intent to an instance already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // UPDATE_CURRENT swaps in the new extras when a pending intent with the same request code
        // already exists. IMMUTABLE is added only where the platform has it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The request code equals the notification id, so each conversation keeps its own pending
        // intent and uuid extra. Extras do not make intents distinct, so a shared code would
        // overwrite one conversation's uuid with another's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId(conversation), intent, flags);
        int unread = conversation.unreadCount();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(conversation.getName())
                .setContentText(message.getBody())
                .setNumber(unread)
                .setWhen(message.getTimeSent())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        if (color != 0) {
            builder.setColor(color);
        }
        // Posting again under the same id replaces the earlier notification of this conversation
        // instead of adding one.
        manager.notify(notificationId(conversation), builder.build());
        Log.d(TAG, "notifyMessage| " + conversation.getBuddy().getJid() + " unread " + unread);
    }

    public void clear(Conversation conversation) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId(conversation));
    }

    /**
     * The uuid's hash code serves as the id; two uuids with equal hashes would share one
     * notification slot.
     */
    private static int notificationId(Conversation conversation) {
        return conversation.getUuid().hashCode();
    }
}
