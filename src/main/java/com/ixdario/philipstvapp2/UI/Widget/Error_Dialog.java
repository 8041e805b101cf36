/*
 * A dialog showing an error title, a message and OK/Cancel buttons. The constructor inflates the
 * layout and finds the views, so callers can set texts and hide buttons before show(). onCreate,
 * which runs on the first show, sizes the window and attaches the click listeners. Clicks go to
 * the DialogOptionHandle given to setupOptionHandle, which is read at click time; with no handle,
 * either button just dismisses the dialog.
 */
package com.ixdario.philipstvapp2.UI.Widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class Error_Dialog extends Dialog {

    private static final String TAG = Error_Dialog.class.getSimpleName();

    /**
     * Null until setupOptionHandle is called. Once set, a click never dismisses the dialog by
     * itself, so the handle must call dismiss if it wants that.
     */
    protected DialogOptionHandle handler;

    public Error_Dialog(Context context) {
        super(context);
        init();
    }

    public Error_Dialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected Error_Dialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private TextView errorTitle;
    private TextView errorMessage;
    private TextView okButton;
    private TextView cancelButton;

    /**
     * Runs from every constructor; the Dialog constructor has already created the window, so
     * getWindow() is usable here.
     */
    private void init() {
        TLog.d(TAG, "init()");
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        setContentView(R.layout.widget_error_dialog);

        errorTitle = findViewById(R.id.error_title);
        errorMessage = findViewById(R.id.error_message);
        okButton = findViewById(R.id.dialog_ok);
        cancelButton = findViewById(R.id.dialog_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TLog.d(TAG, "onCreate()");
        resizeDialog();
        initView();
    }

    private void resizeDialog(){
        TLog.d(TAG, "resizeDialog()");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The final width is the screen width minus 19dp on each side. For example, a 1080px
        // screen at density 3 gives 19*3=57 and 1080-114=966px.
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels - convertDpToPixels(19) * 2;
        getWindow().setAttributes(lp);
        // Only touches outside are blocked; the cancelable setting is left as the constructor set
        // it.
        setCanceledOnTouchOutside(false);
    }

    private void initView(){
        TLog.d(TAG, "initView()");
        okButton.setOnClickListener(v -> {
            if (null == handler) {
                dismiss();
            }else{
                handler.onOkClick();
            }
        });

        cancelButton.setOnClickListener(v -> {
            if (null == handler) {
                dismiss();
            }else{
                handler.onCancelClick();
            }
        });
    }

    public void hideCancelButton(){
        TLog.d(TAG, "hideCancelButton()");
        cancelButton.setVisibility(View.GONE);
        setBottomMargin();
    }

    private void setBottomMargin(){
        // The cast requires the OK button's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)okButton.getLayoutParams();
        // Only the bottom margin changes, to 20dp; the left, top and right margins are kept.
        int bottomMargin = AppUtils.dip2px(getContext(), 20);
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, bottomMargin);
        okButton.setLayoutParams(layoutParams);
    }

    /**
     * Unlike hideCancelButton, this leaves the other button's margins unchanged.
     */
    public void hideOkButton(){
        TLog.d(TAG, "hideOkButton()");
        okButton.setVisibility(View.GONE);
    }

    public void setErrorTitle(String errorTitle) {
        TLog.d(TAG, "setErrorTitle(): " + errorTitle);
        this.errorTitle.setText(errorTitle);
    }

    public void setErrorMessage(String errorMessage) {
        TLog.d(TAG, "setErrorMessage(): " + errorMessage);
        this.errorMessage.setText(errorMessage);
    }

    /**
     * The cast truncates: 19dp at density 2.625 gives 49.875, which becomes 49.
     */
    private int convertDpToPixels(int dp) {
        Resources r = getContext().getResources();
        return (int) (dp * r.getDisplayMetrics().density);
    }

    public void setupOptionHandle(DialogOptionHandle handle){
        handler = handle;
    }

    public interface DialogOptionHandle{
        void onOkClick();
        void onCancelClick();
    }
}
