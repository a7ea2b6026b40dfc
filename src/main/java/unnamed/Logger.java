/*
 * Eagerly created singleton that puts a fixed tag in front of each message and hands it to the
 * object returned by for_.do__4().
 */
package unnamed;

import com.mob.tools.for_;

public class Logger {
	private static Logger INSTANCE = new Logger();
	private final String TAG = "[[MCLSDK]]";


	private Logger() {
	}

	public static Logger getInstance() {
		return INSTANCE;
	}

	public void logInfo(String message) {
		for_.do__4().if__5(TAG + message);
	}

	/**
	 * Makes the same call as logInfo, so debug and info messages take an identical path.
	 */
	public void logDebug(String message) {
		for_.do__4().if__5(TAG + message);
	}

	public void logError(Throwable throwable) {
		// The tag is passed as the argument for the "%s" format, next to the throwable.
		for_.do__4().if__6(throwable, "%s", TAG);
	}

}
