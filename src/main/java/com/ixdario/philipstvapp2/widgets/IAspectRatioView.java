package com.ixdario.philipstvapp2.widgets;

/**
 * Marks the root view of a channel grid cell (R.layout.channel_item); the grid adapter takes the
 * inflated cell as one (channels/GridViewAdapter).
 */
public interface IAspectRatioView {
}
