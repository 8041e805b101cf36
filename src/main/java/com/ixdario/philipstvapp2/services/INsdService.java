/*
 * Controls device discovery: setting it up, reporting whether it is initialized, starting and
 * stopping discovery, and tearing down.
 */
package com.ixdario.philipstvapp2.services;

public interface INsdService {

    public void tearDown() ;

    public boolean initializeNsd();
    public boolean isInitialized();

    public void startDiscovery() ;

    public void stopDiscovery() ;
}
