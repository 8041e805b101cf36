package com.ixdario.upnp;

/**
 * Element type of the native icon list (UPnPControlPoint.getIconList). Nothing reads an icon.
 */
public class UPnPIcon {
}
