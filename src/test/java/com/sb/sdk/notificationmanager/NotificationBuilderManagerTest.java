/*
 * Drives NotificationBuilderManager's static methods the way a missed call would and reads the
 * posted notifications through the shadow NotificationManager. The helper builds a builder per
 * call and shows it keyed by the caller number. The test shows two calls for one number, sends the
 * delete intent the way a swipe would, shows one more, and finally cancels all.
 */
package com.sb.sdk.notificationmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.sb.app.application.MainActivity;
import com.sb.host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The missed-call notification as a caller shows it: one per caller number, its title counting the
 * missed calls; a swipe (the notification's delete intent) resets the count.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationBuilderManagerTest {

    private static final String MISSED = NotificationConstants.MISSED_CALL_NOTIFICATION;

    private void missedCall(Context context, String number) {
        // The title is built with a count of 0, yet the shown title reads 2 Missed Calls, so the
        // count that appears is the one showNotification keeps for the number.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(com.sbsoftphonesdk.R.mipmap.ic_launcher)
                .setContentTitle(NotificationBuilderManager.getNotificationTitle(MISSED, 0, number))
                .setContentText(NotificationBuilderManager.getNotificationContent(MISSED, number, context));
        // Passing the number here is what makes a second call from the same caller replace the
        // first notification instead of adding one.
        NotificationBuilderManager.showNotification(builder, number, MISSED, MainActivity.class);
    }

    private static String title(Notification n) {
        // NotificationCompat puts the content title into the extras under EXTRA_TITLE.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void missedCallsAreCountedAndASwipeResetsTheCount() throws Exception {
        AndroidHost host = new AndroidHost();
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);

        missedCall(host.app, "1002");
        missedCall(host.app, "1002");
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("2 Missed Calls", title(shown.get(0)));

        // Sending the delete intent only resets the count; it does not remove the notification, so
        // cancelAll clears it and idle gives the intent's receiver time to run before the next
        // call.
        shown.get(0).deleteIntent.send();
        manager.cancelAll();
        host.idle(100);
        missedCall(host.app, "1002");
        assertEquals("1 Missed Call", title(shadowOf(manager).getAllNotifications().get(0)));

        // Afterwards the shadow holds no notifications at all.
        NotificationBuilderManager.cancelMissedCallNotification();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
