// Stand-in for the xmiles ad SDK's keep-alive notification config (not served): built as the app
// builds it; the stand-in shows no notification.
package net.keep;

public class NotificationConfig {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder title(String title) {
            return this;
        }

        public Builder content(String content) {
            return this;
        }

        public Builder icon(int icon) {
            return this;
        }

        public Builder channelId(String channelId) {
            return this;
        }

        public NotificationConfig build() {
            return new NotificationConfig();
        }
    }
}
