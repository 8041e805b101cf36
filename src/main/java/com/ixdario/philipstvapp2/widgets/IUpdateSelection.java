package com.ixdario.philipstvapp2.widgets;

/**
 * Receives TV selector key events: confirm, move, complete and cancel each have their own
 * callback.
 */
public interface IUpdateSelection {

    /**
     * Callback for when user pressed selector confirmation button/OK
     *
     * @param axis direction where key on the TV screen was pressed
     */

    void onClick(int axis);

    /**
     * Callback for when user pressed keys on selector to scroll left and right/up and down
     *
     * @param selection selection
     */
    void onSelectionChanged(int selection);

    /**
     * Callback for when user pressed the key up ,on selector,to start playing
     *
     * @param selection selection
     */

    void onSelectionCompleted(int selection);

    /**
     * restartCounter and resetCounter are separate callbacks; each implementer decides what each
     * does to its counter.
     */
    void restartCounter();

    void resetCounter();

    /**
     * Callback for when user pressed the back button on remote and moved back to selector screen
     */
    void onCancel();
}
