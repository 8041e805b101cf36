package com.ixdario.philipstvapp2.TVEngine.Engine.Device;

import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvInputKeySendV1;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvOskbVisibility;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * Implementation of {@code TvOnScreenKeyBoard}
 */
public class OnScreenKeyBoardV1 implements DeviceFunctions.TvOnScreenKeyBoard,
        DeviceFunctions.TvInputKey.TvInputKeyCallback {
    private static final String BACKSPACE_UNICODE_STRING = "\\8"; //$NON-NLS-1$
    private static final String LOG = OnScreenKeyBoardV1.class.getSimpleName();

    private final AppDevice mDevice;
    private final TvOnScreenKeyboardCallback mCb;
    private String mCurrentString = null;

    public OnScreenKeyBoardV1(AppDevice device,
            TvOnScreenKeyboardCallback cb) {
        mDevice = device;
        mCb = cb;
        // The fields are assigned before this check, but a null callback still aborts
        // construction.
        if (null == cb) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void getAsyncVisiblity() {
        final TvOskbVisibility getVisibility = new TvOskbVisibility(mDevice, mCb);
        getVisibility.getAsyncVisiblity();
    }

    @Override
    public void setAsyncVisibility(boolean isOnScreenKeyboardActive) {
        final TvOskbVisibility setVisibility = new TvOskbVisibility(mDevice, mCb);
        setVisibility.setAsyncVisibility(isOnScreenKeyboardActive);
    }

    /**
     * previousText is ignored. The diff runs against the locally tracked text. For example, with
     * current "hello" and new "help", the common prefix "hel" gives diffPos 3, so two backspaces
     * are sent and then "p".
     */
    @Override
    public void setAsync(String previousText, String newText) {
        /* If the current state of the string is not known yet, start from the TV's initial string. */
        if (null == mCurrentString ) {
            // Seeded from the TV only once. After that the tracked text changes only through this
            // method.
            mCurrentString = mDevice.getTvCurrentInfo().getInitialString();
        }
        /* Find the position where the old and new string start to differ*/
        int diffPos = 0;
        final int len1 = mCurrentString.length();
        final int len2 = newText.length();
        while(len1 > diffPos &&
                len2 > diffPos &&
                mCurrentString.charAt(diffPos) == newText.charAt(diffPos)) {
            diffPos++;
        }
        /* Delete all chars that follow the mismatch position in mCurrentString  */
        for (int pos = diffPos; pos < len1; pos++) {
            // Each character costs one separate asynchronous request, one per backspace or typed
            // character.
            new TvInputKeySendV1(mDevice, this).setAsync(BACKSPACE_UNICODE_STRING);
        }
        /* Add all chars that follow the mismatch position in newText  */
        for (int pos = diffPos; pos < len2; pos++) {
            new TvInputKeySendV1(mDevice, this).setAsync(String.valueOf(newText.charAt(pos)));
        }
        /* Update Current String */
        mCurrentString = newText;
    }

    @Override
    public void onError(int error) {
        // Failures are only logged. mCurrentString has already moved on to the new text, so it can
        // differ from what the TV shows.
        TLog.w(LOG, "Key send error:" +error);
    }

    @Override
    public void onSuccess() {
        // No feedback
    }
}
