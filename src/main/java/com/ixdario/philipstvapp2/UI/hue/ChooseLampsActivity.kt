/*
 * Shows the Hue lamps as a checkable list with a select-all box, and enables Next only while at
 * least one lamp is selected. The adapter reports each selection change back through a callback,
 * which keeps the select-all box and the Next button in step. While the screen is resumed, a
 * main-thread handler takes config-cache-update messages and reloads the adapter's lights, and a
 * 5-second timer asks the bridge manager to recheck that cache. Both are registered in onResume
 * and torn down in onPause. Next saves the selection and opens the control screen.
 */
package com.ixdario.philipstvapp2.UI.hue

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.Lamp
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine
import com.ixdario.philipstvapp2.UI.Widget.MenuList
import com.ixdario.philipstvapp2.UI.Widget.TopBar
import com.ixdario.philipstvapp2.UI.hue.adapter.LampsAdapter
import com.ixdario.philipstvapp2.UI.hue.widget.HueBulbPlacementOverlay
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils
import com.ixdario.philipstvapp2.UIUtils.AppManager

class ChooseLampsActivity : BaseHueActivity() {

    private var allCheckBoxClickCommand: CompoundButton.OnCheckedChangeListener? = null
    private var mTimer: CountDownTimer? = null
    val wgRecycleView by lazy { findViewById<RecyclerView>(R.id.wg_lamp_list) }
    val wgSelectAll by lazy { findViewById<RelativeLayout>(R.id.wg_all_select) }
    val wgAllCheck by lazy { findViewById<CheckBox>(R.id.chk_huebulb) }
    val wgNext: View by lazy { findViewById<View>(R.id.wg_next) }
    val wgPrevious: View by lazy { findViewById<View>(R.id.wg_previous) }
    /**
     * Read once from the intent and false when absent; when true, Next skips writing the lamp
     * placement list and only stores the selected ids.
     */
    val fromMenu: Boolean by lazy {
        intent.getBooleanExtra(FROMMENU, false)
    }

    val unAllCheck: Boolean by lazy {
        intent.getBooleanExtra(DEFAULTUNALLCHECK, false)
    }

    private val MESSAGES =
        arrayOf<MessagePumpEngine.MessageID>(MessagePumpEngine.MessageID.HUE_CONFIG_CACHE_UPDATE)

    /**
     * Bound to the main looper so adapter updates run on the UI thread; it only receives messages
     * between onResume and onPause.
     */
    private val mMessageHandler: Handler by lazy {
        object : Handler(Looper.getMainLooper()) {
            @SuppressLint("WrongConstant")
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Maps the raw what code back to a MessageID; any ID other than the cache update
                // is ignored.
                val msgID: MessagePumpEngine.MessageID = MessagePumpEngine.MessageID.getID(msg.what)
                when (msgID) {
                    MessagePumpEngine.MessageID.HUE_CONFIG_CACHE_UPDATE -> {
                        // If ahBridgeManager is null, the adapter is given null.
                        mLampsAdapter.updateData(ahBridgeManager?.refreshLightsFromSDK())
                    }
                    else -> {}
                }
            }
        }
    }

    // Periodically asks the bridge manager to recheck its config cache while visible
    private fun loopConfigUpdateIfNeed() {
        // A Long.MAX_VALUE duration never finishes in practice, so onTick fires every 5000 ms
        // until onPause cancels the timer.
        mTimer = object : CountDownTimer(Long.MAX_VALUE, 5000) {
            override fun onTick(millisUntilFinished: Long) {
                ahBridgeManager?.recheckConfigCacheUpdate()
            }

            override fun onFinish() {

            }

        }
        mTimer?.start()
    }


    val mLampsAdapter: LampsAdapter by lazy {
        LampsAdapter(
            this@ChooseLampsActivity,
            ahBridgeManager,
            hueDataManager
        ) { adapter, isCheckedAll ->
            wgAllCheck.setOnCheckedChangeListener(null)
            wgAllCheck.isChecked = isCheckedAll
            wgAllCheck.setOnCheckedChangeListener(allCheckBoxClickCommand)
            nextStatusSwitch(adapter.mSelectedLampList.isNotEmpty())
        }
    }

    /**
     * Alpha true means at least one lamp is selected; when false, Next is disabled and dimmed to
     * 32% opacity.
     */
    private fun nextStatusSwitch(Alpha: Boolean) {
        wgNext.isEnabled = Alpha
        if (Alpha) {
            wgNext.alpha = 1f
        } else {
            wgNext.alpha = 0.32f
        }
    }

    override val contentId: Int get() {
        return R.layout.activity_choose_lamps
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TopBar>(R.id.wg_topbar).hideBack()
        hueDataManager?.listenToMessages()
        wgRecycleView.adapter = mLampsAdapter
        // Checked only when every listed lamp is already selected, so 3 lights with 3 selected
        // gives checked and 3 with 2 does not. No listener is attached yet, so this does not
        // change the selection.
        wgAllCheck.isChecked =
            mLampsAdapter.itemCount == mLampsAdapter.mSelectedLampList.size
        AnalyticsUtils.traceToGA(
            "ambilight_hue_no_of_lamp",
            null, null,
            mLampsAdapter.mSelectedLampList.size.toString()
        )
        mLampsAdapter.notifyDataSetChanged()
        allCheckBoxClickCommand =
            CompoundButton.OnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    mLampsAdapter.selectAllInSelectedLampList()
                } else {
                    mLampsAdapter.deselectAllInSelectedLampList()
                }
                nextStatusSwitch(mLampsAdapter.mSelectedLampList.isNotEmpty())
            }

        // With no lights, the select-all row is hidden.
        if (mLampsAdapter.mLightList.isEmpty()) {
            wgSelectAll.visibility = View.GONE
        }
        nextStatusSwitch(mLampsAdapter.mSelectedLampList.isNotEmpty())
        // Attached last, so the initial isChecked assignment above did not trigger it.
        wgAllCheck.setOnCheckedChangeListener(allCheckBoxClickCommand)

        //set click listener
        wgPrevious.setOnClickListener {
            finish()
        }
        wgNext.setOnClickListener {
            if (mLampsAdapter.mSelectedLampList.isEmpty()) {
                return@setOnClickListener
            }
            if (!fromMenu) {
                // Each selected light keeps its existing Lamp from the Ambilight instance when the
                // ids match. Otherwise it gets a new Lamp with left-side-up angle, same-plane
                // distance, not high and brightness 10.
                AppUtils.setLampsToPreference(mLampsAdapter.mSelectedLampList.map { mLamp ->
                    val lampTemp =
                        hueDataManager?.getAmbilightHueInstance()?.lamps?.firstOrNull { it.id == mLamp.identifier }
                            ?: Lamp().apply {
                                id = mLamp.identifier
                                angle = HueBulbPlacementOverlay.BULB_ANGLE.LEFT_SIDE_UP.title
                                distance = HueBulbPlacementOverlay.BULB_DISTANCE.SAME_PLANE_AS_SCREEN.title
                                setIsHigh(false)
                                brightness = 10
                            }
                    lampTemp
                })
            }
            // Stored as a set of identifiers, so a duplicate id is kept only once.
            val mSharedPrefSelectedLamps: HashSet<String> =
                mLampsAdapter.mSelectedLampList.map {
                    it.identifier
                }.toHashSet<String>()
            JeevesPreferences.setStringSet(
                JeevesPreferences.SHAREDPREFERENCE_KEY.SELECTED_LIGHT_ID_SET,
                mSharedPrefSelectedLamps
            )
            // Any open HueControlActivity is closed before a new one is launched with this device
            // id. The bridge-found screen and this screen are then closed, so Back does not return
            // to setup.
            AppManager.getAppManager().finishActivity(HueControlActivity::class.java)
            HueControlActivity.launch(this@ChooseLampsActivity, devicesId)
            AppManager.getAppManager().finishActivity(HueFoundBridgeActivity::class.java)
            finish()
        }

    }

    override val devicesId: String get() {
        // If the extra is missing, this gives an empty string.
        return intent.getStringExtra("DEVICE_ID") ?: ""
    }

    override val topTitle: String get() {
        return getString(R.string.pta_hue_choose_lamps)
    }

    override fun handleOptionSelected(type: MenuList.CC_POPUP_ITEM) {
        super.handleOptionSelected(type)
    }

    override fun onResume() {
        super.onResume()
        // Must be matched by the removal in onPause with the same handler and message list.
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES)
        loopConfigUpdateIfNeed()
    }

    override fun onPause() {
        super.onPause()
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES)
        mTimer?.cancel()
        mTimer = null
    }

    companion object {
        const val FROMMENU = "FromMenu"
        const val DEFAULTUNALLCHECK = "DEFAULTUNALLCHECK"

        @JvmStatic
        fun launch(
            context: Context,
            deviceId: String?,
            fromMenu: Boolean = false,
            defaultUnAllCheck: Boolean = false
        ) {
            // The extra keys here must match the ones read by fromMenu, unAllCheck and devicesId.
            context.startActivity(Intent(context, ChooseLampsActivity::class.java).apply {
                putExtra("DEVICE_ID", deviceId)
                putExtra(FROMMENU, fromMenu)
                putExtra(DEFAULTUNALLCHECK, defaultUnAllCheck)
            })
        }
    }
}
