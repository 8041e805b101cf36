/*
 * Presents a full-width dialog anchored to the bottom, with four rows. A tap on scan, IP or QR
 * code reports 1, 2 or 3 to the registered listener, and a tap on cancel calls cancel. Each of the
 * four rows then dismisses the dialog.
 */
package com.ixdario.philipstvapp2.appsettings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class FindTvDialog extends Dialog implements View.OnClickListener{

    /**
     * Codes passed to OnClickListener.click: 1 for scan, 2 for IP, 3 for QR code.
     */
    public final static int dialog_one = 1;
    public final static int dialog_two = 2;
    public final static int dialog_three = 3;

    public final static String LOG = "FindTvDialog";
    private JeevesLauncherActivity mActivity;

    private int mEnterType = dialog_one;

    /**
     * Receives the row choice: click gets one of the dialog codes, and cancel covers the cancel
     * row.
     */
    interface  OnClickListener {
        public void click(int id);
        public void cancel();
    }
    public OnClickListener onClickListener;

    public FindTvDialog(Context context, int enterType) {
        super(context,R.style.myDialogTheme);
        // The cast throws ClassCastException unless the context is the launcher activity.
        mActivity = (JeevesLauncherActivity) context;
        mEnterType = enterType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_tv_dialog_layout);

        initView();
    }

    private void initView(){
        TLog.i(LOG," onCreateView :");

        findViewById(R.id.scanTvLinearLayout).setOnClickListener(this);
        findViewById(R.id.ipLinearLayout).setOnClickListener(this);
        findViewById(R.id.qrCodeLinearLayout).setOnClickListener(this);
        findViewById(R.id.cancelLinearLayout).setOnClickListener(this);

        // Anchors the window to the bottom and stretches it to full width. The changed attributes
        // only take effect once they are passed back through setAttributes.
        getWindow().setGravity(Gravity.BOTTOM);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.getDecorView().measure(params.width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.scanTvLinearLayout:
                // The listener is optional, and the dialog dismisses whether or not one is set.
                if (null != onClickListener) onClickListener.click(dialog_one);
                this.dismiss();
                break;
            case R.id.ipLinearLayout:
                if (null != onClickListener) onClickListener.click(dialog_two);
                this.dismiss();
                break;
            case R.id.qrCodeLinearLayout:
                if (null != onClickListener) onClickListener.click(dialog_three);
                this.dismiss();
                break;
            case R.id.cancelLinearLayout:
                if (null != onClickListener) onClickListener.cancel();
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
