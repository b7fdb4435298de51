package pl.zennevik.loggers;

import android.view.View;

/**
 * Google implementation of account loggers interface.
 */
public class GoogleLogger implements IAccountLogger {

    /**
     * No button is supplied here; callers receive null and must check for it.
     */
    @Override
    public View getButtonView() {
        return null;
    }
}
