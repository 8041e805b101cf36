package com.ixdario.philipstvapp2.Presenter.Utils.Callbacks;

/**
 * Reports the outcome of one backend call; callers in these helpers often pass null as the
 * message.
 */
public interface ResultCallback {

    /**
     * Method should be called when interaction with backend is successful
     *
     * @param message
     */
    void onSuccess(String message);

    /**
     * Method should be called when there is an error in backend interaction
     *
     * @param error The error code
     */
    void onError(String error);
}
