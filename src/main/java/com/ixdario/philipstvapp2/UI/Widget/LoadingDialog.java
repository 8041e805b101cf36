/*
 * A dialog that shows the loading layout on the dialog background, with no text or buttons of its
 * own. The constructor sets the layout, and onCreate, on the first show, sizes the window to its
 * content and stops touches outside it from dismissing the dialog.
 */
package com.ixdario.philipstvapp2.UI.Widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class LoadingDialog extends Dialog {

    private static final String TAG = LoadingDialog.class.getSimpleName();

    public LoadingDialog(Context context) {
        super(context);
        init();
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        TLog.d(TAG, "init()");
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        setContentView(R.layout.widget_loading_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TLog.d(TAG, "onCreate()");
        resizeDialog();
    }

    private void resizeDialog(){
        TLog.d(TAG, "resizeDialog()");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window wraps its content, unlike the other dialogs, which use the screen width minus
        // a margin.
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        // Only outside touches are blocked here; the cancelable setting, which covers the Back
        // key, is left unchanged.
        setCanceledOnTouchOutside(false);
    }

}
