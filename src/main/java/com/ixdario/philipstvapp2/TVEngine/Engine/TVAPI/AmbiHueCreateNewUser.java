/*
 * Asks a bridge to create a user by POSTing to its /api path, then reports the outcome to a
 * listener. getAsync builds the JSON body and queues the request. sendResponse reads the reply: a
 * "success" object yields onSuccess with username and clientkey, and anything else yields onError.
 * getIPAddress and getPort give the base codec the bridge address and an empty port.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AmbiHueCreateNewUser extends JsonBaseCodec {
	private static final String TAG = AmbiHueCreateNewUser.class.getSimpleName();
	private final String mDeviceType;
	private final String mBridgeIp;
	private final AmbilightHueBridgeUserCreationListener mAmbilightHueBridgeUserCreationListener;
	/**
	 * When true, the request body leaves out generateclientkey.
	 */
	private boolean retryUnsupportClientKey;

	public AmbiHueCreateNewUser(String deviceType, String bridgeIp, boolean retryUnsupportClientKey, AmbilightHueBridgeUserCreationListener listener) {
		mDeviceType = deviceType;
		mBridgeIp = bridgeIp;
		this.retryUnsupportClientKey = retryUnsupportClientKey;
		this.mAmbilightHueBridgeUserCreationListener = listener;
		setURLPath("/api");
	}

	@Override
	protected String getIPAddress() {
		return mBridgeIp;
	}

	@Override
	protected String getPort() {
		return "";
	}

	@Override
	public String getExpectedCertificate() {
		return null;
	}

	public void getAsync() {
		// POST and a required response are set before the body is attached and the request is
		// queued.
		getRequest().setType(DownloadRequestInfo.RequestType.POST);
		getRequest().setBIsResponseRequired(true);
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("devicetype",mDeviceType);
			// Example body when streaming is supported and this is not a retry:
			// {"devicetype":"<deviceType>","generateclientkey":true}.
			if(AppUtils.isHueSteamingSupport() && !retryUnsupportClientKey){
				jsonObj.put("generateclientkey",true);
			}
			TLog.i(TAG,"param json="+jsonObj.toString());
			this.getRequest().setJson(jsonObj);
		} catch (JSONException e) {
			// A JSON failure is only printed; the request is still queued.
			e.printStackTrace();
		}
		addToRequestQueue();
	}
	@Override
	protected void sendResponse() {
		if(this.getResponse().isBIsSuccess()) {
			TLog.i(TAG,"Hue bridge create user successfull");
			if(mAmbilightHueBridgeUserCreationListener!=null){
				try {
					JSONObject response=this.getResponse().getJson();
					TLog.d(TAG,"response="+response.toString());
					// optJSONObject returns null when "success" is missing or is not an object,
					// which sends control to the error branch.
					JSONObject htmlDataObject=response.optJSONObject("success");
					if(htmlDataObject !=null) {
						String username="";
						String clientKey="";
						// A missing username or clientkey stays an empty string instead of
						// failing.
						if(htmlDataObject.has("username"))
							username=htmlDataObject.getString("username");
						if(htmlDataObject.has("clientkey"))
							clientKey=htmlDataObject.getString("clientkey");
						mAmbilightHueBridgeUserCreationListener.onSuccess(username,clientKey);
					}else{
						// Throws JSONException if "error" or any of its three fields is missing,
						// which leads to the catch below.
						JSONObject errorobject=response.getJSONObject("error");
						mAmbilightHueBridgeUserCreationListener.onError(errorobject.getInt("type"),errorobject.getString("address"),errorobject.getString("description"));
					}
				} catch (JSONException error) {
					TLog.e(TAG,"Error while parsing bridge response:"+error.getMessage());
					// Here the HTTP code takes the place of the error type, and the exception
					// message takes the place of the description.
					mAmbilightHueBridgeUserCreationListener.onError(getResponse().getHttpCode(), null, error.getMessage());
				}
			}

		}
		else{
			TLog.i(TAG,"Hue bridge create failed");
			// A failed request passes only the HTTP code, with a null message and description.
			if(mAmbilightHueBridgeUserCreationListener != null)
				mAmbilightHueBridgeUserCreationListener.onError(getResponse().getHttpCode(),null,null);
		}
	}

	/**
	 * Both callbacks run from sendResponse; onError's first argument is either the bridge's error
	 * type or the HTTP code.
	 */
	public interface AmbilightHueBridgeUserCreationListener {

		void onError(int error,String errorMsg,String description);

		void onSuccess(String userName,String clientKey);
	}
}
