/*
 * Keeps the TV's on-screen keyboard text in step by sending single key presses: visibility
 * requests go straight to TvOskbVisibility, and each text change becomes backspaces plus typed
 * characters. The last text sent is cached so that each call sends only the difference.
 */
package com.ixdario.philipstvapp2.device;

import com.ixdario.philipstvapp2.json.TvInputKeySendV1;
import com.ixdario.philipstvapp2.json.TvOskbVisibility;
import com.ixdario.philipstvapp2.utils.TLog;

public class OnScreenKeyBoardV1 implements DeviceFunctions.TvOnScreenKeyBoard, DeviceFunctions.TvInputKey.TvInputKeyCallback {
	private final static String LOG = OnScreenKeyBoardV1.class.getSimpleName();

	private static final String BACKSPACE_UNICODE_STRING = "\\8"; // [5C, 38] [backslash, '8']
	private final TvOnScreenKeyboardCallback mCb;
	private final AppDevice mDevice;
	private String mCurrentString = null;

	public OnScreenKeyBoardV1(AppDevice device, TvOnScreenKeyboardCallback cb)
	{
		mDevice = device;
		mCb=cb;

		if(cb==null)
			throw new IllegalArgumentException("Callback parameter cannot be NULL");

	}

	@Override
	public void getAsyncVisiblity()
	{
		new TvOskbVisibility(mDevice,mCb).getAsyncVisiblity();
	}

	@Override
	public void setAsyncVisibility(boolean visible)
	{
		new TvOskbVisibility(mDevice,mCb).setAsyncVisibility(visible);
	}

	@Override
	public void setAsync(String value,String pin)
	{
		if (mCurrentString == null) {
			// Seeded once from the device's initial string; later calls diff against the value
			// sent last.
			mCurrentString = mDevice.getTvCurrentInfo().getInitialString();
		}

		int limit = 0;
		final int currentStringLen = mCurrentString.length();
		final int newStringLen = value.length();
		// limit ends as the length of the shared prefix. Example: "hello" to "help" gives limit 3,
		// so two backspaces erase "lo" and one key sends "p".
		while ((currentStringLen > limit) && (newStringLen > limit)) {
			if (mCurrentString.charAt(limit) == value.charAt(limit)) {
				limit++;
			} else {
				break;
			}
		}
		for (int i = limit; i < currentStringLen; i++) {
			// Issue backspace
			new TvInputKeySendV1(mDevice, this).setAsync(BACKSPACE_UNICODE_STRING);
		}
		for (int i = limit; i < newStringLen; i++) {
			new TvInputKeySendV1(mDevice, this).setAsync(String.valueOf(value.charAt(i)));
		}
		mCurrentString = value;
	}

	@Override
	public void onSuccess()
	{
		// No need to inform the user of this
	}

	@Override
	public void onError(int errNo)
	{
		// Failures are only logged; mCurrentString was already updated by setAsync and is not
		// rolled back.
		TLog.w(LOG,"Key send error:"+errNo);
	}
}
