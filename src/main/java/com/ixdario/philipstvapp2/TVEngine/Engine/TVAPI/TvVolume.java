package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TVAPI: Media Remote Control
 * Sends the volume set command to the tv.
 * 
 */

public class TvVolume extends JsonBaseCodec implements DeviceFunctions.TvVolumeControl{
	private final DeviceFunctions.TvVolumeControl.TvVolumeCallback mCb;
	private static final String LOG = TvVolume.class.getSimpleName();
	
	/**
	 * Tells sendResponse whether the pending response answers a set or a get. On a shared instance
	 * it reflects the most recently issued call.
	 */
	private boolean bIsSetCall;

	/**
	 * 
	 * TvVolume constructor
	 * 
	 * @param dev
	 *            AppDevice where this task is meant for.
	 * @param cb
	 *            Callback for this task.
	 */
	public TvVolume(AppDevice dev, DeviceFunctions.TvVolumeControl.TvVolumeCallback cb) {
		super(dev);
		mCb = cb;
		// The URL carries the device's JSON API version, e.g. version 6 gives "/6/audio/volume".
		// The path and the callback check apply only when the device and its db device exist.
		if(dev!=null && dev.getDbDevice()!=null){
		setURLPath("/" + dev.getDbDevice().getJsonVersion() + "/audio/volume");
		if (null == mCb) {
			throw new IllegalArgumentException(
					"Callback parameter cannot be NULL");
		}
	}
	}

	/**
	 * Set volume of the TV
	 * 
	 * @param mute
	 *            Mute the TV or not
	 * @param level
	 *            The level to set TV volume to.
	 * @void
	 */
	@Override
	public void setAsync(boolean mute, int level) {	
		TLog.d(LOG,"TV volume sent is "+level);
		getRequest().setType(DownloadRequestInfo.RequestType.POST);
		// No response body is needed, but sendResponse still reports onSuccess after a successful
		// set.
		getRequest().setBIsResponseRequired(false);
		getRequest().setJson(new JSONObject());

		try {
			getRequest().getJson().put("muted", mute);
			getRequest().getJson().put("current", level);
			// Set only after the body is built, so a failed put leaves both the flag and the queue
			// untouched.
			bIsSetCall = true;
			addToRequestQueue();
		} catch (JSONException e) {
			TLog.e(LOG, "setAsync volume failed: " +e.getMessage());
		}
	 
	}

	/**
	 * Get the volume related info of the tv
	 * @void
	 */
	@Override
	public void getAsync() {
		
		getRequest().setType(DownloadRequestInfo.RequestType.GET);
		getRequest().setBIsResponseRequired(true);
		getRequest().setJson(null);
		bIsSetCall = false;
		addToRequestQueue();
		   
	}

	@Override
	protected void sendResponse() {
		if (!getResponse().isBIsSuccess()) {
			if (bIsSetCall)
				TLog.i(LOG,"Set TV volume failed");
			else
				TLog.i(LOG,"Get TV volume failed");
			
			 mCb.onError(-1);
		} else {
			if(bIsSetCall){
				TLog.d(LOG,"TV volume sent");
				mCb.onSuccess();
			}else{			
				TLog.d(LOG, "TV volume received");
				if (null != getResponse().getJson()) {
					try {
						// All four keys are required. A missing one ends in onError(-1) and no
						// partial values are passed on.
						boolean  is_mute= getResponse().getJson().getBoolean("muted");
						int  currentVolume= getResponse().getJson().getInt("current");
						int  minVolume= getResponse().getJson().getInt("min");
						int  maxVolume= getResponse().getJson().getInt("max");
						TLog.i(LOG,"volume, current: "+currentVolume+"min: "+minVolume+"max: "+maxVolume);					
						mCb.onTVVolumeReceived(is_mute,currentVolume,minVolume,maxVolume);
					} catch (JSONException e) {
						TLog.w(LOG,
								"Error:" + e.getMessage());
						 mCb.onError(-1);
					}
				}else{
					 mCb.onError(-1);
				}
			}
		}	
	}

}
