/*
 * Shared helper that shows the favourites-update timeout error dialog.
 */
package com.ixdario.philipstvapp2.UI.Channels.Utils;

import android.content.Context;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.Widget.Error_Dialog;

public class ChannelUtils {
    // Show a dialog when TV context is out of date.
    public static void showTVContextError(Context context) {
        Error_Dialog errorDialog = new Error_Dialog(context);
        errorDialog.setErrorTitle(context.getString(R.string.pta_timeout_title));
        errorDialog.setErrorMessage(context.getString(R.string.pta_channel_update_favourities_msg));
        // Only the confirm button remains, and no option handler is set here.
        errorDialog.hideCancelButton();
        errorDialog.show();
    }
}
