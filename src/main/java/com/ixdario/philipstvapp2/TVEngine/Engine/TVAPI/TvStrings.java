/*
 * Requests translations of string ids from the TV's versioned strings endpoint and passes them
 * back through a callback. setAsync sets up a POST whose body is built from the given ids, records
 * whether English was asked for, and queues the request. When the reply arrives, sendResponse adds
 * each id/translation pair to a shared map and hands that map to the callback, or reports error
 * -1.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvStrings extends JsonBaseCodec implements DeviceFunctions.StringsControl
{
	private static final String LOG = TvStrings.class.getSimpleName();
	private DeviceFunctions.StringsControl.IStrings mCb;
	/**
	 * Shared across every reply and never cleared, so translations from earlier requests stay in
	 * it; a repeated string_id overwrites the older text.
	 */
	private final HashMap<String, String> mStringIdToTranslationMap = new HashMap<String, String>();
	/**
	 * Set by each setAsync call and echoed back to the callback, so with overlapping requests the
	 * latest call's value is the one reported.
	 */
	private boolean mIsEnglishStringRequested = false;

	public TvStrings(AppDevice tv, DeviceFunctions.StringsControl.IStrings calBack)
	{
		super(tv);
		// The path carries the device's JSON API version, e.g. version 6 gives "/6/strings".
		setURLPath("/" + tv.getDbDevice().getJsonVersion() + "/strings");
		mCb = calBack;

		if (mCb == null)
		{
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		}
	}

	@Override
	protected void sendResponse()
	{
		TLog.i(LOG, "response recieved");

		// Only a POST reply is handled; a failed reply, or one with no JSON, reports an error.
		if (getRequest().getType() == DownloadRequestInfo.RequestType.POST && getResponse().isBIsSuccess())
		{
			JSONObject json = getResponse().getJson();
			if (json != null)
			{
				JSONArray translationsList = json.optJSONArray("translations");

				if (translationsList != null)
				{
					for(int i = 0; i < translationsList.length(); i++)
					{
						JSONObject translationObject = translationsList.optJSONObject(i);
						if (translationObject != null)
						{
							// optString yields an empty string for a missing key, so an entry
							// without string_id is stored under the empty key.
							String stringId = translationObject.optString("string_id");
							String translation = translationObject.optString("string_translation");
							mStringIdToTranslationMap.put(stringId, translation);
							TLog.i(LOG,"added to list: "+stringId+" translation: "+translation);
						}
					}

					if (null!=mCb)
					{
						// The map passed is this object's own field, so it holds every translation
						// received so far, not just this reply's.
						mCb.onStringsReceived(mStringIdToTranslationMap,getResponse().getResponseStr(),true, mIsEnglishStringRequested);
					}
				}
				else
				{
					TLog.i(LOG,"translations object is null");
					if (null!=mCb)
						mCb.onStringsError(-1);
				}
			}
			else
			{
				TLog.i(LOG,"response json is null");
				if (null!=mCb)
					mCb.onStringsError(-1);
			}
		}
		else if (getRequest().getType() == DownloadRequestInfo.RequestType.POST)
		{
			// Reached only for a failed POST; replies to any other request type pass both branches
			// and get no callback.
			TLog.i(LOG,"strings request failed");
			if (null!=mCb)
				mCb.onStringsError(-1);
		}
	}

	@Override
	public void setAsync(String[] stringsNeedingTranslation, String fieldName, String fieldKey, String keyPrefix,boolean isEnglishStringRequested)
	{
		TLog.i(LOG,"inside setAsync of Ambilight Strings");
		getRequest().setType(DownloadRequestInfo.RequestType.POST);
		getRequest().setBIsResponseRequired(true);
		// An empty body is set first, so the request has a JSON object even when the id array is
		// null, though nothing is queued in that case.
		getRequest().setJson(new JSONObject());
		mIsEnglishStringRequested=isEnglishStringRequested;
		if (null != stringsNeedingTranslation)
		{
			JSONObject jObj = AmbilightParsingUtility.frameStringTranslationRequest(stringsNeedingTranslation, fieldName, fieldKey, keyPrefix );
			TLog.i(LOG,"strings requested: "+jObj.toString());
			getRequest().setJson(jObj);
			addToRequestQueue();
		}
		else
		{
			TLog.i(LOG,"required strings object is null");
		}
	}
}
