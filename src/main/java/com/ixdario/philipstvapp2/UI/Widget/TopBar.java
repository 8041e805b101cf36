/*
 * A navigation bar view with a back button, a title, an options button and a remote-control
 * button, inflated into itself during construction. Callers register one callback per button; each
 * register call replaces the previous one. With no back callback, the back button falls back to
 * the host Activity's back handling. setDeviceOff dims the title and options button and disables
 * the options button.
 */
package com.ixdario.philipstvapp2.UI.Widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;

/**
 * A top navigate bar containing back button, option menu
 */
public class TopBar extends LinearLayout {
    private static final String TAG = TopBar.class.getSimpleName();
    private RelativeLayout backButton;
    private RelativeLayout optionMenu;
    private RelativeLayout remoteControl;
    private TextView titleText;
    /**
     * The options button callback; clicks are ignored while it is null.
     */
    private ItemClickCallBack callBack;
    private ItemClickCallBack backCallBack;
    private ItemClickCallBack remoteCallBack;

    public TopBar(Context context) {
        super(context);
        init();
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        TLog.d(TAG, "init()");
        LayoutInflater.from(getContext()).inflate(R.layout.widget_topbar, this);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        TLog.d(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();

    }

    private void initView() {
        TLog.d(TAG, "initView()");
        backButton = (RelativeLayout) findViewById(R.id.topbar_back);
        optionMenu = (RelativeLayout) findViewById(R.id.topbar_option);
        remoteControl = (RelativeLayout)findViewById(R.id.topbar_remote);

        // The fallback casts the view's context to Activity, so a TopBar built with a context that
        // is not an Activity needs a registered back callback.
        backButton.setOnClickListener(view -> {
            if(backCallBack == null){
                ((Activity)(getContext())).onBackPressed();
            }
            else{
                backCallBack.itemClick(view);
            }
        });
        optionMenu.setOnClickListener(view -> {
            if(callBack!=null) {
                callBack.itemClick(view);
            }
        });

        remoteControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is only sent when a callback is registered, so clicks with
                // no callback are neither handled nor traced.
                if(remoteCallBack !=null) {
                    AnalyticsUtils.traceToGA("remote_control",null,null,null);
                    remoteCallBack.itemClick(view);
                }
            }
        });
        titleText = (TextView) findViewById(R.id.topbar_title);
    }

    public void setTitleText(String titleString){
        TLog.d(TAG, "setTitleText(): " + titleString);
        titleText.setText(titleString);
    }

    /**
     * INVISIBLE keeps the back button's space in the layout, while the other hide methods use GONE
     * and free their space.
     */
    public void hideBack(){
        TLog.d(TAG, "hideBack()");
        backButton.setVisibility(INVISIBLE);
    }

    public void showBack(){
        TLog.d(TAG, "showBack()");
        backButton.setVisibility(VISIBLE);
    }

    public void showOption(){
        TLog.d(TAG, "showOption()");
        optionMenu.setVisibility(VISIBLE);
    }

    public void hideOption(){
        TLog.d(TAG, "hideOption()");
        optionMenu.setVisibility(GONE);
    }

    public void showRemoteControl(){
        TLog.d(TAG,"showRemoteControl()");
        remoteControl.setVisibility(VISIBLE);
    }

    public void hideRemoteControl(){
        TLog.d(TAG,"hideRemoteControl()");
        remoteControl.setVisibility(GONE);
    }

    public void registerMoreClick(ItemClickCallBack callBack){
        this.callBack = callBack;
    }

    /**
     * Passing null brings back the default Activity back behavior.
     */
    public void registerBackClick(ItemClickCallBack callBack){
        this.backCallBack = callBack;
    }

    public void registerRemoteClick(ItemClickCallBack callBack){
        this.remoteCallBack = callBack;
    }

    /**
     * enable=true means the device is off: the title and options button are dimmed to 0.32 alpha
     * and the options button stops taking clicks. Back and remote buttons are not changed.
     */
    public void setDeviceOff(boolean enable){
        if(enable){
            titleText.setAlpha(0.32F);
            optionMenu.setEnabled(false);
            optionMenu.setAlpha(0.32F);

        }else{
            titleText.setAlpha(1.0F);
            optionMenu.setEnabled(true);
            optionMenu.setAlpha(1.0F);
        }
    }

    public static interface ItemClickCallBack{
        void itemClick(View v);
    }
}
