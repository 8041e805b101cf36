package com.ixdario.philipstvapp2.widgets;

public interface IOverlayCallback {
    /**
     * @return True to consume the event
     */
    boolean onScroll(int direction);

    /**
     * Needed for layout changes; opacity changes only need a redraw.
     */
    void relayout();

    /**
     * A change in opacity doesn't need a full relayout, redraw instead.
     */
    void setPrimaryOpacity(int alpha);

    /**
     * A change in opacity doesn't need a full relayout, redraw instead.
     */
    void setSecondaryOpacity(int alpha);
}
