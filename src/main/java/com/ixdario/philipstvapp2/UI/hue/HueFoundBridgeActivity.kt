/*
 * Runs the Hue bridge step of Ambilight setup for one TV. On create it either scans for bridges at
 * once or, if the TV is reachable, asks the TV for its identifier and a lock and then for its
 * stored bridge and lamp settings, which come back through the listener callbacks. With local
 * settings and no forced scan it reconnects to the cached bridge and opens HueControlActivity.
 * Otherwise it searches; results reach a main-looper Handler registered in onStart. A bridge MAC
 * sent by the TV is matched against the results and retried by a one-second timer until connected;
 * without a match the user picks a bridge from the list.
 */
package com.ixdario.philipstvapp2.UI.hue

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.philips.lighting.hue.sdk.PHAccessPoint
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AHBridgeManager
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.Lamp
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine.MessageID
import com.ixdario.philipstvapp2.UI.Widget.MenuList
import com.ixdario.philipstvapp2.UI.Widget.TopBar
import com.ixdario.philipstvapp2.UI.hue.adapter.BridgesListAdapter
import com.ixdario.philipstvapp2.UI.hue.widget.HueBulbPlacementOverlay
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils
import com.ixdario.philipstvapp2.UIUtils.UIUtils
import com.ixdario.philipstvapp2.UIUtils.printLog

class HueFoundBridgeActivity : BaseHueActivity(),
    AmbilightHueDataManager.IHueConfigurationChangesListener {

    private val statusLoadingView by lazy {
        findViewById<View>(R.id.wg_status_loading)
    }
    private val wgContent by lazy {
        findViewById<View>(R.id.wg_content)
    }
    private val statusResultView by lazy {
        findViewById<View>(R.id.wg_status_result)
    }
    private val tvStatusInfoView by lazy {
        findViewById<TextView>(R.id.wg_status_info)
    }
    private val tvStatusTitleView by lazy {
        findViewById<TextView>(R.id.wg_status_title)
    }
    private val wgRetryView by lazy {
        findViewById<View>(R.id.wg_retry)
    }
    private val wgPrevious by lazy {
        findViewById<View>(R.id.wg_previous)
    }
    private val wgNext by lazy {
        findViewById<View>(R.id.wg_next)
    }
    private val wgBridgeList by lazy {
        findViewById<RecyclerView>(R.id.wg_bridge_list)
    }

    /**
     * Read once from the launch intent. When true the TV lookup is skipped, and the callbacks
     * below also ignore any local configuration.
     */
    private val enableScanBridge by lazy {
        intent.getBooleanExtra(ONLYSCANBRIDGE, false)
    }
    /**
     * Set only when a bridge MAC sent by the TV matches a found bridge. While it is non-null,
     * onStart restarts the retry timer, and its MAC is the one cached in gotoHueControlActivity.
     */
    var mCurrentPoint: PHAccessPoint? = null

    /**
     * Blocks duplicate doBridgeSearch calls and decides whether a HUE_ERROR message counts as a
     * failed search.
     */
    private var mIsSearching: Boolean = false

    // 每秒重试连接 bridge，连接成功后跳转
    private val mTimer by lazy {
        // With a Long.MAX_VALUE duration the timer does not end by itself. It stops only through
        // the manual onFinish call or through cancel in gotoHueControlActivity and onStop.
        object : CountDownTimer(java.lang.Long.MAX_VALUE, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (ahBridgeManager != null && ahBridgeManager!!.isAccessPointConnected(mCurrentPoint)) {
                    onFinish()
                } else {
                    ahBridgeManager?.connectToBridge(mCurrentPoint)
                }
            }

            override fun onFinish() {
                gotoHueControlActivity()
            }
        }
    }

    companion object {

        const val ONLYSCANBRIDGE = "onlyScanBridge"

        @JvmStatic
        fun launch(context: Context, onlyScanBridge: Boolean, deviceId: String) {
            val intent = Intent(context, HueFoundBridgeActivity::class.java).apply {
                putExtra(ONLYSCANBRIDGE, onlyScanBridge)
                putExtra("DEVICE_ID", deviceId)
            }
            context.startActivity(intent)
        }
    }

    /**
     * These three fields hold what the TV reported. They are filled only in the
     * no-local-configuration branch of onConfigurationReceived.
     */
    private var LampsFromTv: List<Lamp>? = null
    private var ImmersionFromTv = 0
    private var BridgeMacFromTv: String? = null

    /**
     * An item click only brightens the Next button. The chosen bridge is read later from
     * selectPoint when Next is pressed.
     */
    private val mBridgesListAdapter by lazy {
        //初始化 bridge数据
        BridgesListAdapter(this,
            BridgesListAdapter.OnItemClickListener {
                wgNext.alpha = 1.0f
            }, ahBridgeManager)
    }

    /**
     * Registered in onStart and removed in onStop. Only the first two IDs have handling below; the
     * rest fall through to the empty else branch.
     */
    private val MESSAGES = arrayOf(
        MessageID.HUE_ACCESSPOINTS_FOUND,
        MessageID.HUE_ERROR,
        MessageID.CONNECT_TO_TV_BRIDGE,
        MessageID.AE_TV_SELECTION_CHANGE,
        MessageID.HUE_CONNECTED
    )

    private val mHandle by lazy {
        Handler(Looper.getMainLooper()) { msg ->
            when (MessageID.getID(msg.what)) {
                MessageID.HUE_ACCESSPOINTS_FOUND -> {
                    // The flag is cleared before loadBridgeList runs, because that method shows
                    // the not-found screen only for an empty list when no search is running.
                    mIsSearching = false
                    val accessPoints = ahBridgeManager?.accessPointsFound ?: ArrayList()
                    // When the TV's MAC matches a result, the bridge is connected automatically
                    // and the list is never shown.
                    val handled = handleXtvBridgeMac(accessPoints)
                    printLog { "bridge 数据是否来源于 tv :$handled" }
                    if (!handled) {
                        loadBridgeList(accessPoints)
                    }
                }
                MessageID.HUE_ERROR -> {
                    // Errors matter only during a search, and code 101 is excluded. Clearing the
                    // flag lets the retry button start a new search.
                    val code = msg.obj as Int
                    when {
                        mIsSearching && code != 101 -> {
                            showBridgeNotFoundStatus()
                            mIsSearching = false
                        }
                    }
                }
                else -> {}
            }
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here as well as in onStart, because startTVIdentifier below may start callbacks
        // before onStart runs.
        hueDataManager?.setCurrentListener(this)
        showLoading()
        initEvent()
        if (enableScanBridge) {
            searchBridge()
        } else {
            startTVIdentifier()
        }
    }

    override fun onStart() {
        super.onStart()
        hueDataManager?.setCurrentListener(this)
        ahBridgeManager?.registerSDKListener()
        MessagePumpEngine.addAppMessageHandler(mHandle, MESSAGES)
        if (mCurrentPoint != null) {
            mTimer.start()
        }
    }

    fun gotoHueControlActivity() {
        // The timer is cancelled first so that no later tick calls this method again.
        mTimer.cancel()
        JeevesPreferences.setString(
            JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC,
            mCurrentPoint?.macAddress
        )

        //修改 ambi
        hueDataManager?.ambilightHueInstance?.setBridge(mCurrentPoint?.macAddress)

        //保存lamps 数据
        if (LampsFromTv == null || LampsFromTv!!.isEmpty()) {
            //联动时，如果没有获取到灯的联动信息
            val lights = ahBridgeManager?.allLights
            if (lights == null || lights.isEmpty()) {
                //do nothing
            } else {
                //设置默认联动信息
                LampsFromTv =
                    ahBridgeManager?.allLights?.map {
                        Lamp().apply {
                            id = it.identifier
                            distance =
                                HueBulbPlacementOverlay.BULB_DISTANCE.SAME_PLANE_AS_SCREEN.title
                            angle =
                                HueBulbPlacementOverlay.BULB_ANGLE.LEFT_SIDE_UP.title
                            setIsHigh(false)
                            brightness = 10
                        }
                    }
            }
        }
        AppUtils.setLampsToPreference(LampsFromTv)

        //保存light id 选择的
        if (JeevesPreferences.getStringSet(JeevesPreferences.SHAREDPREFERENCE_KEY.SELECTED_LIGHT_ID_SET).isNullOrEmpty()) {
            //没有保存过，则保存一些数据
            //将选中的light保存下来
            val ids: Set<String>? = ahBridgeManager?.allLights?.map {
                it.identifier
            }?.toSet()
            JeevesPreferences.setStringSet(JeevesPreferences.SHAREDPREFERENCE_KEY.SELECTED_LIGHT_ID_SET, ids)
        }
        HueControlActivity.launch(this, devicesId)
        finish()
    }

    private fun initEvent() {
        wgBridgeList.adapter = mBridgesListAdapter

        wgPrevious.setOnClickListener { finish() }
        // Nothing happens when no bridge is selected, because selectPoint is null.
        wgNext.setOnClickListener {
            val selectPoint = mBridgesListAdapter.selectPoint
            selectPoint?.apply {
                gotoNextPage(this)
            }
        }
        // Retry repeats the same branch that onCreate chose.
        wgRetryView.setOnClickListener {
            showLoading()
            if (enableScanBridge) {
                searchBridge()
            } else {
                startTVIdentifier()
            }
        }
    }

    private fun searchBridge() {
        if (!mIsSearching) {
            printLog { "====>doBridgeSearch" }
            ahBridgeManager?.doBridgeSearch()
            mIsSearching = true
        }
    }

    @Synchronized
    private fun handleXtvBridgeMac(accessPoints: List<PHAccessPoint>): Boolean {
        return if (!BridgeMacFromTv.isNullOrEmpty()) {
            val point =
                accessPoints.firstOrNull { BridgeMacFromTv.equals(it.macAddress, true) }
            if (point != null) {
                ahBridgeManager?.connectToBridge(point)
                JeevesPreferences.setString(
                    JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC,
                    point.macAddress
                )
                mCurrentPoint = point
                mTimer.start()
                return true
            }
            return false
        } else {
            false
        }
    }

    private fun loadBridgeList(accesspoints: List<PHAccessPoint>) {
        accesspoints.run {
            // A non-empty list, or an empty one while a search is still flagged, sends the bridge
            // count to analytics, refreshes the adapter and shows the list.
            if (accesspoints.isEmpty() && !mIsSearching) {
                //显示 bridges not found
                showBridgeNotFoundStatus()
            } else {
                AnalyticsUtils.traceToGA(
                    "ambilight_hue_no_of_bridge",
                    null,
                    null,
                    "${accesspoints.size}"
                )
                mBridgesListAdapter.updateData(accesspoints)
                showNormal()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancelling stops retries while the activity is not visible. onStart restarts them if
        // mCurrentPoint is set. Exceptions from unregistering are swallowed.
        mTimer.cancel()
        try {
            ahBridgeManager?.unregisterSDKListener()
            MessagePumpEngine.removeAppMessageHandler(mHandle, MESSAGES)
        } catch (e: Exception) {
        }
    }

    override val devicesId: String get() {
        // An empty string is used when the extra is missing.
        return intent.getStringExtra("DEVICE_ID") ?: ""
    }

    override val topTitle: String get() {
        return getString(R.string.pta_home_ambilight_hue)
    }

    override fun handleOptionSelected(type: MenuList.CC_POPUP_ITEM) {
        super.handleOptionSelected(type)
    }

    override val contentId: Int get() {
        return R.layout.activity_hue_found_bridge
    }

    /**
     * If checkTvStatus fails, the not-allowed screen is already shown and nothing is requested.
     * Otherwise the chain runs as identifier, then lock, then onLockSuccess, then
     * getConfiguration, and ends in onConfigurationReceived or onConfigurationError.
     */
    private fun startTVIdentifier() {
        if (checkTvStatus()) {
            hueDataManager?.getTVIdentifier()
            getLockWithProgress()
        }
    }

    private fun getLockWithProgress() {
        // The TV status is checked again because this method stands apart from startTVIdentifier.
        if (checkTvStatus()) {
            hueDataManager?.acquireLock()
        }
    }

    private fun showBridgeNotFoundStatus() {
        // The list content is left as it was; only the result panel is swapped in.
        statusResultView.visibility = View.VISIBLE
        statusLoadingView.visibility = View.GONE

        tvStatusInfoView.visibility = View.GONE
        tvStatusTitleView.text = getString(R.string.pta_hue_no_huebridge)
    }

    private fun showLoading() {
        statusResultView.visibility = View.GONE
        statusLoadingView.visibility = View.VISIBLE
    }

    private fun showNormal() {
        // Showing the list also changes the top bar title and hides its back control.
        val title = findViewById<TopBar>(R.id.wg_topbar)
        title.setTitleText(getString(R.string.pta_hue_choose_bride))
        title.hideBack()
        wgContent.visibility = View.VISIBLE
        statusResultView.visibility = View.GONE
        statusLoadingView.visibility = View.GONE
    }

    private fun showBridgeNotAllowedStatus() {
        statusResultView.visibility = View.VISIBLE
        wgContent.visibility = View.GONE
        statusLoadingView.visibility = View.GONE

        tvStatusInfoView.visibility = View.VISIBLE
        tvStatusTitleView.text = getString(R.string.pta_hue_config_not_allowed)
    }

    override fun onConfigurationSent() {
    }

    /**
     * With local settings and no forced scan, the TV's lamp placement is merged in by id. For
     * example, local ids {1,2} and TV ids {2,3} give local lamp 2 with the TV's distance, angle
     * and brightness, plus TV lamp 3 as sent. Local lamp 1 is dropped. Null lamps from the TV save
     * null.
     */
    override fun onConfigurationReceived(bridgeId: String?, immersion: Int, lamps: List<Lamp>?) {
        printLog { "接收电视hue数据:bridge:$bridgeId,lamps:${Gson().toJson(lamps)}" }
        if (AHBridgeManager.isLocalHueConfiged(this.devicesId) && !enableScanBridge) {
            //本地 有配置,且没有选择 配置bridge 走正常流程

            val localLamps = AppUtils.getLocalLampsFromPreference()
            val newLamps = lamps?.map {
                val localLamp = localLamps?.firstOrNull { found -> found.id == it.id }
                localLamp?.apply {
                    distance = it.distance
                    angle = it.angle
                    brightness = it.brightness
                }
                localLamp ?: it
            }
            AppUtils.setLampsToPreference(newLamps)
            //本地已有配置，跳过联动
            connectBridge()
            HueControlActivity.launch(this, devicesId)
            finish()
        } else {
            // The TV lock is released before the fallback search starts.
            hueDataManager?.releaseLock()
            //没有配置文件，需要读取tv 的联动
            BridgeMacFromTv = bridgeId
            // An all-zero MAC or the text "null" counts as no bridge. handleXtvBridgeMac then
            // returns false and every found bridge goes to the list.
            if ("00:00:00:00:00:00" == bridgeId || "null".equals(bridgeId, true)) {
                BridgeMacFromTv = null
            }
            ImmersionFromTv = immersion
            LampsFromTv = lamps
            searchBridge()
        }
    }

    override fun onTvHueIdentifierReceived() {
    }

    override fun onTvIdentifierError() {
        // If the TV identifier cannot be read, the code falls back to a plain bridge search.
        searchBridge()
    }

    private fun connectBridge() {
        // Builds an access point from the cached IP, username and MAC. It connects without waiting
        // for a search.
        val bridgeMac = JeevesPreferences.getString(
            JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC
        )
        val bridgeIp = JeevesPreferences.getString(
            JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_IP
        )

        hueDataManager?.ambilightHueInstance?.setBridge(bridgeMac)
        val username = JeevesPreferences.getString(
            JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME
        )
        ahBridgeManager?.connectToBridge(
            PHAccessPoint(bridgeIp, username, bridgeMac)
        )
    }

    override fun onConfigurationError(code: Int) {
        // This follows the same local-versus-search split as onConfigurationReceived, but no TV
        // data is stored.
        if (AHBridgeManager.isLocalHueConfiged(this.devicesId) && !enableScanBridge) {
            //有本地配置
            connectBridge()
            HueControlActivity.launch(this, devicesId)
            finish()
        } else {
            //没有配置，搜索bridge
            searchBridge()
        }
    }

    override fun onLockSuccess(token: String?) {
        //获取 tv 的联动配置信息
        hueDataManager?.getConfiguration()
    }

    override fun onLockFailure(failureError: Int) {
        // With local settings the code continues as if the configuration had arrived. Otherwise
        // the not-allowed screen is posted with runOnUiThread because it changes views.
        if (AHBridgeManager.isLocalHueConfiged(this.devicesId) && !enableScanBridge) {
            //有本地配置
            connectBridge()
            HueControlActivity.launch(this, devicesId)
            finish()
        } else {
            runOnUiThread {
                showBridgeNotAllowedStatus()
            }
        }
    }

    private fun checkTvStatus(): Boolean {
        // The network check runs first. isOnline counts as offline only when it is exactly false,
        // so a null model or null attribute passes.
        val ssid = currentDeviceModel?.tvCommonAttribute?.ssid
        if (!UIUtils.inSameNetwork(this, ssid)) {
            //弹出不在同一网络内
            showBridgeNotAllowedStatus()
            return false
        }
        if (currentDeviceModel?.tvCommonAttribute?.isOnline == false) {
            //弹出不在线
            showBridgeNotAllowedStatus()
            return false
        }
        return true

    }

    /**
     * The chosen MAC is stored before branching and this activity stays open. If it equals the
     * cached bridge MAC and a username is saved, pairing is reused and lamp selection opens next.
     * Otherwise linking starts.
     */
    private fun gotoNextPage(accessPoint: PHAccessPoint) {
        JeevesPreferences.setString(
            JeevesPreferences.SHAREDPREFERENCE_KEY.TOP_DISPLAY_PARENT_BRIDGES,
            accessPoint.macAddress
        )

        val username = JeevesPreferences.getString(
            JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME
        )
        val bridgeMac = JeevesPreferences.getString(
            JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC
        )
        if (bridgeMac != null && accessPoint.macAddress.equals(bridgeMac, true) && !username.isNullOrBlank()) {
            //已保存该 bridge 的用户名，直接连接并选择灯
            ahBridgeManager?.connectToBridge(accessPoint)
            hueDataManager?.ambilightHueInstance?.setBridge(accessPoint.macAddress)
            ChooseLampsActivity.launch(this, devicesId, enableScanBridge)
        } else {
            // 正常流程
            LinkBridgeActivity.launch(this, accessPoint, devicesId)
        }
    }
}
