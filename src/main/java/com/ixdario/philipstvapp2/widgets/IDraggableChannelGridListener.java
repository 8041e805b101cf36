package com.ixdario.philipstvapp2.widgets;

/**
 * Implemented by the owner of the grid data so a drag can be mirrored there.
 */
public interface IDraggableChannelGridListener {

    /**
     *
     * Callback for reorder items, it is fired when an items change position
     *
     * @param originalPosition original position
     * @param newPosition new position
     */
    void reorderItems(int originalPosition, int newPosition);

}
