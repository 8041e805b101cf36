/*
 * Sends one pointer event to the TV as a POST to input/pointer, made of an optional relative move
 * and optional button states. Each reply, successful or not, produces exactly one call to the
 * required callback.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;

public class TvMousePointer extends JsonBaseCodec {
	private static final String LOG = TvMousePointer.class.getSimpleName();
	private final TvMousePointerCallback mCb;

	public enum MouseButtons {
		LEFT_PRESSED,
		LEFT_REALEASED,
		RIGHT_PRESSED,
		RIGHT_REALEASED,
		MIDDLE_PRESSED,
		MIDDLE_REALEASED,
	}

	public TvMousePointer(AppDevice device, TvMousePointerCallback cb) {
		super(device);
		setURLPath("/" + device.getDbDevice().getJsonVersion() + "/input/pointer");	
		mCb=cb;
		if (mCb==null) {
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		}
	}

	public void setAsync(int deltax, int deltay, MouseButtons[] pressedButtons) {
		TLog.i(LOG, "inside setAsync");
		getRequest().setType(DownloadRequestInfo.RequestType.POST);
		getRequest().setBIsResponseRequired(true);

		try {
			JSONObject requestJson = new JSONObject();

			// Zero deltas are left out: deltax 5 with deltay 0 gives {"move":{"x":5}}, and there
			// is no move key at all when both are zero.
			if ((deltax != 0) || (deltay != 0)) {
				JSONObject jsonMove = new JSONObject();
				if (deltax != 0) {
					jsonMove.put("x", deltax);
				}
				if (deltay != 0) {
					jsonMove.put("y", deltay);
				}
				requestJson.put("move", jsonMove);
			}
			
			if (pressedButtons != null) {
				JSONObject jsonButtons = new JSONObject();				
				// Buttons later in the array overwrite earlier ones on the same key, so
				// LEFT_PRESSED followed by LEFT_REALEASED sends "left":"up".
				for (MouseButtons button : pressedButtons) {
					switch (button) {
					case LEFT_PRESSED: {
						jsonButtons.put("left", "down");
						break;
					}
					case LEFT_REALEASED: {
						jsonButtons.put("left", "up");
						break;

					}
					case RIGHT_PRESSED: {
						jsonButtons.put("right", "down");
						break;
					}
					case RIGHT_REALEASED: {
						jsonButtons.put("right", "up");
						break;
					}
					case MIDDLE_PRESSED: {
						jsonButtons.put("middle", "down");
						break;
					}
					case MIDDLE_REALEASED: {
						jsonButtons.put("middle", "up");
						break;
					}

					}

				}
				requestJson.put("buttons", jsonButtons);
			}
			// With zero deltas and null buttons the body is {} and is still queued.
			getRequest().setJson(requestJson);

			addToRequestQueue();
		} catch (JSONException e) {
			// On a JSON error nothing is queued, so the callback never fires for this call.
			TLog.e(LOG, "JSONException: " + e.getMessage());
		}
	}
	
	@Override
	protected void sendResponse() {
		if(!getResponse().isBIsSuccess()) {
			// Every failure is reported with id -1.
			mCb.onError(-1);
		} else {
			mCb.onSuccess();
		}
	}
	
	public interface TvMousePointerCallback {
		void onSuccess();
		void onError(int id);
	}

}
