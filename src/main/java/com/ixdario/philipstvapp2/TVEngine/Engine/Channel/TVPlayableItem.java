/*
 * Contract for items that carry a unique id, a settable playable URL, a logo URL and version, and
 * a name.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Channel;

public interface TVPlayableItem {

    public String getUniqueId();

    public String getPlayableURL();

    public void setPlayableURL(String chUrl);

    public String getLogoURL();

    public String getLogoVersion();

    public String getName();

    public boolean isTadableChannel();
}
