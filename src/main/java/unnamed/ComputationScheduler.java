/*
 * Hands out RxJava's shared computation scheduler for CPU-bound work.
 */
package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class ComputationScheduler {
    public static Scheduler getScheduler() {
        return Schedulers.computation();
    }
}
