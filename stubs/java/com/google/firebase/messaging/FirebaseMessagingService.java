// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: not the real library; a plain android.app.Service whose callbacks the caller (or a test) invokes directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each incoming push message; override to handle it. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when a new registration token is issued; override to handle it. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
