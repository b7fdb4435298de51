package pl.zennevik.util.util;

/**
 * Call limiter for causing that your function will be called times in defined interval.
 */
public class CallLimiter {
	long interval;
	/**
	 * Starting at 0 makes the first isReady call return true.
	 */
	long lastCall = 0;
	Runnable runnable = null;
	/**
	 * The lock flag is independent of the interval, and runIfReady ignores it.
	 */
	boolean isLocked = false;

	public CallLimiter() {

	}

	/**
	 * @param interval Interval in millis where you want to run runnable
	 */
	public CallLimiter(long interval) {
		this.interval = interval;
	}

	/**
	 * @param interval Interval in millis where you want to run runnable
	 * @param runnable Runnable to be called if interval has elapsed.
	 */
	public CallLimiter(long interval, Runnable runnable) {
		this.interval = interval;
		this.runnable = runnable;
	}

	/**
	 * If there is runnable set and interval is elapsed runs it.
	 */
	public void runIfReady() {
		if (isReady()) {
			if (runnable != null)
				runnable.run();

		}
	}

	/**
	 * @return if interval is elapsed.
	 */
	public boolean isReady() {
		// The comparison is strict. With interval 1000 and last call at 5000, the next ready time
		// is 6001. A true result consumes the slot by updating lastCall, so interval 0 allows one
		// call per elapsed millisecond.
		if (lastCall + interval < System.currentTimeMillis()) {
			lastCall = System.currentTimeMillis();
			return true;
		} else {
			return false;
		}
	}

	public boolean isLocked() {
		return isLocked;
	}

	public boolean isReleased() {
		return !isLocked;
	}

	public void lock() {
		isLocked = true;
	}

	public void release() {
		isLocked = false;
	}
}
