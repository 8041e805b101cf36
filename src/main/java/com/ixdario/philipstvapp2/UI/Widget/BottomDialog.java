package com.ixdario.philipstvapp2.UI.Widget;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdario.philipstvapp2.R;

/**
 * Bottom sheet of the app's pickers, in the app's bottom-sheet style unless a theme is given.
 */
public class BottomDialog extends BottomSheetDialog {

    public BottomDialog(Context context) {
        super(context, R.style.BottomSheetDialog);
    }

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
