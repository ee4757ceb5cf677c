package com.sb.app.Firebase;

import com.google.firebase.messaging.RemoteMessage;
import com.sb.app.application.MainActivity;
import com.sb.host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message as the host delivers it to the app's messaging service: a data message with a
 * "notification" key brings MainActivity up; one without it starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFirebaseMessagingServiceTest {

    @Test
    public void notificationPayloadStartsMainActivity() {
        AndroidHost host = new AndroidHost();
        AppFirebaseMessagingService service = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();

        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("call", "1002"), null));
        assertNull(shadowOf(host.app).peekNextStartedActivity());

        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("notification", "missed call"),
                new RemoteMessage.Notification("Missed call from 1002")));
        MainActivity main = host.showNext(MainActivity.class);
        assertNotNull(main.findViewById(com.sbsoftphonesdk.R.id.pager));
    }
}
