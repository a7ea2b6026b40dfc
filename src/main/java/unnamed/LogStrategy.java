package unnamed;

/**
 * Writes one formatted log message.
 */
public interface LogStrategy {
    void log(int priority, String tag, String message);
}
