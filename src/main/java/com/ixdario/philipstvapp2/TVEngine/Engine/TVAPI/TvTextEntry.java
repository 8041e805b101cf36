package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;

/**
 * Reads the TV's text entry state from the fixed version-1 path.
 */
public class TvTextEntry extends JsonBaseCodec{
	
	private static final String LOG = TvTextEntry.class.getSimpleName();
	private final TvTextEntryCallback mCb;

    /**
	 * Callbacks for the text entry state request.
	 * 
	 */
	public interface TvTextEntryCallback {
		/**
		 * Called when the text entry state is received.
		 * 
		 * @void
		 */
		void onTextEntryReceived(boolean  isRequested, String currentString ); 

		/**
		 * Called when there was an error getting the text entry state.
		 * 
		 * @param errorCode
		 *            The error code.
		 * @void
		 */
		void  onError(int errorCode);

	}

	/**
	 * 
	 * TvTextEntry constructor
	 * 
	 * @param dev
	 *            AppDevice where this task is meant for.
	 * @param cb
	 *            Callback for this task.
	 */
	public TvTextEntry(AppDevice dev, TvTextEntryCallback cb) {
		super(dev);
		setURLPath("/1/input/textentry");
		mCb = cb;
		// The check runs after super(dev), so the base object is built even when construction then
		// fails.
		if (null == mCb) {
			throw new IllegalArgumentException(
					"Callback parameter cannot be NULL");
		}
	}
   
	
	/**
	 * Starts to asynchronously get the text entry state
	 * 
	 * @void
	 */
	public void getAsync() {
		
		getRequest().setType(DownloadRequestInfo.RequestType.GET);
		getRequest().setBIsResponseRequired(true);
		getRequest().setJson(null);
		addToRequestQueue();
	}


	@Override
	protected void sendResponse() {
	
		TLog.i(LOG, "Text entered sent for " + getDevice().toString());		
		if (!getResponse().isBIsSuccess()) {	
			mCb.onError(-1);
		} else {
			// A successful response without a JSON body is reported through onError(-1).
			if (null != getResponse().getJson()) {
				try {
					TLog.i(LOG,"response: "+ getResponse().getJson().toString());
					// getString throws when the key is missing, so a response lacking "textentry"
					// or "currentstring" ends in onError(-1).
					String  textEntry= getResponse().getJson().getString("textentry");
					boolean isRequested = false;
					if(textEntry != null)
					{
						// Only the exact, case-sensitive value "requested" counts as requested.
						if(textEntry.equals("requested"))
							isRequested = true;
					}
					TLog.i(LOG,"textentry : "+ isRequested +"currentstring: "+getResponse().getJson().getString("currentstring"));					
					mCb.onTextEntryReceived( isRequested,getResponse().getJson().getString ("currentstring"));
				} catch (JSONException e) {
					TLog.w(LOG,
							"JSONException:" + e.getMessage());
					mCb.onError(-1);
				}

			} else {
				mCb.onError(-1);
			}
			
		}
		
	}
	
	
	
}
