// Stand-in for the xmiles ad SDK's keep-alive notification config (not served).
package net.keep;

public class NotificationConfig {
    public final String title;
    public final String content;
    public final int icon;
    public final String channelId;

    private NotificationConfig(Builder builder) {
        title = builder.title;
        content = builder.content;
        icon = builder.icon;
        channelId = builder.channelId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String title;
        private String content;
        private int icon;
        private String channelId;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder icon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder channelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public NotificationConfig build() {
            return new NotificationConfig(this);
        }
    }
}
