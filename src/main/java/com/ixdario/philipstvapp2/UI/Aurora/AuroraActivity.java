/*
 * Shows a TV's Aurora modes as tabs above a ViewPager2, with a thumbnail image that follows the
 * selected mode. onCreate reads the device model for the DEVICE_ID extra, then builds the top bar
 * and one tab per mode; tab clicks and page swipes keep each other and the thumbnail in step.
 * After setup it asks PTASdk for fresh Aurora data, and handleAuroraChange re-reads the model,
 * renames the tabs, jumps to the TV's current mode and tells the adapter's fragments to refresh.
 * handleTVStateChange only swaps in the newer device model.
 */
package com.ixdario.philipstvapp2.UI.Aurora;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Aurora.Adapter.AuroraTabsAdapter;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Widget.MenuList;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AuroraActivity extends BaseActivity {
    private static final String TAG = AuroraActivity.class.getCanonicalName();

    private TabLayout auroraTabs;
    private AuroraTabsAdapter adapter;
    private ViewPager2 mViewPage;
    private PTADeviceModel ptaDeviceModel;
    private ArrayList<AURORA_MODES> auroraModes = new ArrayList<>();
    private ImageView modePic;

    /**
     * One tab's data: a drawable id for the thumbnail, the mode entry string from the TV and the
     * label shown on the tab.
     */
    public class AURORA_MODES {
        private final int mScreenThumbId;
        private final String mScreenNameId;
        private final String mScreenName;

        public String getScreenNameId() {
            return mScreenNameId;
        }

        public int getScreenThumbId() {
            return mScreenThumbId;
        }

        public String getScreenName() {
            return mScreenName;
        }

        public AURORA_MODES(int screenThumbId, String screenNameId, String screenName) {
            mScreenThumbId = screenThumbId;
            mScreenNameId = screenNameId;
            mScreenName = screenName;
        }
    }

    public AuroraActivity(){
        TLog.d(TAG, "call default");
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        TLog.d(TAG, "onCreate ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aurora_main);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * initData must run first, because initTopbar and initTabs both dereference ptaDeviceModel.
     */
    private void initView(){
        initData();
        initTopbar();
        initTabs();
    }

    protected void initTopbar(){
        TopBar tb = findViewById(R.id.aurora_topbar);
        tb.setTitleText(getString(R.string.pta_aurora));
        tb.showRemoteControl();
        // The option button is hidden for Linux TVs because handleMoreClick would add no items for
        // them and the menu would be empty.
        if (ptaDeviceModel.getTvCommonAttribute().isLinuxTV()) {
            tb.hideOption();
        } else {
            tb.showOption();
        }
        tb.showBack();
        tb.registerMoreClick(this::handleMoreClick);
        tb.registerRemoteClick(v -> UIUtils.enterRemoteControl(getIntent().getStringExtra("DEVICE_ID"), false, this));
    }

    private void handleMoreClick(View v) {
        List<MenuList.PopupItem> popupItems = new ArrayList<>();

        MenuList popupWindows = new MenuList();

        if (!ptaDeviceModel.getTvCommonAttribute().isLinuxTV()) {
            popupItems.add(new MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.TEXT_SEARCH));
        }

        popupWindows.getPopupWindowWithIcon(this, popupItems);
        popupWindows.setOnItemClickListener(position -> {
            // position indexes popupItems, so the listener must read the same list that built the
            // popup.
            final MenuList.CC_POPUP_ITEM optionType = popupItems.get(position).getItemType();
            handleOptionSelected(optionType);
            popupWindows.dismiss();
        });
        popupWindows.showAsDropDownWithOffset(v);
    }

    protected void initData(){
        // May be called again later to replace the model with newer data for the same DEVICE_ID.
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(getIntent().getStringExtra("DEVICE_ID"));
    }

    // Forces tab labels onto a single line by overriding the TabView's private max-lines setting
    private void tabLayoutMaxLineFix(TabLayout.TabView tabView) {
        @SuppressLint("RestrictedApi") Class c = tabView.getClass();
        try{
            // Any failure here, such as the field being absent, is swallowed and leaves the
            // label's default line count.
            Field field = c.getDeclaredField("defaultMaxLines");
            field.setAccessible(true);
            field.setInt(tabView, 1);
        }catch (Exception ignored){}
    }

    protected  void initTabs() {
        auroraTabs = findViewById(R.id.aurora_tabs);
        modePic = findViewById(R.id.aurora_mode_pic);

        // Must come before the loop so auroraModes is filled; the tab count fixed here is what
        // handleAuroraChange later renames.
        fetchAuroraModes();

        for (AURORA_MODES mode: auroraModes) {
            TabLayout.Tab tab = auroraTabs.newTab();
            auroraTabs.addTab(tab.setText(mode.getScreenName()));
            tabLayoutMaxLineFix(tab.view);
        }

        mViewPage = findViewById(R.id.aurora_mode_views);
        adapter = new AuroraTabsAdapter(this, auroraTabs);
        mViewPage.setAdapter(adapter);
        auroraTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reselecting uses the same steps, so tapping the current tab again also re-syncs
                // pager and thumbnail.
                mViewPage.setCurrentItem(tab.getPosition(),true);
                modePic.setImageResource(auroraModes.get(tab.getPosition()).getScreenThumbId());
                TLog.d(TAG, "debug");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TLog.d(TAG, "debug");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                mViewPage.setCurrentItem(tab.getPosition(), true);
                modePic.setImageResource(auroraModes.get(tab.getPosition()).getScreenThumbId());
            }
        });

        // Swipes change the page without a tab click, so this moves the tab indicator and
        // thumbnail to match.
        mViewPage.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                modePic.setImageResource(auroraModes.get(position).getScreenThumbId());
                auroraTabs.setScrollPosition(position, 0f, true);
            }
        });

        // Queued on the tab view's message queue, so it runs after the tabs and pager set up
        // above; the TV's current mode index selects the start page without animation.
        auroraTabs.post(() -> {
            mViewPage.setCurrentItem(ptaDeviceModel.getTvAuroraAttribute().getCurrentMode(), false);
            auroraTabs.setScrollPosition(ptaDeviceModel.getTvAuroraAttribute().getCurrentMode(), 0f, true);
            UIUtils.disableLongPress(auroraTabs);
        });

        // Requests fresh Aurora data for this TV; the result arrives in handleAuroraChange.
        PTASdk.getInstance().getAurora(getIntent().getStringExtra("DEVICE_ID"));
    }

    /**
     * Pairs each mode from the TV with a fixed thumbnail by position, up to four: with three
     * entries the list gets ambience, scene and gallery, and further entries are ignored. names
     * must have an entry at every index used, or get throws.
     */
    private void fetchAuroraModes() {
        auroraModes.clear();
        List<String> thumbnails = ptaDeviceModel.getTvAuroraAttribute().getAuroraModes();
        List<String> names = ptaDeviceModel.getTvAuroraAttribute().getAuroraNames();

        if(!thumbnails.isEmpty()) {
            auroraModes.add(new AURORA_MODES(R.mipmap.ambience, thumbnails.get(0), names.get(0)));
        }

        if(thumbnails.size() >= 2) {
            auroraModes.add(new AURORA_MODES(R.mipmap.scene, thumbnails.get(1), names.get(1)));
        }

        if (thumbnails.size() >= 3) {
            auroraModes.add(new AURORA_MODES(R.mipmap.gallery, thumbnails.get(2), names.get(2)));
        }

        if(thumbnails.size() >= 4) {
            auroraModes.add(new AURORA_MODES(R.mipmap.clock, thumbnails.get(3), names.get(3)));
        }
    }

    public PTADeviceModel getPtaDeviceModel(){
        return this.ptaDeviceModel;
    }

    @Override
    protected void handleAuroraChange(boolean success) {
        TLog.d(TAG, "handleAuroraChange ");
        // The model is re-read first so the posted block below sees the updated current mode and
        // names.
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(getIntent().getStringExtra("DEVICE_ID"));
        // The view updates are posted to run on the UI thread through the tab view.
        auroraTabs.post(new Runnable() {
            @Override
            public void run() {
                // Read before fetchAuroraModes rebuilds the list, then used for both pager and tab
                // indicator.
                int currentMode = ptaDeviceModel.getTvAuroraAttribute().getCurrentMode();

                fetchAuroraModes();
                // Only renames existing tabs. Modes beyond the tabs created in initTabs are
                // skipped.
                for (int i = 0; i < auroraModes.size() && i < auroraTabs.getTabCount(); ++ i) {
                    auroraTabs.getTabAt(i).setText(auroraModes.get(i).getScreenName());
                }

                mViewPage.setCurrentItem(currentMode,true);
                auroraTabs.setScrollPosition(currentMode, 0f, true);

                for (int i = 0; i < auroraTabs.getTabCount(); ++i) {
                    // Pages the adapter has not created yet return null and are skipped.
                    if (adapter.getAuroraPresetFragment(i) != null) {
                        adapter.getAuroraPresetFragment(i).notifyAuroraDataChange();
                    }
                }
            }
        });
    }

    private void handleOptionSelected(MenuList.CC_POPUP_ITEM option) {
        if (option == MenuList.CC_POPUP_ITEM.TEXT_SEARCH) {
            UIUtils.enterTextSearch(getIntent().getStringExtra("DEVICE_ID"), false, this);
        }
    }

    @Override
    protected void handleTVStateChange() {
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(getIntent().getStringExtra("DEVICE_ID"));
    }
}
