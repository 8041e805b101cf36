package com.ixdario.philipstvapp2.notificationbar;

/**
 * A fixed text of a given type; it holds nothing to release when the bar drops it.
 */
public class SimpleNotifyMessage implements INotifyMessage {

    private final String mMessage;
    private final Type mType;

    public SimpleNotifyMessage(String message, Type type) {
        mMessage = message;
        mType = type;
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public void onNotifyMessageRemoved() {
    }
}
