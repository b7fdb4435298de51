package pl.zennevik.loggers;

import android.view.View;

/**
 * Facebook implementation of account loggers interface.
 */
public class FacebookLogger implements IAccountLogger {

    /**
     * No button is supplied here; callers receive null and must check for it.
     */
    @Override
    public View getButtonView() {
        return null;
    }
}
