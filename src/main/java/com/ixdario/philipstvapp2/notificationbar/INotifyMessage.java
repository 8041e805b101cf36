package com.ixdario.philipstvapp2.notificationbar;

/**
 * A message of the event bar (widgets.EventNotification). The bar keeps at most one message per
 * type and shows the newest.
 */
public interface INotifyMessage {

    enum Type {
        SINGON_FAILED,
        CHANNEL_FAV_DEVICE_NOT_PAIRED,
        CHANNEL_FAV_MARK_FAILED,
        TV_NETWORK_CHANGED,
        TV_STANDBY,
        AMBILIGHT_HUE_ERROR
    }

    Type getType();

    String getMessage();

    /**
     * Called when the bar drops the message (closed, replaced by one of its type, or cleared).
     */
    void onNotifyMessageRemoved();
}
