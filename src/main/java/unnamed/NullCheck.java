package unnamed;

/**
 * Runs an action on a value only when it is not null.
 */
public final class NullCheck<T> {
    private final T value;

    private NullCheck(T value) {
        this.value = value;
    }

    public static <T> NullCheck<T> of(T value) {
        return new NullCheck<>(value);
    }

    public void ifPresent(Action<? super T> action) {
        if (value != null) {
            action.run(value);
        }
    }

    public interface Action<T> {
        void run(T value);
    }
}
