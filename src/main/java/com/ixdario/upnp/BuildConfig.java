package com.ixdario.upnp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
    public final static String LIBRARY_PACKAGE_NAME = "com.ixdario.upnp";
    public final static String BUILD_TYPE = "debug";
}
