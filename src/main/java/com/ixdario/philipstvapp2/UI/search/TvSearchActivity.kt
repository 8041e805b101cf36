/*
 * Screen that takes typed text and sends it to a TV as a global search launch request. On creation
 * it reads the device model for the id from the launch intent and keeps it current through a
 * state-change callback, which onDestroy unregisters. The keyboard's done action checks that the
 * phone shares the TV's network, then asks the remote control to launch the search with the text,
 * with this activity as the result callback.
 */
package com.ixdario.philipstvapp2.UI.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.Presenter.PTASdk
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.DefaultTVStateCallback
import com.ixdario.philipstvapp2.Presenter.Utils.PresenterUtils
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvApplicationList
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity
import com.ixdario.philipstvapp2.UI.RemoteControl.RemoteControlActivity
import com.ixdario.philipstvapp2.UI.Widget.TopBar
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils
import com.ixdario.philipstvapp2.UIUtils.UIUtils

class TvSearchActivity : BaseActivity(), DeviceFunctions.TvActivityLaunch.TvActivityLaunchCallback {

    val activity: TvSearchActivity = this

    /**
     * Read once, on first use, from the DEVICE_ID extra that launch sets; an empty string stands
     * in when the extra is missing.
     */
    private val deviceId: String by lazy {
        intent.getStringExtra("DEVICE_ID") ?: ""
    }


    /**
     * Re-reads the device model on each reported TV state change, so the SSID check and the online
     * test use current data.
     */
    private val statusCallback by lazy {
        object : DefaultTVStateCallback() {
            override fun onTVStateChange(deviceID: String?) {
                getDeviceInfo()
            }
        }
    }

    lateinit var inputText: EditText
    var currentDeviceModel: PTADeviceModel? = null

    companion object {
        @JvmStatic
        fun launch(context: Context, deviceId: String) {
            Intent(context, TvSearchActivity::class.java).apply {
                putExtra("DEVICE_ID", deviceId)
            }.also { context.startActivity(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_search)
        inputText = findViewById(R.id.wg_editText)
        inputText.requestFocus()
        initTopbar()

        PTASdk.getInstance().ptaRegisterDeviceInformationChange(deviceId, null)
        // The model is fetched before the callback is registered, so currentDeviceModel is set
        // even if no state change is ever reported.
        getDeviceInfo()
        PTASdk.getInstance().ptaRegisterDeviceInformationChange(deviceId, statusCallback)

        inputText.setOnEditorActionListener { v, actionId, event ->

            Log.i("hzb", actionId.toString() + "")
            // Empty text returns false, which leaves the event to default handling and sends
            // nothing.
            if (v.text.isEmpty()) {
                return@setOnEditorActionListener false
            }
            // Only the done action sends the search; other actions on non-empty text still hide
            // the keyboard and count as handled.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                sendTextCommand(v.text.toString())
                AnalyticsUtils.traceToGA("home_text_search", null, null, null)
            }
            inputText.requestFocus()
            hideKeyboard(activity)
            true
        }

        //hide keyboard
        findViewById<View>(R.id.root_view).setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    var focusView = activity.currentFocus
                    if (focusView != null && focusView is EditText) {
                        UIUtils.hideKeyboard(focusView, activity)
                    }
                }
            }
            // Returning false lets the touch carry on to default handling.
            false
        }
    }

    override fun onDestroy() {
        // Drops the callback registered in onCreate, which calls back into this activity.
        PTASdk.getInstance().unRegisterTVStateChangeCallback(statusCallback)
        super.onDestroy()
    }

    private fun getDeviceInfo() {
        currentDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(deviceId)
    }

    private fun initTopbar() {
        val topBar: TopBar = findViewById(R.id.wg_topbar)
        topBar.apply {
            setTitleText(getString(R.string.pta_search_bar_search))
            showBack()
            showRemoteControl()
            registerRemoteClick {
                RemoteControlActivity.launch(activity, deviceId)
            }
        }
    }

    private fun sendTextCommand(content: String) {
        // ssid stays null when the model or its tvCommonAttribute is absent, and is passed as is
        // to the network check and the dialog.
        val ssid = currentDeviceModel?.let { model ->
            model.tvCommonAttribute?.let { attr ->
                attr.ssid
            }
        }
        if (!UIUtils.inSameNetwork(activity, ssid)) {
            UIUtils.showConnectionFailDialog(activity, ssid, null)
            return
        }

        val appDevice: AppDevice? = PresenterUtils.getAppDeviceByID(deviceId)
        // Launch request carrying the global search intent action and the typed text; the other
        // fields are null or zero.
        val info = TvApplicationList.AppDetails(
            null,
            null,
            null,
            "android.search.action.GLOBAL_SEARCH",
            0,
            null,
            content,
            null
        )
        // Nothing is sent if no AppDevice matches the id; this activity gets the result through
        // onSuccess or onAppLaunchError.
        appDevice?.let {
            PTASdk.getInstance().remoteControl.sendLaunchApp(it, info, activity)
        }
    }

    private fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(inputText.windowToken, 0)
    }

    override fun onSuccess() {
    }

    /**
     * Posted to the UI thread; the failure dialog shows only when the model reports the TV
     * offline, and with no model nothing shows.
     */
    override fun onAppLaunchError(errorCode: Int) {
        runOnUiThread {
            currentDeviceModel?.tvCommonAttribute?.let {
                if (!it.isOnline()) {
                    UIUtils.showOperationFailDialog(activity, null)
                }
            }
        }
    }
}
