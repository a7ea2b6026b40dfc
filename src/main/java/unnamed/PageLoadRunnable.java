/*
 * Runnable that skips its work while ConnectionManager reports a pause. Otherwise it calls
 * TaskScheduler.runTask with its scheduler and index, and logs any Throwable instead of
 * propagating it.
 */
package unnamed;

import com.mob.mcl.connection.ConnectionManager;

class PageLoadRunnable implements Runnable {

	private final int index;
	final TaskScheduler scheduler;

	PageLoadRunnable(TaskScheduler scheduler, int index) {
		this.scheduler = scheduler;
		this.index = index;
	}

	@Override
	public void run() {
		try {
			if (ConnectionManager.getInstance().isPaused()) {
				return;
			}
			TaskScheduler.runTask(scheduler, index);
		} catch (Throwable t) {
			Logger.getInstance().logError(t);
		}
	}
}
