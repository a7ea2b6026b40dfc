/*
 * Builds one text from an optional thread line, a slice of the current stack trace and the
 * message, then passes it with the priority and tag to the LogStrategy set on the Builder. The
 * Builder starts with thread info on, two frames, offset 0 and the tag PRETTY_LOGGER, and each
 * setter returns the Builder so calls chain.
 */
package unnamed;

/**
 * Formats a message, with the thread's name and the calling methods when asked, under its tag,
 * and hands it to its LogStrategy.
 */
public class PrettyFormatStrategy {
    private final LogStrategy logStrategy;
    private final boolean showThreadInfo;
    private final int methodCount;
    private final int methodOffset;
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        logStrategy = builder.logStrategy;
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void log(int priority, String message) {
        StringBuilder text = new StringBuilder();
        if (showThreadInfo) {
            text.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // The slice starts at methodOffset and holds up to methodCount frames, cut short at the
        // trace's end. With offset 3 and count 2 on a trace of 10 frames, frames 3 and 4 are
        // printed; with offset 9, only frame 9 is.
        for (int i = methodOffset; i < Math.min(trace.length, methodOffset + methodCount); i++) {
            text.append(trace[i]).append('\n');
        }
        logStrategy.log(priority, tag, text.append(message).toString());
    }

    public static class Builder {
        /**
         * This field has no default and stays null unless set, so it must be set before log is
         * called.
         */
        private LogStrategy logStrategy;
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private int methodOffset;
        private String tag = "PRETTY_LOGGER";

        public Builder logStrategy(LogStrategy logStrategy) {
            this.logStrategy = logStrategy;
            return this;
        }

        public Builder showThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        public Builder methodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Builder methodOffset(int methodOffset) {
            this.methodOffset = methodOffset;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}
