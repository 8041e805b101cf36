/*
 * Shows the Aurora screen for the selected TV. On view creation it checks whether the device
 * reports Aurora support, shows a loading panel and asks the device for its settings structure
 * asynchronously. On success, or when a structure cached in preferences exists, it builds one
 * child page per node (one to five) in a ViewPager linked to a TabLayout, then selects the node
 * and item the device reported. Later, messages from MessagePumpEngine re-query the current item
 * or the gallery and push the result into the matching child page. Device callbacks reach the UI
 * through the attached activity, which is held only between onAttach and onDetach. mCurrTabIndex
 * and mSelectedItem are shared state written by those callbacks and by the tab and page listeners.
 */
package com.ixdario.philipstvapp2.aurora;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.aurora.mode.AuroraData;
import com.ixdario.philipstvapp2.aurora.mode.Enums;
import com.ixdario.philipstvapp2.aurora.mode.NodesData;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.json.aurora.CurrentItem;
import com.ixdario.philipstvapp2.json.aurora.Gallery;
import com.ixdario.philipstvapp2.json.aurora.SettingsStructure;
import com.ixdario.philipstvapp2.utils.JeevesPreferences;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;
import com.ixdario.philipstvapp2.utils.viewUtils.BookButton;
import com.ixdario.philipstvapp2.widgets.AmbiImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Handler.Callback so that messages delivered to mMessageHandler are routed to
 * handleMessage below.
 */
public class AuroraFragment extends BaseMainFragment implements Handler.Callback {
    private static final String LOG = "AuroraFragment";
    private AmbiImageView mModeView;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Uses this fragment as its callback; it is registered with the message pump in onAttach, and
     * unregistered and cleared of pending messages in onDetach.
     */
    private final Handler mMessageHandler = new Handler(this);
    /**
     * Index of the node, and so of the tab and page, currently shown. A device-reported -1 is
     * stored as 0 before it is used as an index.
     */
    private int mCurrTabIndex = 0;
    private TabLayout tabLayout;
    /**
     * Tab labels, one per node, taken from each node's getContext. They stay null until initData
     * fills them, and updateTabBackground checks for that.
     */
    private String[] longTitles = null;
    private JeevesLauncherActivity mActivity;
    /**
     * Message IDs registered for this fragment. handleMessage acts only on AURORA_STATE_LISTENER
     * and UPDATE_GALLERY_DATA, so NM_WIFI_ENABLED changes nothing here.
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = {
            MessagePumpEngine.MessageID.NM_WIFI_ENABLED,
            MessagePumpEngine.MessageID.AURORA_STATE_LISTENER,
            MessagePumpEngine.MessageID.UPDATE_GALLERY_DATA,
    };

    /**
     * Panel codes passed to updateUi, each choosing which one of the four layouts is visible.
     */
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_ERROR = 2;
    private static final int TYPE_NO_SUPPORT = 3;
    private static final int TYPE_SUCCESS = 4;
    private LinearLayout fetching_layout;
    private LinearLayout fetch_error_layout;
    private LinearLayout noSupportAuroraLayout;
    private LinearLayout al_normal_tab_layout;
    private AuroraData mAuroraData;
    private BookButton btn_back;
    private TopBar topbar;
    /**
     * Index into the enums of the current node. A negative value means no item name is looked up.
     */
    private int mSelectedItem;
    private Typeface normalTypeface;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TLog.i(LOG, "onCreateView()");
        View view = inflater.inflate(R.layout.aurora_fragment, container, false);
        mModeView = (AmbiImageView) view.findViewById(R.id.mode_view);
        mViewPager = (ViewPager) view.findViewById(R.id.al_preset_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.al_tabs);

        fetching_layout = (LinearLayout) view.findViewById(R.id.fetching_layout);
        fetch_error_layout = (LinearLayout) view.findViewById(R.id.fetch_error_layout);
        noSupportAuroraLayout = (LinearLayout) view.findViewById(R.id.noSupportAuroraLayout);
        al_normal_tab_layout = (LinearLayout) view.findViewById(R.id.al_normal_tab_layout);
        btn_back = (BookButton) view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JeevesLauncherActivity activity = (JeevesLauncherActivity) getActivity();
                if (activity != null) activity.onBackPressed();
            }
        });

        // Any null along this chain counts as no support, so the no-support panel shows and no
        // request is sent to the device.
        if (getSelectedDevice() != null && getSelectedDevice().getDeviceFeatures() != null && getSelectedDevice().getDeviceFeatures().isAurora()) {
            updateUi(TYPE_LOADING);
            // Shows the loading panel first, so it stays visible until a callback switches the
            // panel.
            getSettingsStructure();
        } else {
            updateUi(TYPE_NO_SUPPORT);
        }
        return view;
    }

    /**
     * Does nothing when no device is selected. Otherwise the result arrives in the callbacks,
     * which post their UI work through mActivity and drop it if the fragment has been detached. In
     * that case the screen stays on the loading panel.
     */
    private void getSettingsStructure() {
        AppDevice appDevice = getSelectedDevice();
        if (appDevice != null) {
            TLog.d(LOG, " appDevice = " + appDevice.getDeviceId());
            SettingsStructure mSettingsStructure = new SettingsStructure(getSelectedDevice(), new DeviceFunctions.TvSettingsStructure.TvSettingsStructureCallback() {
                @Override
                public void onSuccess(int nodeId, int selectedItem) {
                    TLog.d(LOG, " SettingsStructure success ");
                    // A nodeId of -1 selects the first tab.
                    if (nodeId == -1) {
                        mCurrTabIndex = 0;
                    } else {
                        mCurrTabIndex = nodeId;
                    }
                    mSelectedItem = selectedItem;
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // init reads the structure from preferences rather than from this
                                // callback's arguments, and the success panel is shown even if
                                // that read finds nothing.
                                init();
                                updateUi(TYPE_SUCCESS);
                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode) {
                    TLog.d(LOG, " SettingsStructure errorCode = " + errorCode);
                    // On failure it falls back to the structure cached in preferences. Only when
                    // none is cached does the error panel appear.
                    mAuroraData = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE, AuroraData.class);
                    TLog.d(LOG, " SettingsStructure mAuroraData = " + mAuroraData);
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mAuroraData != null) {
                                    init();
                                    updateUi(TYPE_SUCCESS);
                                } else {
                                    updateUi(TYPE_ERROR);
                                }
                            }
                        });
                    }
                }
            });
            mSettingsStructure.getAsync();
        }
    }
    /**
     * Runs on UPDATE_GALLERY_DATA: fetches the gallery state, refreshes the list on the third
     * page, then reapplies the reported node and item. Errors are only logged and leave the UI
     * unchanged.
     */
    private void getGallery() {
        AppDevice appDevice = getSelectedDevice();
        if (appDevice != null) {
            Gallery mGallery = new Gallery(appDevice, new DeviceFunctions.TvGallery.TvGalleryStateCallback() {
                @Override
                public void onSuccess(int nodeId, int selectedItem) {
                    TLog.d(LOG, " nodeId = " + nodeId + " , selectedItem = " + selectedItem);
                    TLog.d(LOG, " gallery success ");
                    if (nodeId == -1) {
                        mCurrTabIndex = 0;
                    } else {
                        mCurrTabIndex = nodeId;
                    }
                    mSelectedItem = selectedItem;
                    TLog.d(LOG, " nodeId = " + nodeId + " , selectedItem = " + selectedItem);
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Refreshes the gallery list before the selection is reapplied, so
                                // the item name is set against the updated page.
                                updateCurrentData();
                                getCurrentUpdateUi(nodeId, selectedItem);
                            }
                        });
                    }
                }

                @Override
                public void onError(int error) {
                    TLog.d(LOG, " gallery nodeId = -1 , selectedItem = -1");
                }
            });
            mGallery.getAsync();
        }
    }

    /**
     * Makes exactly one of the four layouts visible for a known code. Any other value leaves
     * visibility unchanged.
     */
    private void updateUi(int value) {
        switch (value) {
            case TYPE_LOADING:
                fetching_layout.setVisibility(View.VISIBLE);
                fetch_error_layout.setVisibility(View.GONE);
                noSupportAuroraLayout.setVisibility(View.GONE);
                al_normal_tab_layout.setVisibility(View.GONE);
                break;
            case TYPE_ERROR:
                fetching_layout.setVisibility(View.GONE);
                fetch_error_layout.setVisibility(View.VISIBLE);
                noSupportAuroraLayout.setVisibility(View.GONE);
                al_normal_tab_layout.setVisibility(View.GONE);
                break;
            case TYPE_NO_SUPPORT:
                fetching_layout.setVisibility(View.GONE);
                fetch_error_layout.setVisibility(View.GONE);
                noSupportAuroraLayout.setVisibility(View.VISIBLE);
                al_normal_tab_layout.setVisibility(View.GONE);
                break;
            case TYPE_SUCCESS:
                fetching_layout.setVisibility(View.GONE);
                fetch_error_layout.setVisibility(View.GONE);
                noSupportAuroraLayout.setVisibility(View.GONE);
                al_normal_tab_layout.setVisibility(View.VISIBLE);
                break;
        }

    }
    private void init() {
        initData();
    }

    /**
     * Guarded by isAdded because it runs from posted runnables and needs the child fragment
     * manager, which requires an attached fragment.
     */
    private void initData() {
        if (!isAdded())
            return;
        // Without a cached structure it returns before building anything, so the success panel
        // chosen by the caller shows an empty pager.
        mAuroraData = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE, AuroraData.class);
        if (mAuroraData != null) {
            TLog.d(LOG, " mAuroraData =  " + mAuroraData);
        } else {
            TLog.d(LOG, " auroraData = null ");
            return;
        }
        List<NodesData> nodes = mAuroraData.getNodes();
        // The adapter is built only once, so a later call keeps the existing pages. Node counts 1
        // to 5 map in order to child classes One through Five, each titled with its node's
        // getContext. Zero or more than five nodes add no pages.
        if (mPagerAdapter == null) {
            mPagerAdapter = new PagerAdapter(getChildFragmentManager(), this);
            if (nodes != null) {
                if (nodes.size() == 1) {
                    mPagerAdapter.addFragment(new AuroraChildFragmentOne(), mAuroraData.getNodes().get(0).getContext());
                } else if (nodes.size() == 2) {
                    mPagerAdapter.addFragment(new AuroraChildFragmentOne(), mAuroraData.getNodes().get(0).getContext());
                    mPagerAdapter.addFragment(new AuroraChildFragmentTwo(), mAuroraData.getNodes().get(1).getContext());
                } else if (nodes.size() == 3) {
                    mPagerAdapter.addFragment(new AuroraChildFragmentOne(), mAuroraData.getNodes().get(0).getContext());
                    mPagerAdapter.addFragment(new AuroraChildFragmentTwo(), mAuroraData.getNodes().get(1).getContext());
                    mPagerAdapter.addFragment(new AuroraChildFragmentThree(), mAuroraData.getNodes().get(2).getContext());
                } else if (nodes.size() == 4) {
                    mPagerAdapter.addFragment(new AuroraChildFragmentOne(), mAuroraData.getNodes().get(0).getContext());
                    mPagerAdapter.addFragment(new AuroraChildFragmentTwo(), mAuroraData.getNodes().get(1).getContext());
                    mPagerAdapter.addFragment(new AuroraChildFragmentThree(), mAuroraData.getNodes().get(2).getContext());
                    mPagerAdapter.addFragment(new AuroraChildFragmentFour(), mAuroraData.getNodes().get(3).getContext());
                } else if (nodes.size() == 5) {
                    mPagerAdapter.addFragment(new AuroraChildFragmentOne(), mAuroraData.getNodes().get(0).getContext());
                    mPagerAdapter.addFragment(new AuroraChildFragmentTwo(), mAuroraData.getNodes().get(1).getContext());
                    mPagerAdapter.addFragment(new AuroraChildFragmentThree(), mAuroraData.getNodes().get(2).getContext());
                    mPagerAdapter.addFragment(new AuroraChildFragmentFour(), mAuroraData.getNodes().get(3).getContext());
                    mPagerAdapter.addFragment(new AuroraChildFragmentFive(), mAuroraData.getNodes().get(4).getContext());
                }
            }
        }
        // longTitles mirrors the node list. For counts outside 1 to 5 the method returns here,
        // before the pager or tabs are wired.
        if (nodes != null) {
            if (nodes.size() == 1) {
                longTitles = new String[]{mAuroraData.getNodes().get(0).getContext()};
            } else if (nodes.size() == 2) {
                longTitles = new String[]{mAuroraData.getNodes().get(0).getContext(), mAuroraData.getNodes().get(1).getContext()};
            } else if (nodes.size() == 3) {
                longTitles = new String[]{mAuroraData.getNodes().get(0).getContext(), mAuroraData.getNodes().get(1).getContext(), mAuroraData.getNodes().get(2).getContext()};
            } else if (nodes.size() == 4) {
                longTitles = new String[]{mAuroraData.getNodes().get(0).getContext(), mAuroraData.getNodes().get(1).getContext(), mAuroraData.getNodes().get(2).getContext(), mAuroraData.getNodes().get(3).getContext()};
            } else if (nodes.size() == 5) {
                longTitles = new String[]{mAuroraData.getNodes().get(0).getContext(), mAuroraData.getNodes().get(1).getContext(), mAuroraData.getNodes().get(2).getContext(), mAuroraData.getNodes().get(3).getContext(), mAuroraData.getNodes().get(4).getContext()};
            } else {
                return;
            }
            // The adapter must be set before setupWithViewPager, which creates one tab per adapter
            // page.
            mViewPager.setAdapter(mPagerAdapter);
            tabLayout.setupWithViewPager(mViewPager);
            // A limit of length minus one keeps every page alive. For example, with 3 nodes the
            // limit is 2, so all pages 0 to 2 stay created whichever is shown. With one node the
            // limit is 0, which ViewPager raises to its minimum of 1.
            mViewPager.setOffscreenPageLimit(longTitles.length - 1);
            // Overwrites the tab texts created from the adapter with the node titles. This
            // requires as many tabs as titles, or getTabAt returns null.
            for (int i = 0; i < longTitles.length; i++) {
                tabLayout.getTabAt(i).setText(longTitles[i]);
            }
            // Selecting a tab stores its index and lets setCurrentTabSelect move the pager and
            // update the mode image and page.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    TLog.i(LOG, " tabLayout onTabSelected tab = " + tab.getPosition());
                    mCurrTabIndex = tab.getPosition();
                    setCurrentTabSelect();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    TLog.i(LOG, " tabLayout onTabUnselected tab = " + tab.getPosition());
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    TLog.i(LOG, " tabLayout onTabReselected tab = " + tab.getPosition());
                }
            });
            TLog.i(LOG, " mCurrTabIndex select = " + mCurrTabIndex);
            // Callbacks map -1 to 0, so this check only guards against a field that was never
            // normalised. The index must be below the tab count.
            if (mCurrTabIndex != -1) {
                tabLayout.getTabAt(mCurrTabIndex).select();
            }
            // Keeps the tab strip in step with swipes. Selecting a tab that is already selected
            // counts as a reselect, so the two listeners do not keep triggering each other.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    TLog.i(LOG, " mViewPager onPageSelected position = " + position);
                    tabLayout.getTabAt(position).select();
                    updateTabBackground(position);
                    mCurrTabIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Applies the device-reported node and item once the pager and tabs are wired.
            getCurrentUpdateUi(mCurrTabIndex, mSelectedItem);
            // When both values are 0, the selection is applied again after 500 ms and after 1000
            // ms, using whatever the fields hold at that time. Each run is skipped if the fragment
            // has been detached.
            if (mCurrTabIndex == 0 && mSelectedItem == 0) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mActivity != null) getCurrentUpdateUi(mCurrTabIndex, mSelectedItem);
                    }
                }, 1000);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mActivity != null) getCurrentUpdateUi(mCurrTabIndex, mSelectedItem);
                    }
                }, 500);
            }
        }
    }

    /**
     * Returns the translated name of enum mSelectedItem in node position, or an empty string when
     * there is no structure, no enums, or the index is out of range. For example, with 3 enums and
     * mSelectedItem 3, the result is "".
     */
    private String getSelectName(int position) {
        TLog.d(LOG, " mAuroraData = " + mAuroraData);
        if (mAuroraData != null) {
            List<Enums> enums = mAuroraData.getNodes().get(position).getData().getEnums();
            if (enums != null && enums.size() > 0 && mSelectedItem >= 0 && mSelectedItem < enums.size()) {
                return enums.get(mSelectedItem).getString_translate();
            }
        }
        return "";
    }
    /**
     * Called from the tab listener. It moves the pager, refreshes the tab texts, and pushes the
     * page's image and node id, without changing the item name.
     */
    private void setCurrentTabSelect() {
        mViewPager.setCurrentItem(mCurrTabIndex);
        if (mActivity != null) updateTabBackground(mCurrTabIndex);
        // Every page must extend AuroraParentFragment for this cast to succeed.
        AuroraParentFragment mAuroraParentFragment = (AuroraParentFragment) mPagerAdapter.getItem(mCurrTabIndex);
        if (mModeView != null && mAuroraParentFragment != null) {
            mModeView.setImageResource(mAuroraParentFragment.getImageResource());
            TLog.d(LOG, " mCurrTabIndex 22 = " + mCurrTabIndex);
            mAuroraParentFragment.setNodeId(mCurrTabIndex);
            mAuroraParentFragment.onCustomModeDataChange();
        }
    }
    /**
     * Works only on the third node and third page (index 2), so the structure must hold at least
     * three nodes and the adapter at least three pages.
     */
    private void updateCurrentData() {
        if (mPagerAdapter != null) {
            AuroraParentFragment mAuroraParentFragment = (AuroraParentFragment) mPagerAdapter.getItem(2);
            if (mAuroraParentFragment != null) {
                // Rereads the cached structure into a local variable that shadows the field, so
                // the field is left as it was.
                AuroraData mAuroraData = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE, AuroraData.class);
                List<Enums> enums = mAuroraData.getNodes().get(2).getData().getEnums();
                List<String> mDatas = new ArrayList<>();
                // Builds the list of translated names in the same order as the node's enums.
                for (Enums mEnums : enums) {
                    mDatas.add(mEnums.getString_translate());
                }
                mAuroraParentFragment.updateGalleryUi(mDatas);
            }
        }
    }

    /**
     * Central path for applying a device-reported node and item. It normalises -1 to 0, stores
     * both fields, moves the pager and refreshes the tab texts, then gives the page its image,
     * item name and node id, and tells it to refresh.
     */
    private void getCurrentUpdateUi(int nodeId, int selectedItem) {
        String itemName = "";
        if (nodeId == -1) {
            mCurrTabIndex = 0;
        } else {
            mCurrTabIndex = nodeId;
        }
        mSelectedItem = selectedItem;
        mViewPager.setCurrentItem(mCurrTabIndex);
        updateTabBackground(mCurrTabIndex);
        if (mPagerAdapter != null) {
            AuroraParentFragment mAuroraParentFragment = (AuroraParentFragment) mPagerAdapter.getItem(mCurrTabIndex);
            if (mModeView != null && mAuroraParentFragment != null) {
                mModeView.setImageResource(mAuroraParentFragment.getImageResource());
                // A negative item skips the name lookup, so the page keeps whatever name it had.
                if (mSelectedItem >= 0) {
                    // getSelectName reads the fields just stored, so it must run after they are
                    // assigned above.
                    itemName = getSelectName(mCurrTabIndex);
                    mAuroraParentFragment.setSelectName(mCurrTabIndex, itemName);
                    TLog.d(LOG, " itemName 11 = " + itemName + " , mCurrTabIndex = " + mCurrTabIndex);
                }
                TLog.d(LOG, " mCurrTabIndex 11 = " + mCurrTabIndex + " , mSelectedItem = " + mSelectedItem);
                mAuroraParentFragment.setNodeId(mCurrTabIndex);
                mAuroraParentFragment.onCustomModeDataChange();
            }
        }
    }
    /**
     * Despite its name, this changes only the tab texts, resetting each one to its long title, and
     * the pager position. No background is touched here.
     */
    public void updateTabBackground(int pos) {
        TLog.d(LOG, " updateTabBackground pos  = " + pos);
        if (tabLayout != null && longTitles != null && longTitles.length > 0) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(pos);
            for (int i = 0; i < longTitles.length; i++) {
                if (tabLayout.getTabAt(i) != null) {
                    tabLayout.getTabAt(i).setText(longTitles[i]);
                }
            }
            if (tabAt != null && tabAt.getPosition() < longTitles.length && tabAt.getPosition() >= 0) {
                // Tab.setText returns the same tab, so this branch runs whenever pos is a valid
                // tab index, and the pager moves to pos.
                if (tabAt.setText(longTitles[tabAt.getPosition()]) != null) {
                    tabAt.setText(longTitles[tabAt.getPosition()]).isSelected();
                    mViewPager.setCurrentItem(pos);
                }
            }
        }
    }
    /**
     * Retaining the instance keeps fields such as mPagerAdapter, mAuroraData and the selection
     * across configuration changes while the view is rebuilt.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }
    /**
     * Registers the handler for the pump messages and keeps the activity, which callbacks use to
     * post UI work.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        TLog.d(LOG, " auroraVersion  onAttach ");
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);
        mActivity = (JeevesLauncherActivity) activity;
    }
    /**
     * Unregisters and drops pending messages, then clears mActivity so later device callbacks skip
     * their UI work.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        TLog.d(LOG, " auroraVersion  onDetach ");
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
        mMessageHandler.removeCallbacksAndMessages(null);
        mActivity = null;
    }

    /**
     * Sets up the top bar passed in, hiding everything except the remote and more-menu icons,
     * without a left button.
     */
    @Override
    public void handleTopBarChanges(TopBar bar) {
        bar.hideAllIcon();
        bar.setupLeftButton(false);
        bar.showRemoteIcon();
        bar.showMoreMenuIcon();
    }

    /**
     * Keeps the activity's top bar so onDestroyView can hide the more-menu icon again.
     */
    @Override
    public void handleTopBar() {
        if (mActivity != null) {
            topbar = mActivity.getTopBar();
            topbar.hideAllIcon();
            topbar.setTitle(R.string.Aurora);
            topbar.setupLeftButton(true);
            topbar.showRemoteIcon();
            topbar.showMoreMenuIcon();
        }
    }

    /**
     * Hides the more-menu icon before the view is torn down, but only if handleTopBar ran.
     */
    @Override
    public void onDestroyView() {
        if (topbar != null) {
            topbar.hideMoreMenuIcon();
        }
        super.onDestroyView();
    }

    /**
     * Returning false lets the Handler's own handleMessage run as well. Messages without a case
     * here are only logged.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Maps the raw msg.what back to a pump message ID.
        MessagePumpEngine.MessageID id = MessagePumpEngine.MessageID.getID(msg.what);
        TLog.d(LOG, " auroraVersion MessageID id = " + id);
        switch (id) {
            case AURORA_STATE_LISTENER:
                TLog.d(LOG, " auroraVersion AURORA_STATE_LISTENER ");
                getCurrent();
                break;
            case UPDATE_GALLERY_DATA:
                getGallery();
                break;
        }
        return false;
    }

    /**
     * Asks the device for its current node and item, then applies them on the UI thread through
     * getCurrentUpdateUi. Errors are only logged.
     */
    private void getCurrent() {
        TLog.d(LOG, " getCurrent =  /aurora/settings/current ");
        AppDevice appDevice = getSelectedDevice();
        if (appDevice != null) {
            CurrentItem mCurrentItem = new CurrentItem(appDevice, new DeviceFunctions.TvCurrent.TvCurrentStateCallback() {
                @Override
                public void onSuccess(int nodeId, int selectedItem) {
                    TLog.d(LOG, " nodeId = " + nodeId + " , selectedItem = " + selectedItem);
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getCurrentUpdateUi(nodeId, selectedItem);
                            }
                        });
                    }
                }

                @Override
                public void onError(int error) {
                    TLog.d(LOG, " nodeId = 0 , selectedItem = 0");
                }
            });
            mCurrentItem.getAsync();
        }
    }
}
