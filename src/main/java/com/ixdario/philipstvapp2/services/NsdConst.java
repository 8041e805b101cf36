/*
 * Holds the DNS-SD service type strings and JSON port numbers shared by the service discovery and
 * connection code.
 */
package com.ixdario.philipstvapp2.services;

/**
 * NSD constants
 */
public final class NsdConst  {

    public static final String SERVICE_TYPE_PHILIPS = "_philipstv_rpc._tcp.local.";
    public static final String SERVICE_TYPE_ANYMOTE = "_anymote._tcp.local.";
    public static final String HTTPS_SERVICE_TYPE_PHILIPS = "_philipstv_s_rpc._tcp.local.";
    public static final int DEFAULT_JSON_PORT = 1925;
    public static final int HTTPS_JSON_PORT = 1926;
}
