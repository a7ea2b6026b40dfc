package unnamed;

import io.reactivex.functions.Consumer;

/**
 * An Rx Consumer that subclasses fill with accept.
 */
public abstract class ErrorConsumer<T> implements Consumer<T> {
}
