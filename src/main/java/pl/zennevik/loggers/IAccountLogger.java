package pl.zennevik.loggers;

import android.view.View;

/**
 * Account loggers interface.
 */
public interface IAccountLogger {

	/**
	 * Get button for account handling.
	 * @return Button view.
	 */
    View getButtonView();
}
