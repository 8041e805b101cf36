/*
 * Shows the user's selected Hue lamps as draggable bulbs around a TV, lets the user set each
 * lamp's position, height and brightness, and sends the result to the TV. onCreate reconnects the
 * bridge from cached preferences, asks the TV for settings, power state and a lock, rebuilds the
 * lamp list from the cache and the bridge, and creates one HueBulb view per lamp the bridge
 * reports. Edits from the overlay, switch and seek bar change the Lamp objects held by the
 * ambilight Hue instance and reveal the save button. Saving is gated by two flags: isApplying
 * marks a save in progress and hasLock records a granted lock, so a configuration is posted either
 * at once or after onLockSuccess. While the screen is resumed, a 5-second timer and a message
 * handler keep the reachability shading of the bulbs current.
 */
package com.ixdario.philipstvapp2.UI.hue

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import com.philips.lighting.hue.sdk.PHAccessPoint
import com.philips.lighting.model.PHLight
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.Lamp
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvHuePowerState
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine
import com.ixdario.philipstvapp2.UI.Widget.Error_Dialog
import com.ixdario.philipstvapp2.UI.Widget.MenuList
import com.ixdario.philipstvapp2.UI.hue.callback.DefaultHueCallback
import com.ixdario.philipstvapp2.UI.hue.widget.HueBulb
import com.ixdario.philipstvapp2.UI.hue.widget.HueBulbPlacementOverlay
import com.ixdario.philipstvapp2.UI.hue.widget.Switch
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils
import com.ixdario.philipstvapp2.UIUtils.UIUtils
import com.ixdario.philipstvapp2.UIUtils.printLog

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

class HueControlActivity : BaseHueActivity(), DefaultHueCallback {

    companion object {
        /**
         * Starts the screen for one TV. The id travels as the DEVICE_ID extra, which devicesId
         * reads back and replaces with an empty string when it is absent.
         */
        @JvmStatic
        fun launch(context: Context,deviceId: String) {
            val i = Intent(context, HueControlActivity::class.java)
            i.putExtra("DEVICE_ID", deviceId)
            context.startActivity(i)
        }

    }




    private val hueDragLayout by lazy { findViewById<HueBulbPlacementOverlay>(R.id.wg_hue_drag) }
    private val heightLayout by lazy { findViewById<View>(R.id.height_layout) }
    private val brightLayout by lazy { findViewById<View>(R.id.bright_layout) }
    private val wgSeekBar by lazy { findViewById<SeekBar>(R.id.brightness_seekbar) }
    private val wgSwitch by lazy { findViewById<Switch>(R.id.wg_switch) }
    private val wgSwitchTv by lazy { findViewById<TextView>(R.id.wg_switch_text) }
    private val wgSave by lazy { findViewById<View>(R.id.wg_save) }
    private val wgLockFailLayout by lazy { findViewById<View>(R.id.wg_lock_fail) }
    private val wgStatusInfo by lazy { findViewById<View>(R.id.wg_status_info) }
    private val wgStatusTitle by lazy { findViewById<TextView>(R.id.textView2) }
    private val wgRetry by lazy { findViewById<View>(R.id.wg_retry) }
    private val ambilightHelper: AmbilightHelper by lazy { AppEngine.getInstance().ambilightHelper }
    /**
     * Created on first use. It is shown when a save starts and dismissed when the send succeeds or
     * fails.
     */
    private val loadingDialog: Dialog by lazy {
        Dialog(this, R.style.Dialog).apply {
            setContentView(R.layout.layout_loading)
        }
    }

    /**
     * Runs on the main looper, so its view updates happen on the UI thread. Only
     * HUE_CONFIG_CACHE_UPDATE is acted on: light states are copied from the bridge, then each
     * selected bulb is re-shaded by reachability. It is registered in onResume and removed in
     * onPause.
     */
    private val mMessageHandler: Handler by lazy { object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (MessagePumpEngine.MessageID.getID(msg.what)) {
                MessagePumpEngine.MessageID.HUE_CONFIG_CACHE_UPDATE -> {
                    updateAllLampsLightState()
                    for (id in mSelectedLampIdList) {
                        val view = mSelectedLampViewList[id]
                        checkAndSetBulbGrayout(mSelectedLampList[id], view)
                    }
                }
                else -> {}
            }
        }
    } }
    /**
     * Reads the bridge MAC, the IP and the last user name from preferences. It points the TV's Hue
     * instance at the cached bridge MAC, then connects with an access point built from those three
     * values and registers the SDK listener.
     */
    private fun initBridgeSdk() {
        val bridgeMac= JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC)
        val bridgeIp= JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_IP)
        //reset bridge for the TV
        hueDataManager?.getAmbilightHueInstance()?.setBridge(bridgeMac)
        //try to reconnect using the cached info
        val userName = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME)
        ahBridgeManager?.connectToBridge(PHAccessPoint(bridgeIp, userName, bridgeMac))
        ahBridgeManager?.registerSDKListener()
    }

    /**
     * A granted lock is remembered so later saves skip acquiring it. If the user already pressed
     * save while waiting, the pending configuration is posted now.
     */
    override fun onLockSuccess(token: String?) {
        super.onLockSuccess(token)
        hasLock.set(true)
        if (isApplying.get()) {
            postConfiguration()
        }
    }

    /**
     * Passed to the failure layout, which appears only when a save is in progress; otherwise only
     * the loading dialog is dismissed.
     */
    override fun onLockFailure(failureError: Int) {
        super.onLockFailure(failureError)
        showFailLayout(failureError)
    }

    /**
     * True from a save click until the configuration is sent or fails. It guards showFailLayout
     * and the deferred posting in onLockSuccess.
     */
    private val isApplying = AtomicBoolean(false)
    /**
     * Cleared on a 409 configuration error and in onDestroy, so the next save asks for the lock
     * again.
     */
    private val hasLock = AtomicBoolean(false)

    /**
     * Switches to the UI thread, saves the sent lamps to preferences, then hides the save button
     * and the brightness and height controls and clears the overlay selection, which ends the
     * save.
     */
    override fun onConfigurationSent() {
        super.onConfigurationSent()
        runOnUiThread {
            AppUtils.setLampsToPreference(hueDataManager?.getAmbilightHueInstance()?.lamps)
            loadingDialog.dismiss()
            wgSave.visibility = View.GONE
            isApplying.set(false)
            brightLayout.visibility = View.GONE
            heightLayout.visibility = View.GONE
            hueDragLayout.resetSelect()
        }
    }

    /**
     * Only the power-state value is used: it is passed to hueDataManager, and errors and success
     * are ignored.
     */
    private val mHuePowerStateCallBack: TvHuePowerState.ITvHuePowerStateReceived by lazy { object : TvHuePowerState.ITvHuePowerStateReceived {
        override fun onTvHuePowerStateReceived(isPowerOn: Boolean) {
            hueDataManager?.updateCurrentHuePowerState(isPowerOn)
        }

        override fun onError(error: Int) {}
        override fun onSuccess() {}
    } }



    /**
     * Makes no requests when the TV check fails. Because the lock is requested here, a later save
     * can post at once if the lock was already granted.
     */
    private fun getLampDataFromTv() {
        if(!checkTvStatus()){
            return
        }
        ambilightHelper.fetchAmbilightSettings()
        hueDataManager?.getHuePowerState(mHuePowerStateCallBack)
        hueDataManager?.acquireLock()
    }

    /**
     * Stops after the base setup when the TV is not valid; the check's dialog then finishes the
     * activity. initBridgeSdk runs before initLampsData reads lights from ahBridgeManager,
     * initLampsData fills the maps that displayBulbs turns into views, and initEvent then wires
     * those views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!checkTvStatus()) {
            return
        }
        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.HUE_CONFIG_TO_DEVICE_ID,devicesId)
        initBridgeSdk()
        getLampDataFromTv()
        initLampsData()
        displayBulbs()
        initEvent()
    }

    /**
     * Ids of every Lamp restored into the Hue instance, in list order. This list sets the order of
     * bulbs in addLampsViewToOverlay.
     */
    private val mSelectedLampIdList = ArrayList<String>()
    /**
     * Bulb views keyed by light id, rebuilt by displayBulbs.
     */
    private val mSelectedLampViewList = HashMap<String, HueBulb>()
    /**
     * Bridge lights keyed by identifier. Only ids whose light the SDK currently reports get an
     * entry, so a lamp without an entry gets no bulb view.
     */
    private val mSelectedLampList = HashMap<String, PHLight>()
    /**
     * Creates a view only for lamps present in mSelectedLampList, then places the views and
     * refreshes the controls for any current selection.
     */
    private fun displayBulbs() {
        mSelectedLampViewList.clear()
        mSelectedLampList.forEach {
            val lampView = createLampView(it.value)
            mSelectedLampViewList[it.key] = lampView
        }
        addLampsViewToOverlay()
        showDragBulbsUI()
    }

    /**
     * With no selection, both control panels are hidden. Otherwise the chosen bulb blinks on the
     * bridge and is marked selected, the height switch follows its Lamp, and the seek bar shows
     * its brightness, or 0 when the Lamp is not found.
     */
    private fun showDragBulbsUI() {
            if (mSelectedLampId.isNullOrBlank()) {
                brightLayout.visibility = View.GONE
                heightLayout.visibility = View.GONE
            } else {
                val lightToBlink = ahBridgeManager?.getBulbById(mSelectedLampId)
                ahBridgeManager?.blinkBulbById(lightToBlink)
                mSelectedLampView = mSelectedLampViewList[mSelectedLampId]
                val currentLamp = hueDataManager?.getAmbilightHueInstance()?.lamps?.firstOrNull { it.id == mSelectedLampId }
                refreshLampHeightStateUI(mSelectedLampId, currentLamp)
                mSelectedLampView?.isSelected = true
                brightLayout.visibility = View.VISIBLE
                wgSeekBar.progress = currentLamp?.brightness ?: 0
            }

    }


    /**
     * Rebuilds the Hue instance's lamp list. Selected ids come from preferences, or from the
     * cached lamps when that set is null or empty. Each id takes its cached Lamp; failing that, a
     * bridge light with the same identifier yields a default Lamp; an id with neither is dropped.
     * For example, ids {1,2,5} with cache {1} and bridge lights {1,2} give lamps 1 and 2.
     */
    private fun initLampsData() {
        if (!checkTvStatus()) {
            return
        }
        val cacheLampList: MutableList<Lamp>? = AppUtils.getLocalLampsFromPreference()
        var selectedIds = JeevesPreferences.getStringSet(JeevesPreferences.SHAREDPREFERENCE_KEY.SELECTED_LIGHT_ID_SET)
        if (selectedIds == null || selectedIds.isEmpty() == true) {
            selectedIds = cacheLampList?.map { it.id }?.toSet()
        }
        hueDataManager?.getAmbilightHueInstance()?.let {
            it.lamps.clear()
            //restore selected Light from Cache
            selectedIds?.forEach { id ->
                var lamp = cacheLampList?.firstOrNull { lampFromCahce -> lampFromCahce.id == id }
                if (lamp == null) {
                    //not cached: build a default lamp from the bridge's light
                    ahBridgeManager?.getAllLights()?.firstOrNull { phLight -> phLight.identifier == id }?.let { phLight ->
                        lamp = Lamp().apply {
                            this.id = phLight.identifier
                            this.angle = HueBulbPlacementOverlay.BULB_ANGLE.TOP_SIDE_LEFT.title
                            this.distance = HueBulbPlacementOverlay.BULB_DISTANCE.SAME_PLANE_AS_SCREEN.title
                        }
                    }
                }
                // Only resolved lamps are added, so the list never holds null entries.
                lamp?.let { realLamp ->
                    it.lamps.add(realLamp)
                }

            }
            //refresh current device's selected light
            hueDataManager?.setSelectedLampList(
                    ahBridgeManager?.refreshLightsFromSDK()?.filter { selectedIds?.contains(it.identifier) == true }
            )
            it.setBridge(JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC))
            //refresh the map data
            it.lamps?.forEach { lamp ->
                mSelectedLampIdList.add(lamp.id)
                // A lamp whose light is missing from the selected SDK list still gets its id in
                // mSelectedLampIdList, but no entry in the map.
                hueDataManager?.getSelectedLampList()?.firstOrNull { phLightFromSDK ->
                    phLightFromSDK?.identifier == lamp.id
                }?.let { realPHLight ->
                    mSelectedLampList[realPHLight.identifier] = realPHLight
                }

            }
        }
    }

    /**
     * Copies the bridge's latest light state onto the held PHLight objects in place, so
     * checkAndSetBulbGrayout sees current reachability, then gives hueDataManager a new list of
     * those lights. Bridge lights that are not held here are ignored.
     */
    fun updateAllLampsLightState() {
        ahBridgeManager?.refreshLightsFromSDK()?.forEach {
            mSelectedLampList[it.identifier]?.let { caheLight ->
                caheLight.lastKnownLightState = it.lastKnownLightState
            }
        }
        hueDataManager?.selectedLampList = ArrayList(mSelectedLampList.values)
    }


    /**
     * Returns the result of UIUtils.CheckTVValid. Either button of its error dialog finishes the
     * activity.
     */
    private fun checkTvStatus(): Boolean {
        return UIUtils.CheckTVValid(this, currentDeviceModel, object : Error_Dialog.DialogOptionHandle {
            override fun onOkClick() {
                finish()
            }

            override fun onCancelClick() {
                finish()
            }
        })
    }

    private fun initEvent() {
        hueDragLayout.setBulbConfigChangeListener(object : HueBulbPlacementOverlay.IBulbOverlayCallback {
            override fun getLamp(id: String?): Lamp? {
                return hueDataManager?.getAmbilightHueInstance()?.lamps?.firstOrNull { it.id == id }
            }

            // Called after a drag. It updates the matching Lamp's angle, with the AREA_B sides
            // mapped by setRealAngle, and its distance, then refreshes the height controls. The
            // save button is shown even when no Lamp matched.
            override fun onBulbConfigChange(bulbId: String?, disValue: String?, angleValue: String?) {
                printLog { "区域:$disValue 角度:$angleValue" }
                val currentLamp = hueDataManager?.getAmbilightHueInstance()?.lamps?.firstOrNull { it.id == bulbId }
                currentLamp?.let {
                    setRealAngle(it, angleValue)
                    it.distance = disValue
                    refreshLampHeightStateUI(it.id, it)
                }
                wgSave.visibility = View.VISIBLE
            }

            // The tapped view's tag holds the light id set in createLampView. A view that is null
            // or not a HueBulb clears the selection.
            override fun onBulbSelectionChanged(bulbView: View?) {
                mSelectedLampView = bulbView as? HueBulb
                mSelectedLampId = mSelectedLampView?.tag as? String
                showDragBulbsUI()
            }
        })
        // Writes the height to the selected Lamp, re-shades its bulb and moves it in the overlay.
        // For example, a checked switch shows "High" through lampHeightValue.
        wgSwitch.setOnCheckedChangeListener { _, isChecked ->
            wgSwitchTv.text = lampHeightValue[isChecked]
            hueDataManager?.getAmbilightHueInstance()?.lamps?.firstOrNull { it.id == mSelectedLampId }?.isHigh = isChecked //update lamp height
            checkAndSetBulbGrayout(mSelectedLampList[mSelectedLampId], mSelectedLampViewList[mSelectedLampId])
            hueDragLayout.setHubHight(isChecked, mSelectedLampView)
            wgSave.visibility = View.VISIBLE
            hueDragLayout.requestLayout()
        }
        wgSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags change the Lamp, so setting the progress in showDragBulbsUI does
                // not reveal the save button.
                if (fromUser) {
                    hueDataManager?.getAmbilightHueInstance()?.lamps?.firstOrNull { it.id == mSelectedLampId }?.brightness =
                            progress
                    wgSave.visibility = View.VISIBLE
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // Starts a save. With a held lock the configuration is posted now; otherwise onLockSuccess
        // posts it once the lock is granted.
        wgSave.setOnClickListener {
            loadingDialog.show()
            wgLockFailLayout.visibility = View.GONE//hide fail layout before click save again
            isApplying.set(true)
            if (hasLock.get()) {
                postConfiguration()
            } else {
                hueDataManager?.acquireLock()
            }
        }
        // Retry repeats the whole save path, including acquiring the lock again after a 409
        // dropped it.
        wgRetry.setOnClickListener {
            wgSave.performClick()
        }
    }

    /**
     * Keyed by the switch state and used for the switch label.
     */
    val lampHeightValue = hashMapOf(false to "Low", true to "High")

    override val devicesId: String get() {
        return intent.getStringExtra("DEVICE_ID") ?: ""
    }

    override val topTitle: String get() {
        return getString(R.string.pta_home_ambilight_hue)
    }

    override val contentId: Int get() {
        return R.layout.activity_hue_control
    }

    /**
     * Registers this activity as the data manager's listener. The message handler and the timer
     * start only when Hue is supported, and onPause undoes both.
     */
    override fun onResume() {
        super.onResume()
        hueDataManager?.setCurrentListener(this)
        if (AppUtils.isHueSupportable()) {
            MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES)
            loopConfigUpdateIfNeed()
        }
    }

    /**
     * Message ids used to register and unregister the handler; the same array is passed to both
     * calls.
     */
    private val MESSAGES = arrayOf(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST, MessagePumpEngine.MessageID.HUE_CONFIG_CACHE_UPDATE)
    private var mTimer: CountDownTimer? = null
    /**
     * A Long.MAX_VALUE duration does not finish in practice, so the timer ticks every 5 s, asking
     * the bridge manager to recheck its config cache until onPause cancels it. Each onResume
     * creates a new timer.
     */
    private fun loopConfigUpdateIfNeed() {
        mTimer = object : CountDownTimer(Long.MAX_VALUE, 5 * 1000L) {
            override fun onFinish() {
            }

            override fun onTick(millisUntilFinished: Long) {
                ahBridgeManager?.recheckConfigCacheUpdate()
            }

        }
        mTimer?.start()
    }

    override fun onPause() {
        super.onPause()
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES)
        mTimer?.cancel()
        mTimer = null
    }

    /**
     * Sends the immersion value, or 0 when it is unknown, with the current lamps, or an empty list
     * when there are none, then logs them to analytics.
     */
    private fun postConfiguration() {
        hueDataManager?.let { dataManager ->
            dataManager.setConfiguration(hueDataManager?.getAmbilightHueInstance()?.immersion
                    ?: 0, hueDataManager?.getAmbilightHueInstance()?.lamps
                    ?: ArrayList())
        }
        logConfigToGA()
    }

    /**
     * Sends four events per lamp: angle code, distance code, brightness and height.
     */
    private fun logConfigToGA() {
        hueDataManager?.getAmbilightHueInstance()?.lamps!!.forEach { lamp ->
            AnalyticsUtils.traceToGA("ambilight_hue_set_angle", null, null, getAngleStringForGA(lamp))
            AnalyticsUtils.traceToGA("ambilight_hue_set_distance", null, null, getDistanceStringForGA(lamp))
            AnalyticsUtils.traceToGA("ambilight_hue_set_brightness", null, null, lamp.brightness.toString())
            AnalyticsUtils.traceToGA("ambilight_hue_set_height", null, null, if (lamp.isHigh) "high" else "low")
        }
    }

    /**
     * Shortens the angle title for analytics; for example, "TOP_SIDE_LEFT" gives "TSL". Unknown or
     * null titles give null.
     */
    private fun getAngleStringForGA(lamp: Lamp): String? {
        return when (lamp.angle) {
            "BOTTOM_SIDE_LEFT" -> {
                "BSL"
            }
            "LEFT_SIDE_DOWN" -> {
                "LSD"
            }
            "LEFT_SIDE_UP" -> {
                "LSU"
            }
            "TOP_SIDE_LEFT" -> {
                "TSL"
            }
            "TOP_SIDE_MIDDLE" -> {
                "TSM"
            }
            "TOP_SIDE_RIGHT" -> {
                "TSR"
            }
            "RIGHT_SIDE_UP" -> {
                "RSU"
            }
            "RIGHT_SIDE_DOWN" -> {
                "RSD"
            }
            "BOTTOM_SIDE_RIGHT" -> {
                "BSR"
            }
            else -> null
        }
    }

    /**
     * Uses the same scheme for distance; for example, "SAME_PLANE_AS_SCREEN" gives "SPAS", and
     * unknown values give null.
     */
    private fun getDistanceStringForGA(lamp: Lamp): String? {
        return when (lamp.distance) {
            "BEHIND_THE_VIEWER" -> {
                "BTV"
            }
            "SAME_PLANE_AS_VIEWER" -> {
                "SPAV"
            }
            "BETWEEN_VIEWER_AND_SCREEN" -> {
                "BVAS"
            }
            "SAME_PLANE_AS_SCREEN" -> {
                "SPAS"
            }
            else -> {
                null
            }
        }
    }

    /**
     * The two AREA_B overlay values are stored as side-down angles; for example,
     * "AREA_B_LEFT_SIDE" becomes "LEFT_SIDE_DOWN". Any other value, such as "TOP_SIDE_MIDDLE" or
     * null, passes through unchanged.
     */
    private fun setRealAngle(lamp: Lamp, angle: String?) {
        lamp.angle = when (angle) {
            "AREA_B_LEFT_SIDE" -> {
                "LEFT_SIDE_DOWN"
            }
            "AREA_B_RIGHT_SIDE" -> {
                "RIGHT_SIDE_DOWN"
            }
            else -> angle
        }
    }

    /**
     * Dims the bulb background to alpha 110 of 255 when the light has no known state or is not
     * reachable, and restores full opacity otherwise. Null arguments are tolerated.
     */
    fun checkAndSetBulbGrayout(light: PHLight?, bulb: HueBulb?) {
        val phLightState = light?.lastKnownLightState
        if (phLightState == null || phLightState?.isReachable != true) {
            bulb?.background?.alpha = 110
        } else {
            bulb?.background?.alpha = 255
        }
    }

    /**
     * A 409 drops the remembered lock so the next save acquires one again.
     */
    override fun onConfigurationError(code: Int) {
        super.onConfigurationError(code)
        if (code == 409) {
            hasLock.set(false)
        }
        showFailLayout(code)
    }

    /**
     * Always dismisses the loading dialog, but shows the fail layout only during a save. It clears
     * isApplying, so a second failure report shows nothing. Code 409 shows the lock-failure title
     * without the status info; any other code shows the not-allowed title with it.
     */
    private fun showFailLayout(code: Int) {
        runOnUiThread {
            loadingDialog.dismiss()
            if (!isApplying.get()) {
                return@runOnUiThread
            }
            isApplying.set(false)
            wgLockFailLayout.visibility = View.VISIBLE
            if (code == 409) {
                wgStatusInfo.visibility = View.GONE
                wgStatusTitle.text = getString(R.string.pta_hue_lamp_lock_fail)
                AnalyticsUtils.traceToGA("ambilight_hue_retry_for_configuration_fail", null, null, "ambilight_hue_config_error_1")
            } else {
                wgStatusInfo.visibility = View.VISIBLE
                wgStatusTitle.text = getString(R.string.pta_hue_config_not_allowed)
                AnalyticsUtils.traceToGA("ambilight_hue_retry_for_configuration_fail", null, null, "ambilight_hue_config_error_2")
            }
        }
    }

    /**
     * Opens the bridge search or the lamp choice for this device. Every option, whether handled
     * here or not, is traced to analytics.
     */
    override fun handleOptionSelected(itemId: MenuList.CC_POPUP_ITEM) {
        super.handleOptionSelected(itemId)
        if (itemId == MenuList.CC_POPUP_ITEM.HUE_BRIDGE) {
            HueFoundBridgeActivity.launch(this,true,devicesId)
        } else if (itemId == MenuList.CC_POPUP_ITEM.HUE_LAMP) {
            ChooseLampsActivity.launch(this,devicesId,true)
        }
        AnalyticsUtils.traceToGA("Ambilight+Hue", itemId.traceEvent, null, null)
    }

    /**
     * Adds the bridge and lamp entries after the base options.
     */
    override fun getMenuOptions(anchor: View): MutableList<MenuList.PopupItem> {
        val options = super.getMenuOptions(anchor).toMutableList()
        options.add(MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.HUE_BRIDGE))
        options.add(MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.HUE_LAMP))
        return options
    }

    /**
     * Releases the TV lock and resets both flags, then detaches the listeners from the data
     * manager and the SDK.
     */
    override fun onDestroy() {
        super.onDestroy()
        hueDataManager?.setCurrentListener(null)
        hueDataManager?.releaseLock()
        hasLock.set(false)
        isApplying.set(false)
        hueDataManager?.stopListeningToMessages()
        ahBridgeManager?.unregisterSDKListener()
    }

    /**
     * Builds one bulb from a bridge light and its stored Lamp. The identifier becomes the view id
     * through toInt, so it must be a decimal string; for example, "3" gives id 3. It is also the
     * tag that onBulbSelectionChanged reads. Missing Lamp values fall back to brightness 0 and to
     * null distance and angle configs.
     */
    private fun createLampView(lightFromSDK: PHLight): HueBulb {
        val lightId = lightFromSDK.getIdentifier()
        val lampToUse: Lamp? = hueDataManager?.getAmbilightHueInstance()?.lamps?.firstOrNull { it.id == lightFromSDK.identifier }
        val hueBulb: HueBulb? =
                LayoutInflater.from(this).inflate(R.layout.hue_bulb_view, hueDragLayout as ViewGroup, false) as HueBulb
        hueBulb!!.setText(lightId)
        hueBulb.setId(lightId.toInt())
        hueBulb.setTag(lightId)
        hueBulb.setPHLight(lightFromSDK)
        hueBulb.setIsHight(lampToUse?.isHigh)
        hueBulb.setBrightness(lampToUse?.brightness ?: 0)
        hueBulb.setDistanceConfig(HueBulbPlacementOverlay.BULB_DISTANCE.values().firstOrNull { it.title == lampToUse?.distance })
        hueBulb.setAngleConfig(HueBulbPlacementOverlay.BULB_ANGLE.values().firstOrNull { it.title == lampToUse?.angle })
        hueBulb.setElevation(16f)
        //update lamp grayout
        checkAndSetBulbGrayout(lightFromSDK, hueBulb)
        return hueBulb
    }

    /**
     * Clears the overlay and re-adds bulbs in mSelectedLampIdList order, skipping ids without a
     * view and marking only the current selection as selected.
     */
    private fun addLampsViewToOverlay() {
        hueDragLayout.removeAllViews()
        mSelectedLampIdList.forEach {
            mSelectedLampViewList[it]?.let { lampView ->
                lampView.isEnabled = true
                lampView.isSelected = it == mSelectedLampId
                val currentLamp = hueDataManager?.getAmbilightHueInstance()?.lamps?.firstOrNull { lamp -> lamp.id == it }
                refreshLampHeightStateUI(it, currentLamp)
                if (lampView.parent == null) {
                    hueDragLayout.addBulbView(it, lampView)
                }
            }

        }
    }

    /**
     * Both are set by onBulbSelectionChanged; null means no bulb is selected.
     */
    private var mSelectedLampId: String? = null
    private var mSelectedLampView: HueBulb? = null
    /**
     * Hides the height switch for lamps on the screen plane, sets the switch from the Lamp (false
     * when the Lamp is null) and re-shades the bulb.
     */
    private fun refreshLampHeightStateUI(bulbId: String?, currentLamp: Lamp?) {
        val lamp = mSelectedLampViewList[bulbId]
        val lampFromSDK: PHLight? = mSelectedLampList[bulbId]
        if (currentLamp?.distance == "SAME_PLANE_AS_SCREEN") {
            //should not display bulb height for distance of plane.
            heightLayout.visibility = View.GONE
        } else {
            heightLayout.visibility = View.VISIBLE
        }
        wgSwitch.isChecked = currentLamp?.isHigh ?: false
        checkAndSetBulbGrayout(lampFromSDK, lamp)
    }

    /**
     * Back first closes the fail layout and leaves the screen only when that layout is already
     * hidden.
     */
    override fun onBackPressed() {
        if (wgLockFailLayout.visibility == View.VISIBLE) {
            wgLockFailLayout.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }


}
