package app.ui.fragment;

/** Host callbacks for the favorites list's selection mode. */

public interface SelectionController {

    /**
     * Called by updateMenu, with true on entering selection mode.
     */
    void setSelectionMode(boolean selected);

    void onBackRequested();
}
