package unnamed;

/**
 * Sends AppLogger's messages through its format strategy to the Android log.
 */
public class AndroidLogAdapter {
    private final PrettyFormatStrategy formatStrategy;

    public AndroidLogAdapter(PrettyFormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    public void log(int priority, String message) {
        formatStrategy.log(priority, message);
    }
}
