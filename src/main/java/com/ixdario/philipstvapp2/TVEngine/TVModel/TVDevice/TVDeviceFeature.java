/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice;

public class TVDeviceFeature {
}
