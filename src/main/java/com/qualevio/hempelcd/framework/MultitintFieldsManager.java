package com.qualevio.hempelcd.framework;

import android.view.View;

import com.qualevio.hempelcd.R;

@SuppressWarnings({ "CheckReturnValue", "ResultOfMethodCallIgnored" })
public class MultitintFieldsManager {
    private final View view;

    // TOGGLE and CONTAINER share one view id, so whichever is set last decides that view's
    // visibility.
    public enum Type {
        RAL(R.id.ral_container),
        QUALEVIO(R.id.qualevio_container),
        COLOR(R.id.color_container),
        COLORSYSTEM(R.id.color_system_container),
        TOGGLE(R.id.tab_layout),
        CONTAINER(R.id.tab_layout);

        private int id;
        Type(int id) {
            this.id = id;
        }
    }

    public MultitintFieldsManager(View view) {
        this.view = view;
    }

    private void showField(Type type, boolean show) {
        // Throws if the id is not inside the given view.
        view.findViewById(type.id).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // true shows the tab layout and hides RAL; false does the reverse. QUALEVIO always starts
    // visible, and the colour fields always start hidden.
    public void showInitial(boolean isMultitint) {
        showField(Type.CONTAINER, isMultitint);
        showField(Type.RAL, !isMultitint);
        showField(Type.QUALEVIO, true);

        showField(Type.COLOR, false);
        showField(Type.COLORSYSTEM, false);
        showField(Type.TOGGLE, isMultitint);
    }

    // The QUALEVIO field and the two colour fields are always shown opposite to each other.
    public void showOnSwitchToggle(boolean showQualevio) {
        showField(Type.QUALEVIO, showQualevio);
        showField(Type.COLOR, !showQualevio);
        showField(Type.COLORSYSTEM, !showQualevio);
    }

}
