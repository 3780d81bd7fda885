/*
 * Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage (the Firebase SDK is not served on Maven Central).
 * A push message read from the extras of the intent that reaches the FirebaseMessagingService stand-in, with the
 * keys FCM uses: "from", "google.message_id", "gcm.notification.body"; every other key is a data entry.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final String messageId;
    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        messageId = extras.getString("google.message_id");
        String body = extras.getString("gcm.notification.body");
        notification = body != null ? new Notification(body) : null;
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                Object value = extras.get(key);
                data.put(key, value != null ? value.toString() : null);
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    /** The notification part of the message, or null when it has none. */
    public Notification getNotification() {
        return notification;
    }

    /** The data entries (a map the receiver may change). */
    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
