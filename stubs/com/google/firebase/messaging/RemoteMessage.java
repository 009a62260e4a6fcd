// Stand-in for Firebase Cloud Messaging (RemoteMessage), written for this project; not the library's code.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * A delivered message: its data, and the notification part carried in the FCM key "gcm.n.body".
 */
public class RemoteMessage {
    private final String to;
    private final Map<String, String> data;

    private RemoteMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        String body = data.get("gcm.n.body");
        return body == null ? null : new Notification(body);
    }

    public static class Notification {
        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, new HashMap<>(data));
        }
    }
}
