package com.ixdario.philipstvapp2.Presenter.Utils.Callbacks;

import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;

/**
 * Receives the results of scanning the network for devices, including errors and the end of the
 * scan.
 */
public interface SearchResultCallback {

    /**
     * @param scanResult Scan results when scanning devices from network is successful
     */
    public void success(PTADeviceModel scanResult);

    /**
     * Method should be called when scanning devices from network is error
     *
     * @param errorCode The error code
     * @param message   Error messages
     */
    public void error(int errorCode, String message);

    public void finish();
}
