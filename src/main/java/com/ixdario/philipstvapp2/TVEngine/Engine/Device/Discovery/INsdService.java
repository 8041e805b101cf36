/*
 * Controls network service discovery through initialization, teardown, starting and stopping
 * discovery, and an initialization check.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery;

public interface INsdService {

    boolean initializeNsd();

    void tearDown();

    void startDiscovery();

    void stopDiscovery();

    boolean isInitialized();

}
