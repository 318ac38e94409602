/*
 * Two Robolectric checks on MyFirebaseMessagingService. One checks how onNewToken stores a new
 * token in the "tokenFile" preferences. The other checks that a push delivered through
 * AppHost.push shows one notification whose tap opens LoginPage.
 */
package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void newTokenIsStoredForTheServerRequests() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onNewToken("fcm-token-1");

        // The stored token has "%40android" appended to it.
        assertEquals("fcm-token-1%40android",
                service.getSharedPreferences("tokenFile", Context.MODE_PRIVATE).getString("token", null));
    }

    @Test
    public void pushWhileTheAppIsOpenIsShownAndItsTapOpensTheApp() {
        AppHost.push("North Farm", "Motor OFF: dry run");

        Context app = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is posted for the push.
        assertEquals(1, shown.size());
        assertEquals("North Farm", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motor OFF: dry run", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the content PendingIntent names LoginPage as its target
        // component.
        assertEquals(LoginPage.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
