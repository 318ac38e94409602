package com.syrorel.mconproject;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    SharedPreferences sharedPreferences;

    @Override
    public void onNewToken(@NonNull String s) {
        sharedPreferences = getSharedPreferences("tokenFile", Context.MODE_PRIVATE);
        s+="%40android";
        sharedPreferences.edit().putString("token", s).apply();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        remoteMessage.getData().size();
        remoteMessage.getNotification();
    }
}
