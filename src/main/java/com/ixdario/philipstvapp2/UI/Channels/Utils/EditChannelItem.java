/*
 * Pairs a ChannelItem with a mutable selected flag, both unset until their setters run, so an
 * editing list can track which channels are picked.
 */
package com.ixdario.philipstvapp2.UI.Channels.Utils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;

public class EditChannelItem {
    private ChannelItem channelItem;
    private boolean selected;

    public ChannelItem getChannelItem() {
        return channelItem;
    }

    public void setChannelItem(ChannelItem channelItem) {
        this.channelItem = channelItem;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
