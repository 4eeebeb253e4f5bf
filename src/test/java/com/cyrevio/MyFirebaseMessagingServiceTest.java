/*
 * Drives the messaging service directly under Robolectric and reads posted notifications through
 * the shadow of its NotificationManager. A message whose data map is empty posts nothing. A
 * message with one data entry posts a notification that carries the body as its text and whose
 * content intent opens MainActivity.
 */
package com.cyrevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void messageWithDataAndBodyPostsANotificationOpeningMain() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        ShadowNotificationManager notifications = shadowOf(service.getSystemService(NotificationManager.class));
        service.onMessageReceived(new RemoteMessage("sender", Collections.emptyMap(), "No data"));
        // The count is still zero after the first message, so the later read at index 0 can only
        // find the notification posted for the message that carried data.
        assertEquals(0, notifications.size());

        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("k", "v"), "Hello"));
        Notification posted = notifications.getNotification(0);
        assertEquals("Hello", posted.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's shadow returns the intent it wraps, and that intent's component
        // names the activity a tap would launch.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
