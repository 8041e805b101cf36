package com.ixdario.upnp;

import com.ixdario.upnp.log.Alog;

/**
 * MediaRendererWrapper implements IUPnPMediaRendererEvents and acts as a proxy
 * between native layer and the application. Only the application specific
 * overrides and listener are added in the Java layer. Rest of the incoming
 * events from middleware layer are transferred to the layer above
 */
public class UPnPMediaRenderer implements IUPnPMediaRendererEvents {
	private static final String TAG = UPnPMediaRenderer.class.getName();
	/**
	 * started becomes true only when StartMR succeeds. startMR retries after a failure, and stopMR
	 * calls StopMR at most once per successful start.
	 */
	private boolean started = false;

	/**
	 * IUPnPMediaRendererEvents listener object.
	 */
	private IUPnPMediaRendererEvents eventlistener;

	/**
	 * This function to initialize the Media Renderer.
	 */
	public void initialize() {
		Initialize();
	}

	/**
	 * This function to Deinitialize the Media Renderer.
	 */
	public void deinitialize() {
		Deinitialize();
	}

	/**
	 * Starts the Media Renderer if it is not started yet.
	 * 
	 * @param aDevicename
	 *            : The friendly name of the device
	 * @param aUserData
	 *            : user data for that device
	 * @return true - on success, false - on failure
	 */
	public boolean startMR(String aDevicename, String aUserData) {
		// When already started this returns true without calling StartMR. A second call with
		// another device name or user data has no effect until stopMR.
		if(!started){
			started = StartMR(aDevicename, aUserData);
		}
		return started;
	}

	/**
	 * This function stops the Media Renderer.
	 */
	public void stopMR() {
		if(started){
			StopMR();
			started = false;
		}
	}

	/**
	 * This function is common for polling of shared objects and also to get the
	 * playlist.
	 * 
	 * @param aStartPosition
	 *            : This is the starting index (0 based) of the object array
	 *            requested
	 * @param aRequestedCount
	 *            : how many objects required
	 * @return the native response, or null if the renderer is not started
	 */
	public String pollRenderer(int aStartPosition, int aRequestedCount) {
		// Returns null without reaching the native stack when not started, so callers must tell
		// null apart from an empty response.
		if(started){
			return PollRenderer(aStartPosition, aRequestedCount);
		}
		return null;
	}

	/**
	 * This function calls the AVTransport Play() action.
	 * 
	 * @return result code of the native stack
	 */
	public int play() {
		// Play, Stop and Pause are not gated on started the way pollRenderer is; the native stack
		// receives the call in any state.
		return Play();
	}

	/**
	 * This function calls the AVTransport Stop() action.
	 * 
	 * @return result code of the native stack
	 */
	public int stop() {
		return Stop();
	}

	/**
	 * This function calls the AVTransport Pause() action.
	 * 
	 * @return result code of the native stack
	 */
	public int pause() {
		return Pause();
	}

	/**
	 * This function calls the native SetName() action.
	 * 
	 * @return result code of the native stack
	 */
	public int setName(final String aNewContentName) {
		return SetName(aNewContentName);
	}

	/**
	 * This function calls the native GetName() action.
	 * 
	 * @return : name returned by the native stack
	 */
	public String getName() {
		return GetName();
	}

	/**
	 * This function to add the IUPnPMediaRendererEvents listeners. One listener
	 * is allowed. So when this is set it will overwrite the presently present
	 * listener. If you need to have more number of listeners, please write your
	 * own implementation of the proxying methods and give the array of
	 * listeners instead of single listener.
	 * 
	 * @param aed : the listener to set
	 */
	public void addUPnPEventListener(final IUPnPMediaRendererEvents aed) {
		// Only one listener is held. A later call replaces the earlier one, and passing null has
		// the same effect as removeUPnPEventListener.
		eventlistener = aed;
	}
	
	/**
	 * This function to remove previous set UPnPEventListener.
	 */
	public void removeUPnPEventListener() {
		eventlistener = null;
	}

	/**
	 * This function is used internally to update the incoming position while
	 * playing.
	 * 
	 * @param position
	 * @param duration
	 * @param start
	 * @param end
	 */
	public int setProgress(long position, long duration, long start, long end) {
		Alog.v(TAG, "setProgress, duration: " + duration);

		return SetProgress(position, duration, start, end);
	}

	/**
	 * This function calls the local AVT SetAVTransportURI() action.
	 * 
	 * @return result code of the native stack
	 */
	public int setAVTransportURI(final String aNewUri) {
		return SetAVTransportURI(aNewUri);
	}

	/**
	 * This function is used as an alternative(or in addition) to
	 * setAVTransportURI() to be used with DLNA playcontainer.
	 * 
	 * @param aFullObject
	 *            : the required info about the asset(deliverable),
	 *            Object should be correctly filled up just before calling this
	 *            method
	 * @return result code of the native stack
	 */
	public int setCurrentContent(UPnPAVObject aFullObject) {
		Alog.v(TAG, "setCurrentContent");

		return SetCurrentContent(aFullObject);
	}

	/**
	 * This sets volume of the RenderingControl
	 * 
	 * @param nvolume
	 */
	public void setVolume(int nvolume) {
		// The native result code is dropped here, so callers cannot see whether the volume was
		// accepted.
		SetVolume(nvolume);
	}

	/**
	 * Sets the hotel IP check mode.
	 * 
	 * @param nCheckMode
	 * @return result code of the native stack
	 */
	public int setHotelIPCheck(int nCheckMode) {
		return SetHotelIPCheck(nCheckMode);
	}

	/**
	 * @return the hotel IP check mode
	 */
	public int getHotelIPCheck() {
		return GetHotelIPCheck(0);
	}

	/**
	 * Starts the Media renderer with the given device name and user data.
	 * 
	 * @param aDevName
	 * @param aDevDesc
	 * @return true - on success, false - on failure
	 */
	private native boolean StartMR(String aDevName, String aDevDesc);

	/**
	 * This function stops the Media Renderer.
	 */
	private native void StopMR();

	/**
	 * This function to initialize the Media Renderer.
	 */
	private native void Initialize();

	/**
	 * This function to Deinitialize the Media Renderer.
	 */
	private native void Deinitialize();

	/**
	 * This function is common for polling of shared objects and also to get the
	 * playlist.
	 * 
	 * @param aStartPosition
	 *            : This is the starting index (0 based) of the object array
	 *            requested
	 * @param aRequestedCount
	 *            : how many objects required
	 * @return the response returned as a string.
	 */
	private native String PollRenderer(int aStartPosition, int aRequestedCount);

	/**
	 * This function calls the AVTransport Stop() action.
	 */
	private native int Stop();

	/**
	 * This function calls the AVTransport Play() action.
	 */
	private native int Play();

	/**
	 * This function calls the AVTransport Pause() action.
	 */
	private native int Pause();

	/**
	 * This function calls the local AVT SetAVTransportURI() action.
	 */
	private native int SetAVTransportURI(final String aNewUri);

	/**
	 * This function is used internally to update the incoming position while
	 * playing.
	 * 
	 * @param pprogress
	 * @param pduration
	 * @param pcd
	 * @param ppd
	 */
	private native int SetProgress(long pprogress, long pduration, long pcd,
			long ppd);

	/**
	 * This function is used as an alternative(or in addition) to
	 * setAVTransportURI() to be used with DLNA playcontainer.
	 * 
	 * @param aFullObject
	 *            : the required info about the asset(deliverable)
	 */
	private native int SetCurrentContent(UPnPAVObject aFullObject);
	
	/**
	 * This sets volume of the RenderingControl
	 * 
	 * @param volume
	 */
	private native int SetVolume(int volume);
	
	/**
	 * This function calls the native GetName() action.
	 */
	private native String GetName();

	/**
	 * This function calls the native SetName() action.
	 */
	private native int SetName(final String aNewContentName);

	/**
	 * Sets the hotel IP check mode.
	 * 
	 * @param nCheckMode
	 */
	private native int SetHotelIPCheck(int nCheckMode);

	/**
	 * Gets the hotel IP check mode.
	 */
	private native int GetHotelIPCheck(int test);

	/**
	 * on URL update. This event is broadcasted when the URL update happens.
	 */
	public void onURLUpdate(UPnPAVObject aContent) {
		// Each event from the native layer is forwarded only while a listener is set; events
		// arriving with no listener are dropped, not queued.
		if (eventlistener != null) {
			eventlistener.onURLUpdate(aContent);
		}
	}

	/**
	 * on State update. This is broadcasted when the state of the streaming is
	 * changed.
	 */
	public void onStateUpdate(int aState) {
		if (eventlistener != null) {
			eventlistener.onStateUpdate(aState);
		}

	}

	/**
	 * on New Transition. This is broadcasted when dynamic property transition
	 * is needed for asset/Video, eg - Height, width, zoom etc.
	 */
	public void onNewTransform(String masterId, float zoomFactor) {
		if (eventlistener != null) {
			eventlistener.onNewTransform(masterId, zoomFactor);
		}
	}

	//PlayText events
	public void playTextCB(String aResource, String aText, String aTTSId) {
		if (eventlistener != null) {
			eventlistener.playTextCB(aResource, aText, aTTSId);
		}
	}

	public void playTimedTextCB(String aResource, String aText, String aTTSId,
			String aId, String aTextStyleSheet) {
		if (eventlistener != null) {
			eventlistener.playTimedTextCB(aResource, aText, aTTSId, aId, aTextStyleSheet);
		}
	}
	
	public void getPlayTextQueueIDsCB(String aArray) {
		if (eventlistener != null) {
			eventlistener.getPlayTextQueueIDsCB(aArray);
		}
	}
	
	public void getTimedTextQueueIDsCB(String aArray) {
		if (eventlistener != null) {
			eventlistener.getTimedTextQueueIDsCB(aArray);
		}
	}
	
	public void deletePlayTextCB(String aId) {
		if (eventlistener != null) {
			eventlistener.deletePlayTextCB(aId);
		}
	}
	
	public void deleteTimedTextCB(String aId) {
		if (eventlistener != null) {
			eventlistener.deleteTimedTextCB(aId);
		}
	}
	
	/**
	 * on updated volume event broadcasted to all listeners.
	 */
	public void volumeUpdated(int volume) {
		// The native event name differs from the listener method; the volume is passed through
		// unchanged.
		if (eventlistener != null) {
			eventlistener.onVolumeChanged(volume);
		}
	}

	/**
	 * on updated progress information.
	 * 
	 * @param pos
	 * @param prog
	 */
	public void progressUpdated(String pos, int prog) {
		if (eventlistener != null) {
                // Arguments swap order here: the int progress goes first and the position string
                // second, matching onProgressChanged(int, String).
                eventlistener.onProgressChanged(prog, pos);
		}
	}

	/**
	 * on new static playlist is set. we will be having playlists coming in two
	 * flavours, one is completely static and the other is a streaming playlist
	 * with an infinite end.
	 */
	public void staticPlaylistSet(UPnPAVObject[] playlist, int retrieved,
			String name, String aContainerId, String aContainerDesc) {
		// retrieved and name are not passed on; the listener receives the array together with
		// aContainerId and aContainerDesc.
		if (eventlistener != null) {
			eventlistener.onStaticPlaylistSet(playlist, aContainerId, aContainerDesc );
		}
	}

        /**
	 * on new streaming playlist is set. we will be having playlists coming in two
	 * flavours, one is completely static and the other is a streaming playlist
	 * with an infinite end.
	 */
	public void streamingPlaylistSet(UPnPAVObject[] playlist, int retrieved,
			String aContainerId, String aContainerDesc) {
		// retrieved and aContainerId are not passed on; the listener's second argument receives
		// aContainerDesc.
		if (eventlistener != null) {
			eventlistener.onStreamingPlaylistSet(playlist, aContainerDesc);
		}
	}
	
	/**
	 * These interface methods are empty, so events that reach this object through them go nowhere.
	 * Only the forwarding methods above pass events to the listener.
	 */
	@Override
	public void onVolumeChanged(final int i) {
	}

	@Override
	public void onProgressChanged(final int i, final String time) {
	}
		
	/**
	 * Nothing in this class calls onNextCommand or onPreviousCommand, so a listener never receives
	 * them through this renderer.
	 */
	@Override
	public void onNextCommand() {
	}
		
	@Override
	public void onPreviousCommand() {
	}

	@Override
	public void onStaticPlaylistSet(UPnPAVObject[] playlist, String aUpnpUDN, String aUpnpContainerId) {
	}

	@Override
	public void onStreamingPlaylistSet(UPnPAVObject[] playlist, String aUpnpContainerId) {
	}
}
