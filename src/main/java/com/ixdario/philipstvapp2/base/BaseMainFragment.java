package com.ixdario.philipstvapp2.base;

import android.view.View;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.base.BaseFragmentActivity.PanelStateChagedListerner;
import com.ixdario.philipstvapp2.base.BaseFragmentActivity.PanelStateChagedListerner.PANEL_STATE;
import com.ixdario.philipstvapp2.TVEngine.Utils.IMenuList;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.nextgen.utils.PopupWindowHelper;
import com.ixdario.philipstvapp2.nextgen.utils.PopupWindowHelper.CC_POPUP_ITEM;
import com.ixdario.philipstvapp2.nextgen.widgets.CCToolBar;
import com.ixdario.philipstvapp2.nextgen.widgets.CCToolBar.ICCToolBarItemClick;
import com.ixdario.philipstvapp2.nextgen.widgets.CCToolBar.TOOLBAR_ITEMS;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;

/**
 * Base for main screens. On every resume it shows or hides the launcher's context toolbar based on
 * isToolbarRequired.
 */
public abstract class BaseMainFragment extends BaseFragment implements PanelStateChagedListerner, ICCToolBarItemClick
{
    private static final String LOG = "BaseMainFragment";

    //  =  Standard fragment implementation =====================================
    
    /**
     * Handle any Panel state change events. <br>
     * Default implementation only logs that the event is not handled.
     * @param mPanelSate - Currently handled panel state. 
     * @param isVisible - Visibility flag passed with the state change.
     */
    @Override
    public void onPanelStateChanged(PANEL_STATE mPanelSate, boolean isVisible)
    {
        TLog.w(LOG, "onPanelStateChaged not handled");
    }
    
	/**
	 * Make check if topbar is of normal type or transparent type <br>
     * It will handle the respective topbar booleans and change it's visibility
	 */
    public abstract void handleTopBarChanges(TopBar tb);
    
    /**
     * Notify new data is coming from background thread and SHALL be update
     * @param list updated menu list
     */
    public void onDataUpdate(IMenuList list)
    {
        TLog.w(LOG, "onDataUpdate not handled");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order is handleTopBar, then the toolbar. Both run after BaseFragment.onResume has called
        // handleTopBarChanges().
        handleTopBar();
        setUpContextToolbar();
    }

    public void handleTopBar()
    {
    }

    @Override
    public void onToolBarItemClick(View child, TOOLBAR_ITEMS type) {
        TLog.w(LOG, "onToolBarItemClick : " + type);
    }

    protected void notifyToolbarContextChanged() {
        // Call this when toolbar items change while the fragment is already resumed; otherwise the
        // toolbar updates only on the next onResume.
        setUpContextToolbar();
    }

    private void setUpContextToolbar() {
        // Does nothing unless the host is JeevesLauncherActivity, which supplies the CCToolBar.
        if(getActivity() instanceof JeevesLauncherActivity) {
            CCToolBar toolBar = ((JeevesLauncherActivity) getActivity()).getToolBar();
            if(isToolbarRequired()) {
                toolBar.setVisibility(View.VISIBLE);
                // Overriding isToolbarRequired to return true also means overriding
                // getToolBarOptionsList, whose default is null.
                toolBar.setChildList(getToolBarOptionsList());
                toolBar.setToolbarItemListener(this);
            } else {
                toolBar.setVisibility(View.GONE);
                // The listener is cleared on hide so toolbar clicks no longer reach this fragment.
                toolBar.setToolbarItemListener(null);
            }
        }
    }

    //  =  ToolBar related =====================================================

    /**
     * Must be set to true by every fragment that has toolbar elements
     */
    public boolean isToolbarRequired() {
        return false;
    }

    /*
     * Return list of toolbar items to be shown as per context of fragment
     */
    protected List<TOOLBAR_ITEMS> getToolBarOptionsList() {
        return null;
    }

    //  =  InAppToolBar related =====================================================
    
    public boolean isTransparentTitleBar()
    {
        return false;
    }
    
    public boolean isFullScreenView()
    {
        return false;
    }
    
    /**
     * Default to handle for SortBar if inappToolbar fix
     */
    public int getSortBarHeight()
    {
        return 0;
    }
    
    //  =  TopToolbar related =====================================================
    public boolean isAtBottom() 
    {
        return false;
    }

    public boolean isAtTop()
    {
        return false;
    }
    
    public boolean isScrollHandled()
    {
        return false;
    }
    
    /** Handle at top bar make it scroll or fix (deafult)
     */
    public void resetScroll(boolean mTopToolBarOnTop)
    {       
    }
    
    // =  handle overscroll =======
    
    /**
     * If this method will be override to "true" 
     * than make sure "getRefreshableView()" also
     * @return true if overscroll is required
     */
    public boolean isOverscrollRequired()
    {
        return false;
    }
    
    /**
     * If this method will be override to "true" 
     * than make sure "isOverscrollRequired()" also
     * This have to be reporting correct view
     * @return view used for overscroll, null by default
     */
    public View getRefreshableView()
    {
        return null;
    }

    /**
     * Fill popupmenu with elements for this fragment
     * @param popupItems
     */
    
    public void fillPopupItems(List<PopupWindowHelper.PopupItem> popupItems) {
    
    }
    
    /**
     * Handle OptionMenu Selection 
     * 
     */
    public void handleOptionMenuSelect(CC_POPUP_ITEM popupItems)
    {
    
    }
    
    // =  Logo visibility   =======
    public boolean isGracenoteLogoEnabled()
    {
        return false;
    }

    public void enableScroll(){
    }

    public void disableScroll(){
    }


    //   === 
    public boolean isAllowAutoScroll() {
        return true;
    }
}
