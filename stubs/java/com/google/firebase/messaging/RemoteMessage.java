// Stand-in for Firebase Cloud Messaging's RemoteMessage: not the real library; holds the sender, data payload and optional notification body it is built with.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String mFrom;
    private final Map<String, String> mData;
    private final Notification mNotification;

    /** Builds a message as the push service would deliver it; notificationBody null means no notification payload. */
    public RemoteMessage(String from, Map<String, String> data, String notificationBody) {
        mFrom = from;
        mData = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
        mNotification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}
