package com.syrorel.mconproject;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void newTokenIsStoredForTheServerRequests() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onNewToken("fcm-token-1");

        assertEquals("fcm-token-1%40android",
                service.getSharedPreferences("tokenFile", Context.MODE_PRIVATE).getString("token", null));
    }
}
