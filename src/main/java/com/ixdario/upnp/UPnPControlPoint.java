package com.ixdario.upnp;

import com.ixdario.upnp.log.Alog;

/*
 * This class contains the JNI interface of the UPnP control point.
 * All methods are blocking; results are returned upon completion of the native call.
 */
public class UPnPControlPoint implements IUPnPControlPointEvents, IUPnPControlPointRUIPM
{
    // The listener
    private IUPnPControlPointEvents eventlistener;
    
    /**
     * Gate for most wrappers: while it is false they return -1, null or false without calling
     * native code. A few methods skip this gate and call native code in any state: the port and
     * local DMS queries, browse, search, the playlist file methods, the last playback position,
     * uriToFilename, initialization, reference clearing and the DLNA log settings.
     */
    private boolean started = false;
    
    private static final String TAG = UPnPControlPoint.class.getSimpleName();
    
    /**
     * Starts the CP module. The CP is initialized with {@code config}; multiple config values are delimited by the | char.
     * 
     * @param config The config values in the String form.
     * 
     * @return true if the module was started, false otherwise.
     * 
     * @see #initializeCP
     */
    public boolean startCP (String config)
    {
    	// Calling again after a successful start does nothing and returns true. After a failed
    	// start, started stays false, so the next call tries the native start again.
    	if(!started)
    	{
	    	Alog.i(TAG, "startCP: Invoked.");
	    	
	    	// started mirrors the native result, so every gated wrapper stays inert until StartCP
	    	// reports success.
	    	started = this.StartCP (config);
	    	
	    	Alog.i(TAG, "startCP: Status: " + started);
    	}
    	else
    	{
    		Alog.i(TAG, "startCP: Already started.");
    	}
    	
    	return started;
    }
    
    /**
     * Determines whether the module has been started.
     * 
     * @return true if the module is started, false otherwise.
     */
    public boolean isStarted ()
    {
    	return started;
    }
    
    /**
     * Stops the module, if it has been started previously, otherwise does nothing.
     */
    public void stopCP ()
    {
    	if(started)
    	{
    		Alog.i(TAG, "stopCP: Invoked.");
    		
    		// StopCP reports nothing, so started is cleared after it no matter what the native
    		// stop did.
    		this.StopCP();
    		
    		started = false;
    		
    		Alog.i(TAG, "stopCP: Status: " + started);
    	}
    	else
    	{
    		Alog.i(TAG, "stopCP: Already Stopped.");
    	}
    }

    /*
     * Gets the Port being used.
     */
    public int getPort ()
    {
    	// No started check; the native port is returned in any state.
    	return this.GetPort();
    }
    
    /**
     * Determines if the {@code udn} corresponds to a local dms.
     * 
     * @param udn The udn of the device.
     * @return 0 if the {@code udn} is of a local dms, -1 otherwise.
     */
    public int isLocalDMS (String udn)
    {
    	// No started check; the native result is returned even before startCP.
    	return this.IsLocalDMS(udn);
    }
    
    /*
     * Send the Play command to the specified device.
     * deviceUDN String that specifies the device to which the command should be sent.
     * Returns 0 on success or HTTP error code, -1 if the CP is not started.
     */
    public int play (String deviceUDN)
    {
    	// The -1 returned when the CP is not started is the same value as a native -1, so callers
    	// cannot tell the two apart by the status alone.
    	int status = -1;
    	
    	if(started)
    	{
	    	Alog.i(TAG, "play: Invoked DMR UDN: " + deviceUDN);
	    	
	    	status = this.Play(deviceUDN);
	    	
	    	Alog.i(TAG, "play: Status: " + status);
    	}
    	else
    	{
    		Alog.i(TAG, "play: CP not started.");
    	}
    	
    	return status;
    }
    
    /**
     * Send the Stop command to the specified device.
     * 
     * @param deviceUDN The device UDN.
     * @return 0 on success or HTTP error code, -1 if the CP is not started.
     */
    public int stop (String deviceUDN)
    {
    	int status = -1;
    	
    	if(started)
    	{
	    	Alog.i(TAG, "stop: Invoked DMR UDN: " + deviceUDN);
	    	
	    	status = this.Stop(deviceUDN);
	    	
	    	Alog.i(TAG, "stop: Status: " + status);
    	}
    	else
    	{
    		Alog.i(TAG, "stop: CP not started.");
    	}
    	
    	return status;
    }
    
    /*
     * Send the Pause command to the specified device.
     * deviceUDN String that specifies the device to which the command should be sent.
     * Returns 0 on success or HTTP error code, -1 if the CP is not started.
     */
    public int pause (String deviceUDN)
    {
    	int status = -1;
    	
    	if(started)
    	{
	    	Alog.i(TAG, "pause: Invoked DMR UDN: " + deviceUDN);
	    	
	    	status = this.Pause(deviceUDN);
	    	
	    	Alog.i(TAG, "pause: Status: " + status);
    	}
    	else
    	{
    		Alog.i(TAG, "pause: CP not started.");
    	}
    	
    	return status;
    }
    
    /*
     * Send the Next command to the specified device.
     * deviceUDN String that specifies the device to which the command should be sent.
     * Returns 0 on success or HTTP error code, -1 if the CP is not started.
     */
    public int next (String deviceUDN)
    {
    	int status = -1;
    	
    	if(started)
    	{
	    	Alog.i(TAG, "next: Invoked DMR UDN: " + deviceUDN);
	    	
	    	status = this.Next(deviceUDN);
	    	
	    	Alog.i(TAG, "next: Status: " + status);
    	}
    	else
    	{
    		Alog.i(TAG, "next: CP not started.");
    	}
    	
    	return status;
    }
    
    /*
     * Send the Previous command to the specified device.
     * deviceUDN String that specifies the device to which the command should be sent.
     * Returns 0 on success or HTTP error code, -1 if the CP is not started.
     */
    public int previous (String deviceUDN)
    {
    	int status = -1;
    	
    	if(started)
    	{
	    	Alog.i(TAG, "previous: Invoked DMR UDN: " + deviceUDN);
	    	
	    	status = this.Previous(deviceUDN);
	    	
	    	Alog.i(TAG, "previous: Status: " + status);
    	}
    	else
    	{
    		Alog.i(TAG, "previous: CP not started.");
    	}
    	
    	return status;
    }
    
    /*
     * Send the Seek command to the specified device.
     * deviceUDN String that specifies the device to which the command should be sent.
     * time int that specifies the time to seek to
     * Returns 0 on success or HTTP error code, -1 if the CP is not started.
     */
    public int seekByTime (String deviceUDN, int time)
    {
    	int status = -1;
    	
    	if(started)
    	{
	    	Alog.i(TAG, "seekByTime: Invoked DMR UDN: " + deviceUDN + " time: " + time);
	    	
	    	// The target is sent with the REL_TIME unit type, and time is passed to the native
	    	// seek unconverted.
	    	status = this.Seek(deviceUDN, "REL_TIME", time);
	    	
	    	Alog.i(TAG, "seekByTime: Status: " + status);
    	}
    	else
    	{
    		Alog.i(TAG, "seekByTime: CP not started.");
    	}
    	
    	return status;
    }
    
    /*
     * Get Playlist Info for the specified device
     * deviceUDN String that specifies the device from which the command should be
     * sent.
     * Returns a playlist or null on fault.
     */
    public UPnPPlaylist getPlaylistInfo(String deviceUDN) {
    	
    	if(started) {
    		// The playlist type is always "Streaming".
    		return this.GetPlaylistInfo(deviceUDN, "Streaming");
    	}
    	else {
    		return null;
    	}
    	
    }
 
    /*
     * Get additional information about the specified renderer.
     * rendererUDN String that specifies the renderer to get information from.
     * item UPnPAVObject that will be filled in with an item.
     * Returns 0 on success, -1 on failure.
     */
    public int getRendererItemInfo(String rendererUDN, UPnPAVObject item) {
    	int ret = -1;
    	
    	if(started) {
	    	Alog.i(TAG, "getRendererItemInfo: Invoked DMR UDN: " + rendererUDN);
	    	
	    	ret = this.GetRendererItemInfo(rendererUDN, item);
	    	
	    	Alog.i(TAG, "getRendererItemInfo: Status: " + ret);
    	}
    	else {
    		Alog.i(TAG, "getRendererItemInfo: CP not started.");
    	}
    	
    	return ret;
    }
    
    
    /*
     * Set a static playlist.
     * deviceUDN String that specifies the device to set the playlist on.
     * playlistScenes Array that specifies the playlist.
     * playlistXml String that specifies the xml to be sent with the playlist.
     * blockName String that specifies the block name.
     * Returns 0 on success or HTTP error code, -1 if the CP is not started.
     */
    public int setStaticPlaylist(String deviceUDN, UPnPAVObject[] playlistScenes, String playlistXml, String blockName) 
    {
    	int status = -1;
    	
    	if(started)
    	{
	    	Alog.i(TAG, "setStaticPlaylist: Invoked DMR UDN: " + deviceUDN);
	    	
	    	status = this.SetStaticPlaylist(deviceUDN, playlistScenes, playlistXml, blockName);
	    	
	    	Alog.i(TAG, "setStaticPlaylist: Status: " + status);
    	}
    	else
    	{
    		Alog.i(TAG, "setStaticPlaylist: CP not started.");
    	}
    	
    	return status;
    }
    
    
    /*
     * Set a streaming playlist.
     * deviceUDN String that specifies the device to set the playlist on.
     * playlistScenes Array that specifies the playlist.
     * StartingIndex int specifying the starting point in the playlist.
     * Variety int specifying the variety of the playlist.
     * blockName String that specifies the block name.
     * Returns 0 on success or HTTP error code, -1 if the CP is not started.
     */
    public int setStreamingPlaylist(String deviceUDN, UPnPAVObject[] playlistScenes, int StartingIndex, int Variety, String blockName) 
    {
    	int status = -1;
    	
    	if(started)
    	{
	    	Alog.i(TAG, "setStreamingPlaylist: Invoked DMR UDN: " + deviceUDN);
	    	
	    	status = this.SetStreamingPlaylist(deviceUDN, playlistScenes, StartingIndex, Variety, blockName);
	    	
	    	Alog.i(TAG, "setStreamingPlaylist: Status: " + status);
    	}
    	else
    	{
    		Alog.i(TAG, "setStreamingPlaylist: CP not started.");
    	}
    	
    	return status;
    }
    
    /*
     * Set the volume on the specified device.
     * deviceUDN String that specifies the device to set the volume on.
     * volume int that specifies the volume to set.
     * convertFromPTA if true, volume is in the 0-60 range and is mapped to the 0-100 range of the TV.
     * Returns 0 on success or HTTP error code, -1 if the CP is not started.
     */
    public int setVolume(String deviceUDN, int volume,boolean  convertFromPTA)
    {
    	int status = -1;
    	
    	if(started)
    	{
    		if (convertFromPTA) {
    			Alog.i(TAG, "setVolume: Invoked DMR UDN: " + deviceUDN);
    			Alog.i(TAG, "before volumeFromPTAConvertToTV,setVolume: Volume: " + volume);
    			// Out-of-range input is clamped rather than rejected: 75 is sent as 60 (TV 100)
    			// and -5 as 0. The clamp keeps the table index within 0-60; without it the lookup
    			// would throw ArrayIndexOutOfBoundsException. This log prints the limit, not the
    			// requested value.
    			if(maxVolumeFromPTA < volume){
    				Alog.i(TAG, "exceed maxVolumeFromPTA => error,setVolume: Volume:" + maxVolumeFromPTA);
    				volume = maxVolumeFromPTA;
    			}else if(volume < minVolumeFromPTA){	
    				volume = minVolumeFromPTA;
    				Alog.i(TAG, "less minVolumeFromPTA => error,setVolume: Volume:" + volume);
    			}
    			// The renderer receives the mapped 0-100 value, never the 0-60 input itself.
    			status = this.SetVolume(deviceUDN, volumeFromPTAConvertToTV[volume]);
    			Alog.i(TAG, "setVolume: Status: " + status);
    			Alog.i(TAG, "after volumeFromPTAConvertToTV,setVolume: Volume: " + volumeFromPTAConvertToTV[volume]);
			}
    		else {
    			Alog.i(TAG, "setVolume: Invoked DMR UDN: " + deviceUDN + " Volume: " + volume);
    			status = this.SetVolume(deviceUDN, volume);
    			Alog.i(TAG, "setVolume: Status: " + status);
    		}
    	}
    	else
    	{
    		Alog.i(TAG, "setVolume: CP not started.");
    	}
    	
    	return status;
    }
    /*
     * Get the volume of the specified device.
     * deviceUDN String that specifies the device to get the volume from.
     * convertToPTA if true, the 0-100 volume of the TV is mapped to the 0-60 range.
     * Returns the volume of the device or -1 on fault.
     */
    public int getVolume(String deviceUDN,boolean  convertToPTA)
    {
    	int volume = -1;
    	
    	if(started)
    	{
    		// With the conversion, the result is either a 0-60 volume or -1; without it, the raw
    		// native value is returned.
    		if (convertToPTA) {
    			Alog.i(TAG, "getVolume: Invoked DMR UDN: " + deviceUDN);
    			// A native -1 passes through the clamp below unchanged and matches no table entry,
    			// so the method then returns -1.
    			int nowVolume = this.GetVolume(deviceUDN);
    			Alog.i(TAG, "before volumeFromTVConvertToPTA,getVolume: Volume: " + nowVolume);
    			
    			// The renderer value is clamped into 0-100 before the lookup, so 120 becomes 100
    			// and maps to 60.
    			if(maxVolumeFromTV < nowVolume){
    				Alog.i(TAG, "exceed maxVolumeFromTV => error,getVolume: Volume:" + maxVolumeFromTV);
    				nowVolume = maxVolumeFromTV;
    			}else if(nowVolume < minVolumeFromTV){
    				// -1 is the error value of the renderer and is kept as it is
    				if (nowVolume != -1) {
    					Alog.i(TAG, "less minVolumeFromTV => error,getVolume: Volume:" + minVolumeFromTV);
    					nowVolume = minVolumeFromTV;
    				}
    			}
    			
    			// Holds the last index that did not match; after the loop this value is what tells
    			// a miss apart from a hit.
    			int lastTimei = 0;
    			
    			// Reverse lookup by linear search: the index of the first entry of either table equal
    			// to the TV value is the 0-60 volume. For example, TV 50 gives 30, TV 51 gives 31 and
    			// TV 2, which setVolume sends for 1, gives 1.
    			for(int i=0;i< volumeFromTVConvertToPTA.length;i++){
    				if(volumeFromTVConvertToPTA[i] == nowVolume || volumeFromPTAConvertToTV[i] == nowVolume){
    					nowVolume = i;
    					break;
    				}
    				lastTimei =i;
    			}

    			// the whole table was searched without a match
    			if (volumeFromTVConvertToPTA.length-1 <= lastTimei) {
    				Alog.i(TAG, "volumeFromTVConvertToPTA => Convert error,getVolume: Volume:" + nowVolume);
				}
				else{
					volume = nowVolume;
				}
    			
    			Alog.i(TAG, "after volumeFromTVConvertToPTA,getVolume: Volume: " + volume);
			}
    		else {
    			Alog.i(TAG, "getVolume: Invoked DMR UDN: " + deviceUDN);
    			
    			volume = this.GetVolume(deviceUDN);
    	    	
    	    	Alog.i(TAG, "getVolume: Volume: " + volume);
    		}

    	}
    	else
    	{
    		Alog.i(TAG, "getVolume: CP not started.");
    	}
    	
    	return volume;
    }
    
    /**
     * Get the mute state of the specified device.
     * deviceUDN String that specifies the device to get the mute state from.
     */
    public boolean getMute(String deviceUDN)
    {
    	// A stopped CP reports false, which looks the same as "not muted".
    	boolean mute = false;
    	
    	if(started)
    	{
	    	mute = this.GetMute(deviceUDN);
    	}
    	
    	return mute;
    }
    
    /**
     * Set the mute on the specified device.
     * deviceUDN String that specifies the device to set the mute on.
     * Mute bool that specifies the mute value to set.
     * Returns 0 on success or HTTP error code, -1 if the CP is not started.
     */
    public int setMute(String deviceUDN, boolean Mute)
    {
    	int status = -1;
    	
    	if(started)
    	{
	    	Alog.i(TAG, "setMute: Invoked DMR UDN: " + deviceUDN + " Mute: " + Mute);
	    	
	    	status = this.SetMute(deviceUDN, Mute);
	    	
	    	Alog.i(TAG, "setMute: Status: " + status);
    	}
    	else
    	{
    		Alog.i(TAG, "setMute: CP not started.");
    	}
    	
    	return status;
    }
    
    /**
     * Get the feature list for the specified renderer.
     * deviceUDN String that specifies the renderer to get the feature list from.
     * Returns an array of UPnPFeatures or null on fault.
     */
    public UPnPFeature[] getFeatureList(String deviceUDN)
    {
    	UPnPFeature[] featurelist = null;
    	
    	if(started)
    	{
	    	featurelist = this.GetFeatureList(deviceUDN);
    	}
    	
    	return featurelist;
    }
    
    
    /*
     * Get the renderer list.
     * Returns an array of UPnPDeviceInfo or null on fault.
     */
    public UPnPDeviceInfo[] getRendererList()
    {
    	UPnPDeviceInfo[] rendererList = null;
    	
    	if(started)
    	{
    		rendererList = this.GetRendererList();
    	}
    	
    	return rendererList;
    }
    
    /*
     * Get the renderer list with protocol information.
     * Returns an array of UPnPDeviceInfo or null on fault.
     */
    public UPnPDeviceInfo[] getRendererListWithProtocolInfo()
    {
    	UPnPDeviceInfo[] rendererList = null;
    	
    	if(started)
    	{
    		rendererList = this.GetRendererListWithProtocolInfo();
    	}
    	
    	return rendererList;
    }

    /*
     * Send the set url command to the specified device.
     * deviceUDN String that specifies the device to send the url to.
     * UPnPAVObject audioItem that specifies what to play on the renderer.
     * Returns 0 on success or HTTP error code, -1 if the CP is not started.
     */
    public int setUrl(String deviceUDN, UPnPAVObject audioItem)
    {
    	int status = -1;
    	
    	if(started)
    	{
	    	// audioItem must be non-null: its title and object type are read for the log before
	    	// the native call.
	    	Alog.i(TAG, "setUrl: Invoked DMR UDN: " + deviceUDN + " Title: " + audioItem.getTitle() + " ObjectType: " + audioItem.getObjectType());
	    	
	    	status = this.SetUrl(deviceUDN, audioItem);
	    	
	    	Alog.i(TAG, "setUrl: Status: " + status);
    	}
    	else
    	{
    		Alog.i(TAG, "setUrl: CP not started.");
    	}
    	
    	return status;
    }

    /**
     * Get the DMS list.
     * Returns an array of UPnPDeviceInfo structures or null on fault.
     */
    public UPnPDeviceInfo[] getMediaServerList()
    {
    	UPnPDeviceInfo[] mediaServerList = null;
    	
    	if(started)
    	{
    		mediaServerList = this.GetMediaServerList();
    	}
    	
    	return mediaServerList;
    }

    /**
     * Get the protocol information for the specified renderer, retrying up to maxRetryTimes times.
     * deviceUDN String that specifies the device to get the protocol info from.
     * returns String with protocol information or null on fault.
     */
    public String getProtocolInfo(String deviceUDN)
    {
    	if(started)
    	{
	    	String protocolInfo = this.GetProtocolInfo(deviceUDN);
	    	Alog.w(TAG, "1 time GetProtocalInfo => " + (protocolInfo == null ? "null" : String.valueOf(protocolInfo.length())));
	    	// An empty result counts as failure and triggers the retries below; any non-empty
	    	// string is returned at once.
	    	if(protocolInfo != null && protocolInfo.length() != 0){
	    		Alog.w(TAG, "1 time GetProtocalInfo success");
	    		return protocolInfo;
	    	}
	    	
			int times = 0;
			// Attempts are counted from 2 because the first call was made above, so maxRetryTimes
			// (4) limits the total to four native calls. After a break, times holds the number of
			// the attempt that succeeded. When every attempt fails, the loop leaves times at 5,
			// and that value is never logged.
			for( times = 2; times <= maxRetryTimes; times++)
			{
				protocolInfo = this.GetProtocolInfo(deviceUDN);
				// Both null and an empty string count as a failed attempt. The next attempt
				// follows at once, with no delay.
				if(protocolInfo == null || protocolInfo.length() == 0)
				{
					
				}
				else 
				{
					break;
				}

			}
			
			if(protocolInfo == null || protocolInfo.length() == 0){
				Alog.w(TAG, "GetProtocolInfo failed");
			}
			else 
			{
				Alog.w(TAG, times + " time GetProtocolInfo success");
			}

	    	// When every attempt fails, whatever the last call returned is handed back, either
	    	// null or an empty string.
	    	return protocolInfo;
    	}
    	else
    	{
    		Alog.w(TAG+"--Tobin","getProtocolInfo: Not Start");
    	}
    	
    	return null;
    }
    
    /**
     * Get the transport state for the specified device.
     * deviceUDN String that specifies the device to get the transport state from.
     * Returns int: 1 if it is in the STOPPED state.
     * 2 if it is in the PLAYING state.
     * 3 if it is in the PAUSED_PLAYBACK state.
     * or -1 on fault.
     */
    public int getTransportState(String deviceUDN) {

    	int transportState = -1;
    	
    	if(started) 
    	{
    		Alog.i(TAG, "getTransportState: Invoked DMR UDN: " + deviceUDN);
    		
    		transportState = this.GetTransportState(deviceUDN);
	    	Alog.i(TAG, "getTransportState: TransportState: " + transportState);
    	}
    	else
    	{
    		Alog.i(TAG, "getTransportState: CP not started.");
    	}
    	
		return transportState;
    }

    /*
     * Search all devices.
     * Returns the search status, false if the CP is not started.
     */
    public boolean searchAllDevices() {

    	boolean status = false;
    	
    	if(started)
    	{
	    	Alog.i(TAG, "searchAllDevices: Invoked.");
	    	
	    	status = this.SearchAllDevices();
	    	
	    	Alog.i(TAG, "searchAllDevices: Status: " + status);
    	}
    	else
    	{
    		Alog.i(TAG, "searchAllDevices: CP not started.");
    	}
    	
		return status;
    }
    
    /*
     * Prepare to remove all devices.
     * Returns 0 for success, -1 if the CP is not started.
     */
    public int prepareToRemoveAndScan() {

    	int status = -1;
    	
    	if(started)
    	{
	    	Alog.i(TAG, "prepareToRemoveAndScan: Invoked.");
	    	
	    	status = PrepareToRemoveAndScan();
	    	
	    	Alog.i(TAG, "prepareToRemoveAndScan: Status: " + status);
    	}
    	else
    	{
    		Alog.i(TAG, "prepareToRemoveAndScan: CP not started.");
    	}
    	
		return status;
    }
    
    /*
     * Removes All Devices And Rescan.
     * Returns 0 for success, -1 if the CP is not started.
     */
    public int removeAllDevicesAndRescan(int byeBye) {

    	int status = -1;
    	
    	if(started)
    	{
	    	Alog.i(TAG, "removeAllDevicesAndRescan: Invoked.");
	    	
	    	// byeBye is passed to the native call unchanged.
	    	status = RemoveAllDevicesAndRescan(byeBye);
	    	
	    	Alog.i(TAG, "removeAllDevicesAndRescan: Status: " + status);
    	}
    	else
    	{
    		Alog.i(TAG, "removeAllDevicesAndRescan: CP not started.");
    	}
    	
		return status;
	}
    
    /*
     * Sends a UPnP search for the device with the specified UDN.
     * deviceUDN String that specifies the UDN to search for.
     * Returns 0 if successful non zero on failure.
     */
    public int searchDevice(String deviceUDN) {

    	int status = -1;
    	
    	if(started)
    	{
	    	Alog.i(TAG, "searchDevice: Invoked for UDN: " + deviceUDN);
	    	
	    	status = this.SearchDevice(deviceUDN);
	    	
	    	Alog.i(TAG, "searchDevice: Status: " + status);
    	}
    	else
    	{
    		Alog.i(TAG, "searchDevice: CP not started.");
    	}

		return status;
    }
    
    /*
     * Checks whether events from the specified device are subscribed.
     * deviceUDN String that specifies the UDN of the device.
     * Returns true if subscribed, false otherwise.
     */
    public boolean isSubscribed(String deviceUDN) {
    	boolean isSubscribed = false;
    	
    	if(started)
    	{
    		isSubscribed = IsSubscribed(deviceUDN);
    	}
    	
    	return isSubscribed;
    }
    
    /*
     * Subscribes for events from the specified device.
     * deviceUDN String that specifies the UDN to subscribe for events.
     */
    public void subscribe(String deviceUDN) {

    	if(started)
    	{
    		Alog.i(TAG, "subscribe: Invoked for UDN: " + deviceUDN);
	    	Subscribe(deviceUDN);
	    	Alog.i(TAG, "subscribe: Done for UDN: " + deviceUDN);
    	}
    }
    
    /*
     * UnSubscribes for events from the specified device.
     * deviceUDN String that specifies the UDN to UnSubscribe for events.
     */
    public void unSubscribe(String deviceUDN) {

    	if(started)
    	{
    		Alog.i(TAG, "unSubscribe: Invoked for UDN: " + deviceUDN);
	    	UnSubscribe(deviceUDN);
	    	Alog.i(TAG, "unSubscribe: Done for UDN: " + deviceUDN);
    	}
    }
    
    /*
     * Gets media information about the device's current media if any.
     */
    public String[] getMediaInfo(String deviceUDN) {
    	String[] mediaInfo = null;
    	
    	if(started) {
    		mediaInfo = GetMediaInfo(deviceUDN);
    	}
    	
    	return mediaInfo;
    }
    
    /*
     * Gets an AV object from obectId
     * Returns UPnPAVObject base on the avMediaObjectID.
     */
    public UPnPAVObject getAVObject(String avMediaObjectID) {
        UPnPAVObject obj = null;
        
        if(started) {
        	obj = GetAVObject(avMediaObjectID);
        }
        
        return obj;
    }
    
    /*
     * Gets position information about the device's current media if any.
     */
    public String[] getPositionInfo(String deviceUDN) {
    	String[] positionInfo = null;
    	
    	if(started) {
    		positionInfo = GetPositionInfo(deviceUDN);
    	}
    	
    	return positionInfo;
    }
    
    /*
     * Gets the list of the services supported by the CP.
     * Returns UPnPServiceInfo array with the list of all services currently supported by the CP.
     */
    public UPnPServiceInfo[] getServicesList() {
    	UPnPServiceInfo[] servicesInfo = null;
    	
    	if(started) {
    		servicesInfo = GetServicesList();
    	}
    	
    	return servicesInfo;
    }
    
    /*
     * Gets the list of devices with various services
     * Returns UPnPDevicesInfo or null if none were found.
     */
    public UPnPDeviceInfo[] getDeviceList() {
    	UPnPDeviceInfo[] deviceList = null;
    	
    	if(started) {
    		deviceList = GetDeviceList();
    	}
    	
    	return deviceList;
    }
    
    /**
     * Gets the devices icons list if any.
     * 
     * @return An array of icons or null if no icons are available or none were found.
     */
    public UPnPIcon[] getIconList(String udn)
    {
    	UPnPIcon[] icons = null;
    	
    	if(started)
    	{
    		icons = GetIconList(udn);
    	}
    	
    	return icons;
    }
    
    /**
     * Gets the transport info.
     */
    public String[] getTransportInfo(String serverUdn, int instanceId)
    {
    	String[] transportInfo = null;
    	
    	if(started)
    	{
    		transportInfo = GetTransportInfo(serverUdn, instanceId);
    	}
    	
    	return transportInfo;
    }
    
    /**
     * Gets the device capabilities for a objectId
     * 
     * @param DevId The device UDN
     * 
     * @return A string array containing the device capabilities list
     */
    public String[] getDeviceCapabilities(String DevId) {
        String[] devicecapabilities = null;
        
        if (started) {
            devicecapabilities = GetDeviceCapabilities(DevId);
        }
        return devicecapabilities;
    }
    
    
    /**
     * Gets the transport settings.
     */
    public String[] getTransportSettings(String serverUdn, int instanceId)
    {
    	String[] transportSettings = null;
    	
    	if(started)
    	{
    		transportSettings = GetTransportSettings(serverUdn, instanceId);
    	}
    	
    	return transportSettings;
    }
    
    /*
     * Browses a device for a specific ObjectID, retrying up to maxRetryTimes times.
     * udn String that specifies the device to look for.
     * objID String that specifies the Object ID to look under.
     * requestedCount int that specifies the number of records that should be returned.
     * Returns UPnPItem[] of objects you passed in or null on fault.
     */
    public UPnPAVObject[] browse(String udn, String objId,int BrowseFlag,String Filter, int startIndex, int requestedCount, String sortCriteria)
    {

    	// No started check is made here; the native browse runs in any state.
    	Alog.i(TAG, "browse()==> UDN: " + udn);
    	Alog.i(TAG, "        ==> objectID: " + objId);
    	Alog.i(TAG, "        ==> filter: " + Filter + " ,startingIndex: " + startIndex + " requestedCount: " + requestedCount + " ,sortCriteria: " + sortCriteria);
    	Alog.w(TAG, "        ==> flag: " + BrowseFlag);
    	
    	UPnPAVObject list[] = null;
    	
    	try
    	{
	    	list = Browse(udn, objId, BrowseFlag, Filter, startIndex, requestedCount, sortCriteria);
			// Only null triggers a retry, and an empty array is returned as a valid result. At
			// most maxRetryTimes native calls are made in total, with no delay between them.
			if(list == null)
			{
				for(int times = 2; times <= maxRetryTimes; times++)
				{
					list = Browse(udn, objId, BrowseFlag, Filter, startIndex, requestedCount, sortCriteria);
					if(list == null)
					{
						
					}
					else 
					{
						Alog.w(TAG, times + " time browse success");
						break;
					}
					
				}
			}
		
    	}
    	catch(Exception e)
    	{
    		// Any exception from the native browse is logged and swallowed. Retries run only while
    		// the result is null, so after an exception the method returns null.
    		Alog.e(TAG + "--Tobin", "      browse Exception  ==> " + e.toString());
    	}
    	
    	if(list != null)
    	{
	    	Alog.i(TAG, "browse()==>list size: " + list.length);
	    	// An empty array and an array whose first slot is null are both logged as errors but
	    	// still returned unchanged.
	    	if (list.length == 0) {
				Alog.e(TAG, "        ==> return Empty list");
			}
	    	else if (list[0] == null) {
				Alog.e(TAG, "        ==> return NULL");
			}
			else {
				Alog.i(TAG, "        ==> return First Item is " + list[0]);
			}
    	}
    	else 
    	{
    		Alog.w(TAG, "browse()==>list is NULL");
		}
    	
    	return list;
    }
    
    /*
     * Searches a device for a specific object.
     * udn String that specifies the device to look for.
     * objID String that specifies the Object ID to look under.
     * Returns UPnPItem[] or null on fault.
     */
    public UPnPAVObject[] search(String udn, String objID, String searchCriteria, String requestedFilter, String requestedSortCriteria, int startingIndex, int requestedCount) {
    	
    	Alog.i(TAG, "search: Invoked for UDN: " + udn + " objectID: " + objID + " startingIndex: " + startingIndex + " requestedCount: " + requestedCount + " searchString: " + searchCriteria);
    	
    	// No started check and no retry; the native result, null included, is returned as it is.
    	UPnPAVObject list[] = Search(udn, objID, searchCriteria, requestedFilter, requestedSortCriteria, startingIndex, requestedCount);
    	
    	if(list != null)
    	{
    		Alog.i(TAG, "search: Invoked for UDN: " + udn + " objectID: " + objID + " ReturnCount: " + list.length);
    	}
    	else
    	{
    		Alog.i(TAG, "search: Invoked for UDN: " + udn + " objectID: " + objID + " ReturnCount: 0");
    	}
    	
    	return list;
    }
    
    /*
     * Gets the SearchCapabilities for deviceUDN.
     * deviceUDN String that specifies the device to look for
     * Returns String or null on fail.
     */
    public String getSearchCapabilities(String deviceUDN) {
    	
    	String searchCapabilities = null;
    	
    	if(started) {
    		searchCapabilities = GetSearchCapabilities(deviceUDN);
    	}
    	
		return searchCapabilities;
    }
    
    /*
     * Gets the SortCapabilities for deviceUDN.
     * deviceUDN String that specifies the device to look for
     * Returns String or null on fail.
     */
    public String getSortCapabilities(String deviceUDN) {
    	
    	String sortCapabilities = null;
    	
    	if(started) {
    		sortCapabilities = GetSortCapabilities(deviceUDN);
    	}
    	
		return sortCapabilities;
    }
    
    /*
     * Gets the SystemUpdateID for deviceUDN.
     * deviceUDN String that specifies the device to look for
     * Returns the id or -1 on fail.
     */
    public int getSystemUpdateID(String deviceUDN) {
    	
    	int systemUpdateID = -1;
    	
    	if(started) {
    		systemUpdateID = GetSystemUpdateID(deviceUDN);
    	}
    	
		return systemUpdateID;
    }
    
    /*
     * Adds the UPnP event listener for the device.
     * listener IUPnPControlPointEvents
     */
    public void addUPnPEventListener(IUPnPControlPointEvents listener)
    {
    	// Single slot: a new listener replaces the previous one. Native events that arrive while
    	// the slot is null are dropped.
    	this.eventlistener = listener;
    }
    
    /*
     * Removes the UPnP event listener for the device.
     */
    public void removeUPnPEventListener()
    {
    	this.eventlistener = null;
    }
    
    /**
     * Sends a secret code to the TV.
     * 
     * @param deviceUDN
     *            String that specifies the RendererUDN to get the UPnPService for.
     * @param hotelSecretCode
     *            String that specifies the hotelSecretCode to be validated.
     * @return 0 if successful, non zero for failure.
     */
    public int setHotelSecretCode(String deviceUDN, String hotelSecretCode)
    {
    	// A stopped CP yields -1, which is non-zero and therefore reads as a failed code.
    	int flag = -1;
    	
    	if(started)
    	{
    		flag = SetHotelSecretCode(deviceUDN, hotelSecretCode);
    	}
    	
    	return flag;
    }
    
    /**
     * Retrieves the Remote User Interface Url from the TV.
     * @param deviceUDN Device UDN (UPnP Id).
     * @return The remote user interface url if available; null otherwise.
     */
    public String getRemoteUIUrl(String deviceUDN)
    {
    	String remoteUIUrl = null;
    	
    	if(started)
    	{
    		remoteUIUrl = GetRemoteUIUrl(deviceUDN);
    	}
    	
    	return remoteUIUrl;
    }

    /**
     * Retrieves a list of supported transforms.
     * @param deviceUDN The device UDN (UPnP Id).
     * @return A list containing the supported transforms if available; null otherwise.
     */
    public UPnPTransform[] getSupportedTransformsList(String deviceUDN)
    {
    	UPnPTransform[] supportedTransformsList = null;
    	
    	if(started)
    	{
    		supportedTransformsList = GetSupportedTransformsList(deviceUDN);
    	}
    	
    	return supportedTransformsList;
    }
    
    /**
     * Retrieves a list of all available transforms.
     * @param deviceUDN The device UDN (UPnP Id).
     * @return A list of all available transforms if available; null otherwise.
     */
    public UPnPTransform[] getAllAvailableTransforms(String deviceUDN)
    {
    	UPnPTransform[] allAvailableTransforms = null;
    	
    	if(started)
    	{
    		allAvailableTransforms = GetAllAvailableTransforms(deviceUDN);
    	}
    	
    	return allAvailableTransforms;
    }
    
    /**
     * Retrieves a list of all allowed transforms.
     * @param deviceUDN The device UDN (UPnP Id).
     * @return A list of all allowed transforms; null otherwise.
     */
    public UPnPTransform[] getAllowedTransforms(String deviceUDN)
    {
    	UPnPTransform[] allowedTransforms = null;
    	
    	if(started)
    	{
    		allowedTransforms = GetAllowedTransforms(deviceUDN);
    	}
    	
    	return allowedTransforms;
    }
    
    /**
     * Sets selected transforms on a selected media element.
     * @param deviceUDN The device UDN (UPnP Id).
     * @param requestedTransforms The requested transforms list to be set on the selected media.
     * @return The HTTP status = 0 if successful; a negative value otherwise.
     */
    	public int setZoomPanRotateTransform(String deviceUDN, UPnPTransformSetting[] requestedTransforms)
	{
	int status = -1;
	
	if(started)
	{
	    	Alog.i(TAG, "setZoomPanRotateTransform: Invoked for UDN: " + deviceUDN);
	    	
	    	status = SetZoomPanRotateTransform(deviceUDN, requestedTransforms);
	    	
	    	Alog.i(TAG, "setZoomPanRotateTransform: Status: " + status);
	}
	else
	{
		Alog.i(TAG, "setZoomPanRotateTransform: CP not started.");
	}

	return status;
	}
	
	/**
	 * Retrieves a list of currently set transforms.
	 * @param deviceUDN The device UDN (UPnP id).
	 * @return A list of selected transforms; null otherwise.
	 */
	public UPnPTransformSetting[] getCurrentTransformsList(String deviceUDN)
	{
		UPnPTransformSetting[] currentTransformsList = null;
		
		if(started)
		{
		currentTransformsList = GetCurrentTransformsList(deviceUDN);
		}
		
		return currentTransformsList;
	}

    /**
	 * Notifies user that the device started to be available.
	 * @param remote
	 *            UPnP device data structure.
	 */
    @Override
    public void deviceArriving(UPnPDeviceInfo remote)
    {
    	// Events are forwarded only when a listener is set; otherwise they are dropped without
    	// notice.
    	if(eventlistener != null)
    	{
    		eventlistener.deviceArriving(remote);
    	}
    }
    
    /**
	 * Notifies user that the device stopped to be available.
	 * @param remote
	 *            UPnP device data structure.
	 */
    @Override
    public void deviceLeaving(UPnPDeviceInfo remote)
    {
    	if(eventlistener != null)
    	{
    		eventlistener.deviceLeaving(remote);
    	}
    }

    /**
     * Notifies user of AVT Device state update on a Media Renderer type device.
     * @param avtDeviceEvent
     *            UPnP device event message.
     * see the description of the UPnPEventInfo.java
     */
	@Override
	public void avtDeviceUpdate(UPnPEventInfo avtDeviceEvent)
    {
		Alog.d(TAG, "avtDeviceUpdate()");
    	if(eventlistener != null)
    	{
    		eventlistener.avtDeviceUpdate(avtDeviceEvent);
    		
    	}
    	else 
    	{
			// Only the AVT update logs a dropped event; the other callbacks drop theirs without a
			// log entry.
			Alog.e(TAG, "avtDeviceUpdate()==> eventlistener is NULL");
		}
    }

	/**
     * Notifies user of CDS Device state update on a Media Server type device.
     * @param cdsDeviceEvent
     *            UPnP device event message.
     */
	@Override
	public void cdsDeviceUpdate(UPnPEventInfo cdsDeviceEvent)
    {
    	Alog.d(TAG + "--Tobin", "cdsDeviceUpdate()");
    	if(eventlistener != null)
    	{
    		eventlistener.cdsDeviceUpdate(cdsDeviceEvent);
    	}
    }
	
	 /**
	 * Notifies user that the Media Server type device arrived to the network.
	 * @param remote
	 *            UPnP device data structure.
	 */
    @Override
    public void mediaServerDeviceArriving(UPnPDeviceInfo remote)
    {
        if(eventlistener != null)
    	{
        	// remote is dereferenced for the log only when a listener exists; with no listener the
        	// event is ignored before that point.
        	Alog.d(TAG + "--Tobin", "New DMS: DeviceName: " + remote.getFriendlyName() + " UDN: " + remote.getUdn());
    		eventlistener.mediaServerDeviceArriving(remote);
    	}
    }

    /**
	 * Notifies user that the Media Server type device stopped to be available.
	 * @param remote
	 *            UPnP device data structure.
	 */
	@Override
	public void mediaServerDeviceLeaving(UPnPDeviceInfo remote)
    {
		if(eventlistener != null)
    	{
			// The friendly name and UDN of remote are read for the log before forwarding, so
			// remote must be non-null whenever a listener is set.
			Alog.e(TAG + "--Tobin", "Lost DMS: DeviceName: " + remote.getFriendlyName() + " UDN: " + remote.getUdn());
    		eventlistener.mediaServerDeviceLeaving(remote);
    	}
    }
    /**
     * Notifies user that the Media Renderer type device arrived to the network.
     * @param remote
     *            UPnP device data structure.
     */
	@Override
	public void mediaRendererDeviceArriving(UPnPDeviceInfo remote)
    {
		if(eventlistener != null)
    	{
			Alog.d(TAG + "--Tobin", "New DMR: DeviceName: " + remote.getFriendlyName() + " UDN: " + remote.getUdn());
			eventlistener.mediaRendererDeviceArriving(remote);
    	}
    }

	/**
	 * Notifies user that the Media Renderer type device stopped to be available.
	 * @param remote
	 *            UPnP device data structure.
	 */
	@Override
	public void mediaRendererDeviceLeaving(UPnPDeviceInfo remote)
    {
		if(eventlistener != null)
    	{
			Alog.e(TAG + "--Tobin", "Lost DMR: DeviceName: " + remote.getFriendlyName() + " UDN: " + remote.getUdn());
			eventlistener.mediaRendererDeviceLeaving(remote);
    	}
    }
	
	/**
     * Retrieves an 'Internal use only' URL for rendering the specified resource format.
     * @param deviceUDN The device UDN (UPnP Id).
     * @param presentationId The presentation id.
     * @return The device presentation url if available; null otherwise.
     */
	@Override
	public String getExtendedPresentationURL(String deviceUDN, String presentationId) {
		if (started) {
			// A stopped CP yields null, the same value as an unavailable URL.
			return GetExtendedPresentationURL(deviceUDN, presentationId);
		}
		return null;
	}
	
	/**
	 * Verifies if the device supports extended presentation url.
	*/
	@Override
	public boolean supportsExtendedPresentationURL(String deviceUDN) {
		if (started) {
			// A stopped CP reports false, the same value as an unsupported device.
			return SupportsExtendedPresentationURL(deviceUDN);
		}
		return false;
	}
	
	/**
	 * Notifies user that the device listing is over.
	 */
	@Override
	public void deviceListingOver() {		
		if(eventlistener != null)
    	{
			eventlistener.deviceListingOver();
			// The log line is written only after the listener has been notified, and not at all
			// when there is no listener.
			Alog.i(TAG, "deviceListingOver");
    	}

	}
	
	/**
	 * Converts a uri to a file name.
	 * @param uri
	 *            
	 */
	public String uriToFilename(String uri){
		return UriToFilename(uri );
	}
	
	public int tadPause(String deviceUDN){
		int returnVal = -1;
		if(started){
			Alog.i(TAG, "tadPause: Invoked for UDN: "+deviceUDN);
			returnVal = TADPause(deviceUDN);
			Alog.i(TAG, "tadPause: Status: " +returnVal);
		}
		else{
			Alog.i(TAG, "tadPause: CP not started.");
		}
		return returnVal;
	}
	public int tadTimeSeek(String deviceUDN, String  seekPosition){
		int returnVal = -1;
		if(started){
			Alog.i(TAG, "tadTimeSeek: Invoked for UDN: "+deviceUDN + " SeekPosition: " +seekPosition);
			returnVal = TADTimeSeek(deviceUDN, seekPosition);
			Alog.i(TAG, "tadTimeSeek: Status: " +returnVal);
		}
		else{
			Alog.i(TAG, "tadTimeSeek: CP not started.");
		}
		return returnVal;
	}
	
	public String tadGetPlaybackPosition(String  deviceUDN){
		String returnVal = null;
		if(started){
			// A stopped CP yields null without a native call.
			returnVal =  TADGetPlaybackPosition(deviceUDN);
		}
		return returnVal;
	}
	
	public int checkIfActionExist(String deviceUDN,String  strServiceName, String  strActionName){
		// The -1 for a stopped CP is the same value the native call uses for an error; 1 means the
		// action exists and 0 means it does not.
		int returnVal = -1;
		if(started){
			Alog.i(TAG, "checkIfActionExist: Invoked for UDN: "+deviceUDN + " serviceName: " +strServiceName + " actionName: " +strActionName);
			returnVal =  CheckIfActionExist(deviceUDN, strServiceName, strActionName);
			Alog.i(TAG, "checkIfActionExist: Status: " +returnVal);
		}
		else{
			Alog.i(TAG, "checkIfActionExist: CP not started.");
		}
		return returnVal;
	}
	public UPnPAVObject[] getSavedPlaylist(String fileName){
		UPnPAVObject returnVal[] = null;
		// Gated on a non-null file name instead of on started, so the native call runs even while
		// the CP is stopped.
		if(fileName != null){
			returnVal =  GetSavedPlaylist(fileName);
		}
		return returnVal;
		
	}
	
	 public int savePlaylist(String fileName,UPnPAVObject[] objectFamily){
			int returnVal = -1;
			// Gated on a non-null file name instead of on started; a null name returns -1 without
			// a native call.
			if(fileName != null){
				Alog.i(TAG, "savePlaylist: Invoked for pathName: " +fileName);
				returnVal =  SavePlaylist(fileName, objectFamily);
				Alog.i(TAG, "savePlaylist: Status: " +returnVal);
			}
			else{
				Alog.i(TAG, "savePlaylist: CP not started.");
			}
			return returnVal;
			
		}
	 
	 public int selectTrack(String udn,int trackNumber){
			int returnVal = -1;
			// A stopped CP yields -1 without a native call.
			if(started){
				Alog.i(TAG, "selectTrack: Invoked for UDN: " +udn + " Track: " + trackNumber);
				returnVal =  SelectTrack(udn, trackNumber);
				Alog.i(TAG, "selectTrack: Status: " +returnVal);
			}
			else{
				Alog.i(TAG, "selectTrack: CP not started.");
			}
			return returnVal;
			
		}
	 
	 public int setLastPlaybackPosition(String udn, String currentPreset, String lastPlaybackInfo) {
		 // No started check; the arguments go straight to native code.
		 return SetLastPlaybackPosition(udn, currentPreset, lastPlaybackInfo);
	 }
	 
	 /**
	  * Initializes the CP module.
	  */
	 public void initializeCP() {
		 // No started check; the native initialization runs whenever this is called, and startCP
		 // does not call it.
		 InitializeCP();
	 }
	 
	 /**
	  * Lets the native engine free its data holders.
	  */
	 public void clearReferernce() {
		 try {
			 // Catching UnsatisfiedLinkError keeps a missing native symbol from propagating to the
			 // caller; the error is only logged.
			 ClearReferernce();
		 } catch (UnsatisfiedLinkError e) {
			 Alog.e(TAG, " clearReferernce: " + e.toString());
		 }
	 }
	 
	 /**
	  * Notifies user that the removal of all devices is completed.
	  */
	 @Override
	 public void deviceRemovalCompleted() {
		 if(eventlistener != null)
		 {
			 eventlistener.deviceRemovalCompleted();
			 // The log line is written only when a listener was present to receive the
			 // notification.
			 Alog.i(TAG, "deviceRemovalCompleted");
		 }
	 }
	 
	 public void SetEnableDLNALog(int value) {
		 Alog.e(TAG, " SetEnableDLNALog: Value: " + value);
		 SetDLNALogEnableStatus(value);
	 }
	 
	 public int GetEnableDLNALog() {
		 int value = GetDLNALogEnableStatus();
		 Alog.e(TAG, " GetEnableDLNALog: Value: " + value);
		 return value;
	 }
    
    /**
     * Initializes the CP module.
     */
    private native void InitializeCP();
    
    /*
     * Initializes and starts the UPnP module.
     * charArrayConfig can be a pipe delimited list of values and is passed directly to JNI.
     * Returns true on success.
     * Returns false on failure.
     */
    private native boolean StartCP(String charArrayConfig);
    
    /*
     * Stops the UPnP module.
     * Returns nothing.
     */
    private native void StopCP();
    
    /**
     * Gets the Port being used.
     */
    private native int GetPort();
    
    /*
     * Determines if the given udn corresponds to a local dms.
     * charArrayUDN is the udn of the device.
     * returns 0 if the UDN is of a local dms. -1 if not . 
     */
    private native int IsLocalDMS(String charArrayUDN);
    
    /*
     * Commands the supplied renderer to perform the Play call.
     * charArrayRendererUDN String that specifies the renderer.
     * Returns 0 on success, non-0 on failure.
     */
    private native int Play(String charArrayRendererUDN);
    
    /*
     * Commands the supplied renderer to perform the Stop call.
     * charArrayRendererUDN String that specifies the renderer.
     * Returns 0 on success, non-0 on failure.
     */
    private native int Stop(String charArrayRendererUDN);
    
    /*
     * Set a static playlist on the supplied renderer.
     * charArrayRendererUDN String that specifies the renderer.
     * playlistScenes playlistScenes Array that specifies the static playlist.
     * blockName String .
     * Returns 0 on success, non-0 on failure.
     */
    private native int SetStaticPlaylist(String charArrayRendererUDN,  UPnPAVObject[] playlistScenes, String playlistXml, String blockName);
    
    /*
     * Set a streaming playlist on the supplied renderer.
     * charArrayRendererUDN String that specifies the renderer.
     * playlistScenes playlistScenes Array that specifies the playlist.
     * StartingIndex StartingIndex specifies starting point in the playlist.
     * Variety int specifying the variety of the playlist.
     * blockName String .
     * Returns 0 on success, non-0 on failure.
     */
    private native int SetStreamingPlaylist(String charArrayRendererUDN,  UPnPAVObject[] playlistScenes, int StartingIndex, int Variety, String blockName);

    /*
     * Commands the supplied renderer to perform the Pause call.
     * charArrayRendererUDN String that specifies the renderer.
     * Returns 0 on success, non-0 on failure.
     */
    private native int Pause(String charArrayRendererUDN);
    
    /*
     * Commands the supplied renderer to perform the Next call.
     * charArrayRendererUDN String that specifies the renderer.
     * Returns 0 on success, non-0 on failure.
     */
    private native int Next(String charArrayRendererUDN);
    
    /*
     * Commands the supplied renderer to perform the Previous call.
     * charArrayRendererUDN String that specifies the renderer.
     * Returns 0 on success, non-0 on failure.
     */
    private native int Previous(String charArrayRendererUDN);
    
    /*
     * Commands the supplied renderer to set its seek depending on the unit type.
     * charArrayRendererUDN String that specifies the renderer that you want to seek on.
     * charArrayUnitType String that specifies the units of time you want to work with.
     * Target int that specifies where to go.
     * Returns 0 on success.
     */
    private native int Seek(String charArrayRendererUDN, String charArrayUnitType, int Target);
    
    /*
     * Gets the playlist information of the supplied renderer.
     * charArrayRendererUDN String that specifies the renderer to get information from.
     * PlaylistType String that specifies the playlist type.
     * Returns a UPnPPlaylist or null on failure.
     */
    private native UPnPPlaylist GetPlaylistInfo(String charArrayRendererUDN, String PlaylistType);
    
    /*
     * Get additional information about the specified renderer.
     * charArrayRendererUDN String that specifies the renderer to get information from.
     * AVObject UPnPAVObject that will be filled in with an item.
     * Returns 0 on success, -1 on failure.
     */
    private native int GetRendererItemInfo(String charArrayRendererUDN, UPnPAVObject AVObject);

    /*
     * Sends the url of the item to the supplied renderer.
     */
    private native int SetUrl(String charArrayRendererUDN, UPnPAVObject AVObject);

   /*
	* Browse from an object
	* BrowseFlag the browse mode
	* Filter filter the returned data
	* SortCriteria the sort criteria
	* udn is the device udn
	* objID is the container objectID
	*/
	private native UPnPAVObject[] Browse(String udn, String objID,
			int BrowseFlag, String Filter, int index, int requestedCount,
			String SortCriteria);

	/*
	 * Browse from an object using BrowseByLetter action.
	 * BrowseFlag the browse mode
	 * Filter filter the returned data
	 * letter the letter that section element start.
	 * SortCriteria the sort criteria
	 * udn is the device udn
	 * objID is the container objectID
	 */
	private native UPnPAVObject[] BrowseByLetter(String udn, String objID,
			int BrowseFlag, String Filter, String letter, int requestedCount,
			String sortCriteria);
    
    /**
     * Gets the Object for a objectId
     * @param AVMediaObjectID objectId
     * @return UPnPAVObject base on the avMediaObjectID.  Returns null on failure
     */
    private native UPnPAVObject GetAVObject(String AVMediaObjectID);
    
	/*
	 * Gets the list of services supported by the CP
	 * Returns UPnPServiceInfo
	 */
    private native UPnPServiceInfo[] GetServicesList();
    
	/*
	 * Gets the list of devices with various services
	 * Returns UPnPDeviceInfo or null if none were found
	 */
    private native UPnPDeviceInfo[] GetDeviceList();
    
    /**
     * Gets the devices icons list if any.
     * 
     * @return An array of icons or null if no icons are available or none were found.
     */
    private native UPnPIcon[] GetIconList(String udn);
    
    /**
     * Gets the transport info.
     * @return An array containing the transport info of the server or null if not found.
     */
    private native String[] GetTransportInfo(String serverUdn, int instanceId);
    
    /**
     * Gets the device capabilities for a objectId
     * 
     * @param usn
     *            The device UDN
     * 
     * @return A string array containing the device capabilities
     */
    private native String[] GetDeviceCapabilities(String usn);
    
    /**
     * Gets the transport settings.
     * @return An array containing the transport settings of the server or null if not found.
     */
    private native String[] GetTransportSettings(String serverUdn, int instanceId);
    
    /*
     * Gets the transport state of the supplied renderer.
     */
    private native int GetTransportState(String charArrayRendererUDN);
    
    /*
     * Gets media information about the renderer's current media.
     */
    private native String[] GetMediaInfo(String charArrayRendererUDN);
    
    /*
     * Gets position information about the renderer's current media.
     */
    private native String[] GetPositionInfo(String charArrayRendererUDN);
    
    /*
     * Gets the protocol information of the supplied renderer.
     */
    private native String GetProtocolInfo(String charArrayRendererUDN);
        
    /*
     * Searches a device for a specific object.
     * udn is the device udn
     * objID is the container objectID
     * criteria is the Search criteria
     * filter filter the returned data
     * Sort is the sort criteria
     */
    private native UPnPAVObject[] Search(String udn, String objID, String criteria,
    		String filter, String Sort, int index, int requestedCount);
	
	/*
	 * Gets the Search Capabilities
	 * Returns a String of possible keywords for a devices Search() call
	 */    
    private native String GetSearchCapabilities(String udn);
    
	/*
	 * Gets the Sort Capabilities
	 * Returns a String of possible keywords for a devices Browse() call
	 */    
    private native String GetSortCapabilities(String udn);
    
	/*
	 * Gets the System Update ID
	 * Returns a int of the ID number. -1 for fail.
	 */    
    private native int GetSystemUpdateID(String udn);
    
	/**
     * Get the renderer list.
     * Returns an array of UPnPDeviceInfo or null on fault.
     */
    private native UPnPDeviceInfo[] GetRendererList();
    
    /*
     * Get the renderer list with protocol information.
     * Returns an array of UPnPDeviceInfo or null on fault.
     */
    private native UPnPDeviceInfo[] GetRendererListWithProtocolInfo();
    
    /*
     * Get the media server list.
     */
    private native UPnPDeviceInfo[] GetMediaServerList();
    
    /*
     * See the subscribe(String deviceUDN) method comments above for more information.
     */
    private native void Subscribe(String charArrayRendererUDN);
        
    /**
     * Unsubscribes from the events of the device.
     * @param udn Unique id for device.
     */
    private native void UnSubscribe(String udn);
    
	/**
     * Checks whether the events of the device are subscribed.
     * @param udn Unique id for device.
     * @return true if subscribed.
     */
    private native boolean IsSubscribed(String udn);
       
    /*
     * Prepares to remove all devices.
     * Returns 0 on success.
     */
    private native int PrepareToRemoveAndScan();
    
    /*
     * Removes All Devices And Rescan.
     * Returns 0 on success.
     */
    private native int RemoveAllDevicesAndRescan(int byeBye);

    /*
     * Searches for the device with the specified UDN.
     * charArrayRendererUDN The UDN for the device you want to search for.
     * Returns 0 on success -- !0 error code on failure.
     */
    private native int SearchDevice(String charArrayRendererUDN);
    
    /*
     * Searches for all devices in the network.
     */
    private native boolean SearchAllDevices();
    
	/**
     * Sends a secret code to the TV.
     * 
     * @param deviceUDN
     *            String that specifies the RendererUDN to get the UPnPService for.
     * @param hotelSecretCode
     *            String that specifies the hotelSecretCode to validate.
     * @return 0 if successful. non zero for failure.
     */
    private native int SetHotelSecretCode(String deviceUDN, String hotelSecretCode);
    
    /**
     * Retrieves the Remote User Interface Url from the TV.
     * @param deviceUDN Device UDN (UPnP Id).
     * @return The remote user interface url if available; null otherwise.
     */
    private native String GetRemoteUIUrl(String deviceUDN);
    
    /**
     * Retrieves a list of supported transforms.
     * @param deviceUDN Device UDN (UPnP Id).
     * @return A list containing the supported transforms if available; null otherwise.
     */
    private native UPnPTransform[] GetSupportedTransformsList(String deviceUDN);
    
    /**
     * Retrieves a list of all available transforms.
     * @param deviceUDN Device UDN (UPnP Id).
     * @return A list of all available transforms if available; null otherwise.
     */
    private native UPnPTransform[] GetAllAvailableTransforms(String deviceUDN);
    
    /**
     * Retrieves a list of all allowed transforms.
     * @param deviceUDN Device UDN (UPnP Id).
     * @return A list of all allowed transforms; null otherwise.
     */
    private native UPnPTransform[] GetAllowedTransforms(String deviceUDN);
    
    /**
     * Sets a list of selected transforms through the SetZoomPanRotateTransform UPnP call.
     * @param deviceUDN The device UDN (UPnP Id).
     * @param requestedTransforms The requested transforms list to be set.
     * @return The HTTP status = 0 if successful; a negative value otherwise.
     */
    private native int SetZoomPanRotateTransform(String deviceUDN, UPnPTransformSetting[] requestedTransforms);
    
    /**
     * Retrieves a list of currently set transforms.
     * @param deviceUDN The device UDN (UPnP Id)
     * @return A list of currently set transforms; null otherwise.
     */
    private native UPnPTransformSetting[] GetCurrentTransformsList(String deviceUDN);    
    
    /**
     * Retrieves an 'Internal use only' URL for rendering the specified resource format.
     * @param deviceUDN The device UDN (UPnP Id).
     * @return The device presentation url if available; null otherwise.
     */
    private native String GetExtendedPresentationURL(String deviceUDN, String presentationId);
    
    /**
     * Verifies if the device supports extended presentation url.
     */
    private native boolean SupportsExtendedPresentationURL(String deviceUDN);
    
    /**
     * Create a MIME Type from an extension.
     * strFileExtension is the file extension.
     * returns a string containing the MIME Type or NULL if error
     */    
    private native String CreateMIMEType(String strFileExtension);
    
    /**
     * Obtain the extension for the specified MIME type.
     * @param strMIMEType the supplied MIME Type.
     * 
     * @return a String containing the extension or NULL if error
     */
    private native String MIMETypeToExt(String strMIMEType);

    /**
     * Converts a uri to a file name.
     * @param uri the uri to convert

     * @return a String containing the translated filename or NULL if error
     */
    private native String UriToFilename(String uri);

    /**
     * Checks whether the service of the device offers the action.
     * @param strServiceName service id 
     * @param strActionName  the name of the action

     * @return 1 if exist, 0 if not exist, -1 if error
     */
    private native int CheckIfActionExist(String strUDN, String strServiceName, String strActionName);
    
    private native UPnPAVObject[] GetSavedPlaylist(String pathName);
    
    private native int SavePlaylist(String fileName,UPnPAVObject[] objectFamily);
    
    private native int SelectTrack(String udn, int trackNumber);

    private native int TADPause(String udn);

    private native int TADTimeSeek(String udn, String seekPosition);

    private native String TADGetPlaybackPosition(String udn);
    
    /**
     * set value for key LastPlaybackInfo (LastState variable=="LastPlaybackInfo").
     * @param udn Unique id for device.
     * @param currentPreset Name of Preset that is currently being played.
     * @param lastPlaybackInfo PlaybackInfo for the current preset.
     * @return int value of status. 0 SUCCESS, else error
     */
	private native int SetLastPlaybackPosition(String udn,
			String currentPreset, String lastPlaybackInfo);

    private native String[] PollRenderer(String charArrayRendererUDN);
    
    private native String[] GetTransferProgress(String charArrayRendererUDN, int transferID);
    
    private native int ImportResource(String rendererUDN, String sourceURI, String destinationURI);
    
    private native int StopTransferResource(String rendererUDN, int transferID);
    
    private native int DestroyObject(String udn, String contentDirectoryObjectID);
    
    private native int DeleteResource(String udn, String resourceURL);

    /**
     * Notify the engine that what should be done are done and the engine can free the data holders
     */
    private native void ClearReferernce();
    
    private native int SetVolume(String rendererUDN, int Volume);
    
    private native int GetVolume(String rendererUDN);
    
    private native boolean GetMute(String rendererUDN);
    
    private native int SetMute(String rendererUDN,boolean Mute); 
    
    private native UPnPFeature[] GetFeatureList(String rendererUDN);
    
    private native String PlayText(String rendererUDN,String objectID, String qID);
    
	private native String PlayTimedText (String rendererUDN, String tid, String text, String language,
			String type);
	
	private native int DeletePlayText(String rendererUDN,String qIDsToRemove, String qIDsToEnqueue);
	
	private native int DeleteTimedText (String rendererUDN, String qIDsToRemove, String qIDsToEnqueue);
	
	private native String GetPlayTextQueueIDs(String rendererUDN);
	
	private native String GetTimedTextQueueIDs(String rendererUDN);
	
	private native String GetValidSeekModes(String rendererUDN);
	
	private native String GetServiceResetToken(String rendererUDN);

    private native String X_GetDLNAUploadProfiles(String udn,
			String CodecsToQuery);
    
    private native void SetDLNALogEnableStatus(int value);
    
    private native int GetDLNALogEnableStatus();
    
    /**
     * Total number of native calls made by getProtocolInfo and browse, counting the first call.
     */
    private static final int maxRetryTimes = 4;
    /**
     * Limits for clamping the renderer's 0-100 volume in getVolume; a value of -1 below the
     * minimum is left as it is.
     */
    private static final int minVolumeFromTV = 0;
	private static final int maxVolumeFromTV = 100;
	/**
	 * Limits of the 0-60 volume; they also match the index range 0-60 of both lookup tables.
	 */
	private static final int minVolumeFromPTA = 0;
	private static final int maxVolumeFromPTA = 60;
	/**
	 * Indexed by the 0-60 volume. Each entry is a 0-100 TV value that counts as a match when
	 * reading back, as does the entry of volumeFromPTAConvertToTV at the same index. The 61 entries
	 * cover indices 0 through 60, so index 30 holds 50 and index 60 holds 100. Between them the two
	 * tables hold every TV value from 0 to 100.
	 */
	private static final int[] volumeFromTVConvertToPTA = {0, 1, 3, 5, 6, 8, 10, 11, 13, 15, 16, 18, 20, 21, 23, 25, 26, 28, 30, 31, 33, 35, 36, 38, 40, 41, 43, 45, 46, 48, 50, 51, 53, 55, 56, 58, 60, 61, 63, 65, 66, 68, 70, 71, 73, 75, 76, 78, 80, 81, 83, 85, 86, 88, 90, 91, 93, 95, 96, 98, 100};
	/**
	 * Indexed by the 0-60 volume; each entry is the 0-100 value sent to the renderer. setVolume
	 * clamps the index to 0-60 first, so every one of the 61 entries is reachable and no index
	 * goes past the end. Volume 1 becomes 2, volume 30 becomes 50 and volume 60 becomes 100.
	 */
	private static final int[] volumeFromPTAConvertToTV = {0, 2, 4, 5, 7, 9, 10, 12, 14, 15, 17, 19, 20, 22, 24, 25, 27, 29, 30, 32, 34, 35, 37, 39, 40, 42, 44, 45, 47, 49, 50, 52, 54, 55, 57, 59, 60, 62, 64, 65, 67, 69, 70, 72, 74, 75, 77, 79, 80, 82, 84, 85, 87, 89, 90, 92, 94, 95, 97, 99, 100};
}
