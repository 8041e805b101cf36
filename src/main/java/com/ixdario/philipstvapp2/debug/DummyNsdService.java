/*
 * Implements INsdService without doing any discovery: the initialize and status methods always
 * return true, and start, stop and tearDown do nothing.
 */
package com.ixdario.philipstvapp2.debug;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.INsdService;

public class DummyNsdService implements INsdService {

    @Override
    public boolean initializeNsd() {
        return true;
    }

    @Override
    public void tearDown() {

    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public void startDiscovery() {

    }

    @Override
    public void stopDiscovery() {

    }
}
