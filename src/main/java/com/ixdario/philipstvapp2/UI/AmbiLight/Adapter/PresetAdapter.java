/*
 * Declares a class with no fields or methods.
 */
package com.ixdario.philipstvapp2.UI.AmbiLight.Adapter;

public class PresetAdapter {
}
