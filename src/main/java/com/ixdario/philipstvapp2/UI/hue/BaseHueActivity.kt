/*
 * Base for the Hue screens: subclasses give a content layout, a title and a device id. onCreate
 * inflates the shared frame, inflates the subclass layout into its content container, then sets up
 * the top bar. The top bar and the popup menu both read the cached device model, so a Linux TV
 * gets the option button and a text-search entry. Subclasses can add menu entries by overriding
 * getMenuOptions and handle them in handleOptionSelected.
 */
package com.ixdario.philipstvapp2.UI.hue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.Presenter.PTASdk
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AHBridgeManager
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity
import com.ixdario.philipstvapp2.UI.Widget.MenuList
import com.ixdario.philipstvapp2.UI.Widget.TopBar
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils
import com.ixdario.philipstvapp2.UIUtils.UIUtils

abstract class BaseHueActivity : BaseActivity() {
    lateinit var topBar: TopBar

    protected val hueDataManager: AmbilightHueDataManager by lazy {
        PTASdk.getInstance().hueDataManager
    }

    /**
     * Looked up once, on first access, and cached for the rest of the activity. devicesId must
     * already be set by then, which happens in onCreate through initTopbar.
     */
    protected val currentDeviceModel: PTADeviceModel? by lazy {
        PTASdk.getInstance().ptaCurrentDeviceInformation(devicesId)
    }

    protected val ahBridgeManager: AHBridgeManager by lazy {
        PTASdk.getInstance().ahBridgeManager
    }

    abstract val contentId: Int

    abstract val topTitle: String

    abstract val devicesId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base layout must be set first, because both R.id.content and R.id.wg_topbar are
        // looked up in it.
        setContentView(R.layout.activity_base_hue_layout)
        initLayout()
        initTopbar()
    }

    private fun initLayout() {
        val content = findViewById<ViewGroup>(R.id.content)
        // attachToRoot is true, so the subclass layout is added straight into the container.
        LayoutInflater.from(this).inflate(contentId, content, true)
    }

    private fun initTopbar() {
        topBar = findViewById<TopBar>(R.id.wg_topbar)
        topBar.setTitleText(topTitle)
        topBar.showBack()
        topBar.showRemoteControl()

        // A local copy lets the null-safe checks below read a plain value instead of the lazy
        // delegate.
        val currentDeviceModel = currentDeviceModel
        if(currentDeviceModel?.tvCommonAttribute?.isLinuxTV == true){
            topBar.showOption()
        }

        // view!! throws if the top bar passes a null view. The menu list is rebuilt on every
        // click, so overrides can depend on the current state.
        topBar.registerMoreClick { view ->
            val menus = getMenuOptions(view!!)

            MenuList()
                .let {
                    it.getPopupWindowWithIcon(this, menus)
                    it.setOnItemClickListener { i ->
                        val type = menus[i].itemType
                        // The chosen item's type goes to handleOptionSelected before the popup is
                        // dismissed.
                        handleOptionSelected(type)
                        it.dismiss()
                    }
                    it.showAsDropDownWithOffset(view)
                }
        }

        topBar.registerRemoteClick {
            UIUtils.enterRemoteControl(devicesId,false,this)
        }
    }

    /**
     * Only TEXT_SEARCH is handled here, and any other type is ignored unless a subclass overrides
     * this.
     */
    open fun handleOptionSelected(type: MenuList.CC_POPUP_ITEM) {
        when (type) {
            MenuList.CC_POPUP_ITEM.TEXT_SEARCH -> {
                UIUtils.enterTextSearch(devicesId, false, this@BaseHueActivity)
                AnalyticsUtils.traceToGA(type.traceEvent, null, null, null)
            }
            else -> {}
        }
    }

    open fun getMenuOptions(view: View): List<MenuList.PopupItem> {
        val popupItem = ArrayList<MenuList.PopupItem>()
        val currentDeviceModel = currentDeviceModel
        // Uses the same test as the option button, so by default the menu has the text-search
        // entry whenever that button is shown.
        if(currentDeviceModel?.tvCommonAttribute?.isLinuxTV == true){
            popupItem.add(MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.TEXT_SEARCH))
        }

        return popupItem
    }
}
