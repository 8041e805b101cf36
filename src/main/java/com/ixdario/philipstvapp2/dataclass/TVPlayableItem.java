package com.ixdario.philipstvapp2.dataclass;

/**
 * The class represents the playable item. A playable item can be a TV channel
 * or a stored recording. The methods here represent the basic properties.
 */
public interface TVPlayableItem {

    /**
     * This method shall return the unique ccId or recordingId
     * 
     * @return unique id
     */
    String getUniqueId();

    /**
     * The channel name or the recording name
     * 
     * @return name
     */

    String getName();

    /**
     * URL of the Logo
     * 
     * @return the URL of logo
     */
    String getLogoURL();

    /**
     * The version of Logo
     * 
     * @return Logo version
     */
    String getLogoVersion();

    /**
     * the playable url, which can either be Channel Play URL or the playback
     * URL of recording file
     * 
     * @return Channel Play/playback URL
     */
    String getPlayableURL();

    /**
     * Set the play URL for the channel
     * 
     * @param url playable URL
     */
    void setPlayableURL(String url);

    /**
     * This method is used to find if the channel is Tadable
     * 
     * @return True if the channel is tadable
     */
    boolean isTadableChannel();

}
