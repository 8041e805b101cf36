/*
 * Drives the Ambilight screen. It combines a three-page ViewPager (follow-video, follow-audio and
 * follow-color pages) with four status layouts: not supported, fetching, fetch error and main UI.
 * On start it either loads Ambilight data stored for the selected TV and checks reachability in
 * the background, or checks support, Wi-Fi and reachability first and then downloads settings and
 * topology from the TV, each step guarded by a ten-second timeout and a three-try count. App
 * messages arrive through mMessageHandler, AmbilightHelper results through its callback methods
 * and TV power states through TvStateManager, while mHandler carries timeouts and delayed UI
 * steps. The saved tab index and preset value in JeevesPreferences, with -2 in both treated as
 * nothing saved, decide which tab is restored and whether a timeout shows the error layout.
 */
package com.ixdario.philipstvapp2.ambilight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.Topology;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService.DeviceServiceType;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightData.TvColor;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.aurora.IsOpen;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.ManualPairingManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.ManualTVDiscoveryService.IManualTVDiscoveryServiceCallback;
import com.ixdario.philipstvapp2.nextgen.utils.PopupWindowHelper;
import com.ixdario.philipstvapp2.nextgen.widgets.PTaDialogBuilder;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.SystemInfoService;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine.MessageID;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.utils.TvReachability;
import com.ixdario.philipstvapp2.utils.TvStateManager;
import com.ixdario.philipstvapp2.utils.TvStateManager.GenericTvState;
import com.ixdario.philipstvapp2.widgets.AmbiImageView;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.NsdConst;

import java.util.ArrayList;
import java.util.List;

public class AlTabFragment extends BaseMainFragment
		implements Handler.Callback, AmbilightHelper.IAmbilightHelperCallbacks, TvStateManager.ITvStateCallback {

	/**
	 * Reachability retries compare against this: a failed check retries while the count is at most
	 * 2, and handleRetryClick treats a count of 2 or more as an unreachable TV, so it rechecks
	 * reachability instead of downloading.
	 */
	public static final int TRY_REACH_TV_MAX_COUNT = 2;
	/**
	 * Argument key read in onViewCreated; when true, topology and database loads also query the
	 * TV's open state through getCurrentIsOpen.
	 */
	public static final String IS_OPEN_AURORA = "IS_OPEN_AURORA";
	/**
	 * Delay before the settings or topology timeout message fires on mHandler; 10*1000 ms is ten
	 * seconds.
	 */
	private static final long REQUEST_TIMEOUT = 10*1000;
	/**
	 * What-codes 0 and 1 share mHandler with CHECK_WAKE_TV and must stay distinct from it; both
	 * are handled the same way when they fire.
	 */
	private static final int MSG_CHECK_SETTINGS_AVAIABLE = 0;
	private static final int MSG_CHECK_TOPOLOGY_AVAIABLE = 1;
	private static final String LOG = AlTabFragment.class.getName();

	private static final String TAG = AlTabFragment.class.getName();

	/**
	 * Posted 120 s after a wake-up starts; if a wake flag is still set when it fires, checkWakeTv
	 * reports failure, and dealWakeUpSuccess removes it on success.
	 */
	private static final int CHECK_WAKE_TV = 11001;
	/**
	 * App message IDs registered for mMessageHandler in onAttach and removed with the same array
	 * in onDetach, so any ID newly handled in handleMessage must also be listed here.
	 */
	private static final MessageID[] MESSAGES = new MessageID[] {
			MessageID.MENU_SETTINGS_FETCH_FAILED,
			MessageID.MENU_SETTINGS_FETCHED,
			MessageID.AS_TOPOLOGY_FETCHED,
			MessageID.AS_TOPOLOGY_FETCH_FAILED,
			MessageID.AS_NEW_CUSTOM_MODES_ADDED,
			MessageID.AS_NEW_CUSTOM_MODES_DELETED,
			MessageID.NSD_DEVICE_DISCOVERED_TV,
			MessageID.AL_WAKINGUP_TV,
			MessageID.AL_CHECKING_TV_REACHABLE,
			MessageID.AL_FETCHDATA_FROM_DB,
			MessageID.UPDATE_IS_OPEN,
	};

	/**
	 * Receives the MESSAGES broadcasts and passes them to this fragment's handleMessage, separate
	 * from mHandler, which only carries local timeouts and delayed steps.
	 */
	private final Handler mMessageHandler = new Handler(this);

	/**
	 * Topology last read from AmbilightHelper after AS_TOPOLOGY_FETCHED.
	 */
	private Topology mTopology;
	/**
	 * Failed reachability checks since the last success; reset to 0 on a successful check or
	 * wake-up but not when the checks give up, so a later retry starts already past the limit.
	 */
	private int mTryReachTvCount = 0;
	/**
	 * Count of onError settings failures; the third one stops refetching.
	 */
	private int mSettingsRequestCount = 0;
	/**
	 * Count of AS_TOPOLOGY_FETCH_FAILED messages; the third one stops refetching.
	 */
	private int mTopologyRequestCount = 0;
	/**
	 * Wake flags: either one keeps the countdown polling and lets CHECK_WAKE_TV show the failure
	 * dialog; dealWakeUpSuccess clears whichever is set, checking the click flag first.
	 */
	private boolean isSendingWakeCommand = false;
	private boolean isSendingWakeCommandByAlClick = false;


	/**
	 * Status layouts: resetAllTipsLayout hides all four, and each flow below then shows at most
	 * one of them.
	 */
	private LinearLayout notSupportAmbilight;
	private LinearLayout fetchingSettingsLayout;
	private LinearLayout fetchErrorLayout;
	private RelativeLayout alTabLayout;
	private LinearLayout mainUILayout;
	private TextView fetchingTitle;
	private TextView fetchingDesc;

    /**
     * Labels drawn over the tab strip; updateTabBackground styles them, because the adapter gives
     * the tabs no page titles.
     */
    private TextView t1;
	private TextView t2;
	private TextView t3;

    /**
     * Typeface of t1 as inflated, used as the base for both the bold and the normal style in
     * updateTabBackground.
     */
    private Typeface normalTypeface;

	private AmbiImageView mModeView;
	private TabLayout tabLayout;

	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;

	private TextView isAuroraOpenTv;
	/**
	 * Index of the page now shown, where 0 is video, 1 audio and 2 color in the adapter order;
	 * mOrignalTabIndex keeps it while Ambilight is off so AMBILIGHT_ON can restore it.
	 */
	private int mCurrTabIndex;
	private int mOrignalTabIndex;

	/**
	 * Taken from the engine in onActivityCreated and started with this fragment as its callback;
	 * stopped in onDetach.
	 */
	private AmbilightHelper mAmbilightHelper = null;
	private TopBar topBar;
	/**
	 * Set in onAttach and cleared in onDetach; many paths check it for null so they skip activity
	 * work once detached.
	 */
	private JeevesLauncherActivity mActivity = null;

	/**
	 * mIsOpenAurora holds the last open state from getCurrentIsOpen and decides the top bar icons;
	 * mPreIsOpenAurora, read from the IS_OPEN_AURORA argument, decides whether that query is made
	 * at all.
	 */
	private boolean mIsOpenAurora = false;
	public boolean mPreIsOpenAurora = false;

	/**
	 * Main-thread handler for timeouts and delayed UI steps; onDetach clears all of its messages
	 * and runnables.
	 */
	@SuppressLint("HandlerLeak") private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			switch (msg.what) {
				case CHECK_WAKE_TV:
					// Both flags are cleared on wake-up success, so a message arriving after
					// success does nothing.
					if (isSendingWakeCommand || isSendingWakeCommandByAlClick) {
						checkWakeTv();
					}
					break;
				case MSG_CHECK_SETTINGS_AVAIABLE:
				case MSG_CHECK_TOPOLOGY_AVAIABLE:
					// A timeout only shows the error layout when no tab and no preset were ever
					// saved (both -2); with saved data the screen is left as it is. The counters
					// are reset so a later retry gets fresh tries.
					if (-2 == JeevesPreferences
							.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_INDEX)
							&& -2 == JeevesPreferences
							.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_VALUE)) {
						mSettingsRequestCount = 0;
						mTopologyRequestCount = 0;
						resetAllTipsLayout();
						fetchErrorLayout.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Shared by both connection failure dialogs, so only one of them is shown at a time; each show
	 * method skips while it is showing.
	 */
	private Dialog mConnectionFailureDialog = null;


	/**
	 * Only inflates the layout; the views are bound in onViewCreated.
	 */
	@Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.al_tab_layout, container, false);
	}

	/**
	 * initialize instances
	 */
	@Override public void onViewCreated(View v, Bundle savedInstance) {
		// mActivity is used below for tab colors; it is set in onAttach, which runs before this
		// method.
		super.onViewCreated(v, savedInstance);
		Button retryButton  =   v.findViewById(R.id.btn_retry);
		alTabLayout = v.findViewById(R.id.al_tab_layout);

		isAuroraOpenTv = v.findViewById(R.id.isAuroraOpenTv);
		isAuroraOpenTv.setVisibility(View.GONE);

		mainUILayout = v.findViewById(R.id.al_normal_tab_layout);
		fetchErrorLayout = v.findViewById(R.id.fetch_error_layout);
		fetchingSettingsLayout = v.findViewById(R.id.fetching_layout);
		fetchingTitle = fetchingSettingsLayout.findViewById(R.id.title_text);
		fetchingDesc = fetchingSettingsLayout.findViewById(R.id.desc_text);
		fetchingTitle.setText(R.string.ambilight_fetching_message);
		fetchingDesc.setText(R.string.hue_fetching_msg_des);
		notSupportAmbilight = v.findViewById(R.id.notSupportAmbilight);
		mModeView = v.findViewById(R.id.mode_view);
		mViewPager =  v.findViewById(R.id.al_preset_viewpager);
		tabLayout =  v.findViewById(R.id.al_tabs);

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setTabTextColors(mActivity.getResources().getColor(R.color.tab_text_color), mActivity.getResources().getColor(R.color.white));

		// Pages are added in the order video, audio, color, so indices 0, 1 and 2 match the tab
		// index used throughout and the t1, t2 and t3 labels.
		mPagerAdapter = new PagerAdapter(getChildFragmentManager(), this);
		mPagerAdapter.addFragment(new ASFollowVideoFragmentMk2(),
				getResources().getText(R.string.ambilight_tab_video).toString());
		mPagerAdapter.addFragment(new ASFollowAudioFragmentMk2(),
				getResources().getText(R.string.ambilight_tab_audio).toString());
		mPagerAdapter.addFragment(new ASFollowColorFragmentMk2(),
				getResources().getText(R.string.ambilight_tab_color).toString());

		mViewPager.setAdapter(mPagerAdapter);
		tabLayout.setupWithViewPager(mViewPager);
		mViewPager.setCurrentItem(-1);

        t1 = v.findViewById(R.id.al_tab1);
        t1.setText(getResources().getText(R.string.ambilight_tab_video));
        t2 = v.findViewById(R.id.al_tab2);
        t2.setText(getResources().getText(R.string.ambilight_tab_audio));
        t3 = v.findViewById(R.id.al_tab3);
        t3.setText(getResources().getText(R.string.ambilight_tab_color));

        normalTypeface = t1.getTypeface();


        // Selecting a tab stores its index, logs analytics for the three known positions and then
        // syncs the pager, labels and mode image through setCurrentTabSelect.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TLog.i(LOG, "onTabSelected tab = "+tab.getPosition());
                mCurrTabIndex = tab.getPosition();

                if (tab.getPosition() == 0) {
                    AnalyticsUtils.traceToGA("ambilight", "video_mode", null, null);
                } else if (tab.getPosition() == 1) {
                    AnalyticsUtils.traceToGA("ambilight", "audio_mode", null, null);
                } else if (tab.getPosition() == 2) {
                    AnalyticsUtils.traceToGA("ambilight", "color_mode", null, null);
                }


                setCurrentTabSelect(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TLog.i(LOG, "onTabUnselected tab = "+tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                TLog.i(LOG, "onTabReselected tab = "+tab.getPosition());
            }
        });

		// Retry does nothing when no device is selected.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != getSelectedDevice()) {
					TLog.d(LOG, "Retry from UI");
					handleRetryClick();
				}
			}
		});
		// Reset before the arguments are read, so a missing bundle leaves the aurora query off.
		mPreIsOpenAurora = false;
		Bundle arg = getArguments();
		if (null != arg) {
			mPreIsOpenAurora = arg.getBoolean(IS_OPEN_AURORA);
			TLog.d(TAG, "  mPreIsOpenAurora = " + mPreIsOpenAurora);

		}
	}

	/**
	 * Without Wi-Fi only an alert is shown. With Wi-Fi, a count below TRY_REACH_TV_MAX_COUNT goes
	 * straight to downloading settings. At or above it, reachability is checked again with
	 * isFromRetry true, so a final failure shows a Wi-Fi or TV message. Example: after a first
	 * failed chain the count is 3, so the retry gives up after one failed check, because 3 is not
	 * at most 2.
	 */
	private void handleRetryClick(){

		AppDevice appDevice = getEngine().getSelectedDevice();
		boolean isWifiEnabled = SingletonProxy.isWifiEnabled();
		// Clears the click wake flag so that checkWakeTv and the countdown no longer act on it.
		isSendingWakeCommandByAlClick = false;
		if (!isWifiEnabled) {
			AppUtils.showAlertDialog(mActivity
					, getString(R.string.connection_wifi_connection)
					, getString(R.string.connection_wifi_connection_body));
		}else {
			if (mTryReachTvCount >= TRY_REACH_TV_MAX_COUNT) {
				resetAllTipsLayout();
				if ((null != appDevice) && (null != mActivity)) {
					checkTvReachable(true, appDevice);
				}
			} else {
				resetAllTipsLayout();
				if (null != appDevice) {
					fetchingAlSettings();
				}
			}
		}
	}


	/**
	 * Runs when CHECK_WAKE_TV fires while a wake flag is set. It clears the click flag, dismisses
	 * the activity's pending dialog, shows the error layout and opens an offline dialog naming the
	 * TV. A NullPointerException from a missing device or database entry is caught, which leaves
	 * only the error layout.
	 */
	private void checkWakeTv(){
		isSendingWakeCommandByAlClick = false;
		resetAllTipsLayout();
		if (mActivity != null) {
			mActivity.dismissPtaDialog();
		}

		fetchErrorLayout.setVisibility(View.VISIBLE);

		try {
			String deviceName = getSelectedDevice().getDbDevice().getDeviceName();

			PTaDialogBuilder dialogBuilder = new PTaDialogBuilder(getResources().getString(R.string.connection_to_fail_title));
			dialogBuilder.setContent(String.format(getResources().getString(R.string.connection_offline_n_wowlan_disabled_msg), deviceName));
			dialogBuilder.setPositiveButtonText(getResources().getString(R.string.button_ok))
					.setNegativeButtonText(null)
					.setCloseViewOnTopRight(false)
					.setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
				@Override
				public void onPositiveButtonClick(Dialog dialog, View view) {
					// Any IllegalStateException from dismiss is caught and printed, so the
					// analytics call below still runs.
					try {
						dialog.dismiss();
					} catch (IllegalStateException illegalStateException) {
						illegalStateException.printStackTrace();
					}
					AnalyticsUtils.traceToGA("tv_connection_fail", null, null, "connetion_error_6");
				}

				@Override
				public void onCrossButtonClick(Dialog dialog, View view) {
					try {
						dialog.dismiss();
					} catch (IllegalStateException illegalStateException) {
						illegalStateException.printStackTrace();
					}
				}

				@Override
				public void onNegativeButtonClick(Dialog dialog, View view) {

				}
			});

			dialogBuilder.showDialog(getContext());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the tab from the helper's current mode and the saved preferences, selects it and
	 * saves the index. A negative active node means tab 0. With saved values (either one not -2),
	 * follow modes or Ambilight off restore the saved tab, follow-app mode picks the color tab 2,
	 * and any other mode uses the active node as the tab. Example: saved tab 1 with a follow mode
	 * gives tab 1, and the preset is saved as -1.
	 */
	private void highlightSelectedItem() {

		if (mAmbilightHelper != null) {
			if (mAmbilightHelper.getCurrentActiveNode() < 0) {
				//if ambilight mode is less than 0, make the first tab the default.
				mCurrTabIndex = 0;
			} else {
				TLog.i(LOG,"current Ambilight mode = "+mAmbilightHelper.getCurrentActiveNode());
				if ((-2 != JeevesPreferences
						.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_INDEX))
						|| (-2 != JeevesPreferences
						.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_VALUE))) {
					TLog.i(LOG, "al settings saved available");
					// For follow modes and for Ambilight off, the preset value is stored as -1
					// instead of a value read from the helper.
					if (mAmbilightHelper.isCurrentModeFollowFlag() || mAmbilightHelper.isCurrentAmbilightOff()) {
						mCurrTabIndex = JeevesPreferences
								.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_INDEX);
						JeevesPreferences.setInteger(
								JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_VALUE
								, -1);
					} else if (mAmbilightHelper.isCurrentModeFollowApp()) {
						mCurrTabIndex = 2;
					} else {
						mCurrTabIndex = mAmbilightHelper.getCurrentActiveNode();
						JeevesPreferences.setInteger(
								JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_VALUE
								, mAmbilightHelper.getCurrentPresetValue(mCurrTabIndex));
					}
				} else {
					if (mAmbilightHelper.isCurrentModeFollowFlag() || mAmbilightHelper.isCurrentAmbilightOff()) {
						//For Al Off and follow modes, make the first tab the default.
						mCurrTabIndex = 0;
						JeevesPreferences.setInteger(
								JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_VALUE, -1);
					} else if (mAmbilightHelper.isCurrentModeFollowApp()) {
						mCurrTabIndex = 2;

						// With nothing saved, follow-app mode stores the size of the follow-color
						// mode data as the preset value.
						JeevesPreferences.setInteger(
								JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_VALUE,
								mAmbilightHelper.getModeData(AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR).size());
					} else {
						mCurrTabIndex = mAmbilightHelper.getCurrentActiveNode();
						JeevesPreferences.setInteger(
								JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_VALUE,
								mAmbilightHelper.getCurrentPresetValue(mCurrTabIndex));
					}
				}
				TLog.i(LOG, "mCurrTabIndex = " + mCurrTabIndex
						+ " currPreset = " + mAmbilightHelper.getCurrentPresetValue(mCurrTabIndex));
			}
			// Also runs when the active node is negative, so tab 0 is then selected and saved.
			setCurrentTabSelect(mCurrTabIndex);

			// Once an index other than -2 is saved here, later settings and topology timeouts,
			// which need both values at -2, no longer show the error layout.
			JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_INDEX,
					mCurrTabIndex);
		}
	}

	/**
	 * Moves the pager, restyles the labels while attached, then shows the page's mode image and
	 * asks the page to refresh its custom mode data. In list mode getItem returns the stored page
	 * instance, so the page notified is the one shown.
	 */
	private void setCurrentTabSelect(int index) {
		mViewPager.setCurrentItem(index);
		if (mActivity != null) {
			updateTabBackground(index);
		}

        AlPresetFragment fragment = (AlPresetFragment) mPagerAdapter.getItem(index);

        if(mModeView != null && fragment!= null) {
			mModeView.setImageResource(fragment.getImageResource());
			fragment.onCustomModeDataChange();
		}
	}

	/**
	 * Subscribes to TV state changes and starts the helper. When Ambilight data is stored for the
	 * selected device, the layouts are cleared and the data is read from the database, with a
	 * background reachability check queued only if both a tab and a preset were saved. Otherwise
	 * checkAllConditions runs the full support, Wi-Fi and reachability path.
	 */
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		TLog.d(LOG,"onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		TvStateManager.getInstance().subscribe(this);

		if (getEngine() != null) {
			mAmbilightHelper = getEngine().getAmbilightHelper();
			if (mAmbilightHelper != null) {
				// Marks the TV reachable at start; the background checks set it unreachable only
				// after their retries run out.
				mAmbilightHelper.setTvUnReachable(false);
				mAmbilightHelper.start(this);

				TvDataManager devService = (TvDataManager) getSelectedDevice()
						.getService(DeviceServiceType.TV_DATA_MANAGER);
				int tabIndex = JeevesPreferences
						.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_INDEX);
				int currPreset = JeevesPreferences
						.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_VALUE);
				if (mAmbilightHelper.isLocalAmbilightSaved(getEngine().getSelectedDevice())) {
					//check tv reachable
					if ((-2 != tabIndex) && (-2 != currPreset)) {
						// Sent through the message pump, so the check runs later in handleMessage
						// with isforChecking true and shows a connection message if the TV cannot
						// be reached.
						MessagePumpEngine.sendAppMessage(MessageID.AL_CHECKING_TV_REACHABLE);
					}
					TLog.i(LOG, "isLocalAlDataSaved = true");
					resetAllTipsLayout();
					//Fetching AS data from DB.
                    devService.fetchAmbilightDatasFromDb();
				} else {
					TLog.i(LOG, "isLocalAlDataSaved = false");
					checkAllConditions();
				}
			}
		}
	}

	/**
	 * Shows the not-supported layout when no Ambilight feature JSON exists for the selected serial
	 * number or when it does not allow Ambilight. Otherwise it shows the error layout without
	 * Wi-Fi, or starts a reachability check that downloads settings on success.
	 */
	private void checkAllConditions() {
		//check all conditions are supported or not.
		if (null != AppUtils.getAmbFetJsonByDevice(
				AppUtils.getSelectedSerialNo())) {
			if (!AppUtils.isAmbilightSupportable()) {
				resetAllTipsLayout();
				notSupportAmbilight.setVisibility(View.VISIBLE);
			} else {
				resetAllTipsLayout();
				if (!SingletonProxy.isWifiEnabled()) {
					AnalyticsUtils.traceToGA("ambilight_retry_to_fetch_settings"
							, null, null, "ambilight_fetch_error_3");
					//Display error "no wifi"
					fetchErrorLayout.setVisibility(View.VISIBLE);
				} else {
					AppEngine appEngine = getEngine();
					if (null != appEngine) {
						AppDevice selAppDevice = appEngine.getSelectedDevice();
						if (selAppDevice != null) {
							checkTvReachable(false, selAppDevice);
						}
					}
				}
			}
		} else {
			resetAllTipsLayout();
			notSupportAmbilight.setVisibility(View.VISIBLE);
			TLog.i(LOG, "null==amblightFeturesJs");
		}
	}

	/**
	 * Checks reachability with a limit of 300 and calls itself on failure while mTryReachTvCount
	 * is at most TRY_REACH_TV_MAX_COUNT, so from 0 there are four checks before it stops with the
	 * count at 3. On giving up it shows the error layout and, only for a retry, compares the
	 * phone's BSSID with the TV's to choose a Wi-Fi or a TV failure message. On success it resets
	 * the count and downloads settings.
	 */
	private void checkTvReachable(final boolean isFromRetry, final AppDevice appDevice) {
		TLog.d(LOG, "checkTvReachable:mTryReachTvCount=" + mTryReachTvCount);
		final boolean fromRetry = isFromRetry;
		AppUtils.checkIsTVRechableInTime(appDevice, 300,
				new TvReachability.TVReachabilityCallBack() {
			@Override public void isTvReachable(final boolean isReachable) {
				TLog.d(LOG, "checkIsTVRechable:isReachable = " + isReachable);
				if (!isReachable) {
					if (mTryReachTvCount <= TRY_REACH_TV_MAX_COUNT) {
						mTryReachTvCount++;
						checkTvReachable(fromRetry, appDevice);
					} else {
						if (null != appDevice) {
							resetAllTipsLayout();
							fetchErrorLayout.setVisibility(View.VISIBLE);

							if (fromRetry && (null != mActivity)) {
								if (!AppUtils.getBSSID(AppEngine.getInstance()).
										equalsIgnoreCase(appDevice.getDbDevice().getBssId())) {
									TLog.i(LOG,"BSSID not same");
									mActivity.displayConnFailWifiMsg(appDevice
											.getDbDevice().getBssId());
								} else {
									TLog.i(LOG,"BSSID same");
									mActivity.displayTvConnFailMsg();
								}

							}

						}
					}
				} else {
					// Resetting here gives the next failure a full set of retries again.
					mTryReachTvCount = 0;
					if (null != appDevice) {
						fetchingAlSettings();
					} else {
						TLog.i(LOG, "checkTvReachable:null==appDevice");
					}
				}
			}
		});
	}

	/**
	 * Background check used while stored data is shown. It retries the same way, and on giving up
	 * marks the helper unreachable and reselects the tab from saved data instead of showing the
	 * error layout. Only with isforChecking is a message shown: the Wi-Fi message when both BSSIDs
	 * are known and differ, the TV message otherwise. Success resets the count and marks the TV
	 * reachable.
	 */
	private void checkTvReachableAlSaved(final AppDevice appDevice, final boolean isforChecking) {
		TLog.d(LOG, "checkTvReachableAlSaved:mTryReachTvCount=" + mTryReachTvCount);
		AppUtils.checkIsTVRechableInTime(appDevice, 300,
				new TvReachability.TVReachabilityCallBack() {
			@Override public void isTvReachable(final boolean isReachable) {
				TLog.d(LOG, "checkTvReachableAlSaved:isReachable = " + isReachable);
				if (!isReachable) {
					if (mTryReachTvCount <= TRY_REACH_TV_MAX_COUNT) {
						mTryReachTvCount++;
						checkTvReachableAlSaved(appDevice, isforChecking);
					} else {
						mAmbilightHelper.setTvUnReachable(true);
						highlightSelectedItem();
						if (isforChecking && (null != mActivity)) {
							if (!TextUtils.isEmpty(AppUtils.getBSSID(AppEngine.getInstance())) &&
									appDevice.getDbDevice() != null && !AppUtils.getBSSID(AppEngine.getInstance()).
									equalsIgnoreCase(appDevice.getDbDevice().getBssId())) {
								TLog.i(LOG, "BSSID not same");
								mActivity.displayConnFailWifiMsg(appDevice
										.getDbDevice().getBssId());
							} else {
								TLog.i(LOG, "BSSID same");
								mActivity.displayTvConnFailMsg();
							}
						}
					}
				} else {
					mTryReachTvCount = 0;
					mAmbilightHelper.setTvUnReachable(false);
				}
			}
		});
	}


	/**
	 * Restores the default fetching texts, which AL_WAKINGUP_TV may have replaced, and shows the
	 * fetching layout. It then starts the download from the TV and arms the ten-second settings
	 * timeout, removing any earlier one so only one is pending; onSettingsFetched and onError
	 * remove it again.
	 */
	private void fetchingAlSettings() {
		resetAllTipsLayout();
		fetchingTitle.setText(R.string.ambilight_fetching_message);
		fetchingDesc.setText(R.string.hue_fetching_msg_des);
		fetchingSettingsLayout.setVisibility(View.VISIBLE);
		AppDevice appDevice = getSelectedDevice();
		// With no selected device nothing is started, and the fetching layout stays visible.
		if (null != appDevice) {
			TvDataManager devService = (TvDataManager) appDevice.getService(DeviceServiceType.TV_DATA_MANAGER);
			devService.downloadAmbilightDataFromTv();
			mSettingsRequestCount = 0;
			mHandler.removeMessages(MSG_CHECK_SETTINGS_AVAIABLE);
			mHandler.sendEmptyMessageDelayed(MSG_CHECK_SETTINGS_AVAIABLE, REQUEST_TIMEOUT);
		}
	}

	/**
	 * Hides all four status layouts; callers then make one of them visible.
	 */
	private void resetAllTipsLayout() {
		notSupportAmbilight.setVisibility(View.GONE);
		fetchingSettingsLayout.setVisibility(View.GONE);
		fetchErrorLayout.setVisibility(View.GONE);
		mainUILayout.setVisibility(View.GONE);
	}

	/**
	 * update tab background
	 *
	 * @param currTabIndex current tab index
	 */
	private void updateTabBackground(int currTabIndex) {
		// The selected label is white and bold, and the other two use tab_text_color and normal
		// weight; an index outside 0 to 2 leaves the labels unchanged.
		switch (currTabIndex) {
			case 0:
                t1.setTextColor(Color.WHITE);
                t1.setTypeface(normalTypeface, Typeface.BOLD);
				t2.setTextColor(mActivity.getResources().getColor(R.color.tab_text_color));
                t2.setTypeface(normalTypeface, Typeface.NORMAL);
                t3.setTextColor(mActivity.getResources().getColor(R.color.tab_text_color));
                t3.setTypeface(normalTypeface, Typeface.NORMAL);
				break;
			case 1:
                // Only this color lookup is guarded: a NullPointerException is logged and t1 keeps
                // its old color.
                try {
                    t1.setTextColor(mActivity.getResources().getColor(R.color.tab_text_color));
                } catch(NullPointerException e) {
                    TLog.d(LOG, "NullPointerException occurred: " + e);
                }
                t1.setTypeface(normalTypeface, Typeface.NORMAL);
				t2.setTextColor(Color.WHITE);
                t2.setTypeface(normalTypeface, Typeface.BOLD);
                t3.setTextColor(mActivity.getResources().getColor(R.color.tab_text_color));
                t3.setTypeface(normalTypeface, Typeface.NORMAL);
				break;
			case 2:
                t1.setTextColor(mActivity.getResources().getColor(R.color.tab_text_color));
                t1.setTypeface(normalTypeface, Typeface.NORMAL);
                t2.setTextColor(mActivity.getResources().getColor(R.color.tab_text_color));
                t2.setTypeface(normalTypeface, Typeface.NORMAL);
				t3.setTextColor(Color.WHITE);
                t3.setTypeface(normalTypeface, Typeface.BOLD);
				break;
			default:
				break;
		}
	}

	/**
	 * Casts the context to the launcher activity, so a different host throws ClassCastException,
	 * and registers mMessageHandler for MESSAGES; onDetach undoes both.
	 */
	@Override public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (JeevesLauncherActivity) context;
		MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);
	}



	/**
	 * Builds three menu items: random preset, light control, and an on or off item matching the
	 * current Ambilight state. Light control is grayed when Ambilight is off, Wi-Fi is off or the
	 * TV is on another network. All three are grayed when, with an activity attached, Ambilight is
	 * unsupported, a fetch or error layout shows or Wi-Fi is off. They are also grayed whenever
	 * the reach count is at or above the limit, because that test sits outside the activity check.
	 */
	@Override
	public void fillPopupItems(List<PopupWindowHelper.PopupItem> popupList) {
		new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.DIVIDER);
		PopupWindowHelper.PopupItem randomPreset = new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.RANDOM_PRESET);
		PopupWindowHelper.PopupItem lightControl = new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.LIGHT_CONTROL);

		PopupWindowHelper.PopupItem ambiOff;
		if(mAmbilightHelper.isAmbilightOn()){
			ambiOff = new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.AMBILIGHT_OFF);
			lightControl.setGrayOut(false);
		} else {
			lightControl.setGrayOut(true);
			ambiOff = new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.AMBILIGHT_ON);
		}
		if (!SingletonProxy.isWifiEnabled() || !AppUtils.isTvInSameNetwork()) {
			lightControl.setGrayOut(true);
		}

		if (null != mActivity && (!AppUtils.isAmbilightSupportable()
				|| fetchingSettingsLayout.getVisibility() == View.VISIBLE
				|| fetchErrorLayout.getVisibility() == View.VISIBLE
				|| !SingletonProxy.isWifiEnabled())
				|| mTryReachTvCount >= TRY_REACH_TV_MAX_COUNT) {
			randomPreset.setGrayOut(true);
			ambiOff.setGrayOut(true);
			lightControl.setGrayOut(true);
		}
		popupList.add(randomPreset);
		popupList.add(lightControl);
		popupList.add(ambiOff);

	}

	/**
	 * Off stores the current tab, switches to tab 0, downloads again and selects tab 0 after one
	 * second. On restores the stored tab, downloads again, and after one second re-reads settings
	 * and shows the main UI, where highlightSelectedItem recomputes the tab.
	 */
	@Override
	public void handleOptionMenuSelect(PopupWindowHelper.CC_POPUP_ITEM item) {
		switch (item) {
			case RANDOM_PRESET:
				TLog.d(TAG, " handleOptionMenuSelect RANDOM_PRESET ");
				AnalyticsUtils.traceToGA("ambilight", "random_preset", null, null);
				handleRandomPreset();
				break;
			case LIGHT_CONTROL:
				AnalyticsUtils.traceToGA("ambilight", "light_control", null, null);
				launchBrightnessDialog();
				break;
			case AMBILIGHT_OFF:
				AnalyticsUtils.traceToGA("ambilight", "ambilight_off", null, null);
				if (mAmbilightHelper != null) {
					mAmbilightHelper.setAmbilightOn(false);
					mOrignalTabIndex = mCurrTabIndex;
					mCurrTabIndex = 0;
					AppDevice appDevice = getSelectedDevice();
					TvDataManager devService = (TvDataManager) appDevice
							.getService(DeviceServiceType.TV_DATA_MANAGER);
					devService.downloadAmbilightDataFromTv();
					// Posted on mHandler, so onDetach removes it if the fragment goes away first.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setCurrentTabSelect(0);
						}
					}, 1000);
				}
				break;
			case AMBILIGHT_ON:
				AnalyticsUtils.traceToGA("ambilight", "ambilight_on", null, null);
				if (mAmbilightHelper != null) {
					mAmbilightHelper.setAmbilightOn(true);
					mCurrTabIndex = mOrignalTabIndex;
					AppDevice appDevice = getSelectedDevice();
					TvDataManager devService = (TvDataManager) appDevice
							.getService(DeviceServiceType.TV_DATA_MANAGER);
					devService.downloadAmbilightDataFromTv();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mAmbilightHelper.fetchAmbilightSettings();
							handleSettingsFetched();
						}
					}, 1000);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Shown through the child fragment manager, so the dialog belongs to this fragment.
	 */
	private void launchBrightnessDialog() {
		LightsControlDialog.newInstance(getChildFragmentManager());
	}

	/**
	 * handle random preset
	 */
	private void handleRandomPreset() {

		// Works on the page at mCurrTabIndex. If that page reports isViewBoolean false, the
		// activity is asked to launch the Ambilight settings on resume; the random preset is
		// applied either way.
		Fragment fragment = mPagerAdapter.getItem(mCurrTabIndex);
		if (fragment instanceof AlPresetFragment) {
			AlPresetFragment presetFragment = (AlPresetFragment) fragment;
			if (!presetFragment.isViewBoolean()) {
				mActivity.launchAmbilightSettingOnResume();
			}
			TLog.d(TAG, " handleRandomPreset onRandomPreset ");
			presetFragment.onRandomPreset();
		}
	}

	/**
	 * on custom mode data change
	 */
	private void onCustomModeDataChange() {
		// Handles custom modes being added or deleted: downloads again from the TV, re-reads the
		// helper settings and lets the current page refresh its mode data.
		AppDevice appDevice = getSelectedDevice();
		TvDataManager devService = (TvDataManager) appDevice.getService(DeviceServiceType.TV_DATA_MANAGER);
		devService.downloadAmbilightDataFromTv();
		mAmbilightHelper.fetchAmbilightSettings();
		Fragment fragment = mPagerAdapter.getItem(mCurrTabIndex);
		if (fragment instanceof AlPresetFragment) {
			AlPresetFragment presetFragment = (AlPresetFragment) fragment;
			presetFragment.onCustomModeDataChange();
		}
	}

	/**
	 * Hides all icons, then shows the remote and more-menu icons only when the last known aurora
	 * state is not open.
	 */
	@Override
	public void handleTopBarChanges(TopBar topBar1) {
		topBar = topBar1;
		topBar.hideAllIcon();
		topBar.setupLeftButton(false);
		if (mIsOpenAurora) {
			topBar.hideRemoteIcon();
			topBar.hideMoreMenuIcon();
		} else {
			topBar.showRemoteIcon();
			topBar.showMoreMenuIcon();
		}

	}

	/**
	 * Same as handleTopBarChanges, but takes the bar from the activity and sets the title; does
	 * nothing when detached.
	 */
	@Override
	public void handleTopBar() {

		if (null == mActivity) {
			return;
		}
		topBar =  mActivity.getTopBar();
		topBar.hideAllIcon();
		topBar.setTitle(R.string.home_ambilight);
		topBar.setupLeftButton(false);
		if (mIsOpenAurora) {
			topBar.hideRemoteIcon();
			topBar.hideMoreMenuIcon();
		} else {
			topBar.showRemoteIcon();
			topBar.showMoreMenuIcon();
		}

	}

	/**
	 * Subscribes again after onPause unsubscribed; onActivityCreated also subscribes before the
	 * first resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		TvStateManager.getInstance().subscribe(this);

	}


	@Override
	public void onPause() {
		super.onPause();
		TvStateManager.getInstance().unsubscribe();
	}

	/**
	 * Stops the helper and frees the mode view. It then unregisters the messages, drops every
	 * pending mHandler message and runnable (timeouts, CHECK_WAKE_TV, delayed tab changes) and
	 * cancels the wake countdown before clearing mActivity.
	 */
	@Override
	public void onDetach() {
		if (null != mAmbilightHelper) {
			mAmbilightHelper.stop();
		}
		if (null != mModeView) {
			mModeView.cleanup();
		}

		MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
		mHandler.removeCallbacksAndMessages(null);
		if (null != mTimerTask) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		mActivity = null;
		super.onDetach();
	}

	/**
	 * Dispatches app messages on the handler's thread and always returns false.
	 */
	@Override
	public boolean handleMessage(@NonNull Message msg) {
		MessageID msgId = MessageID.getID(msg.what);
		switch (msgId) {
			case MENU_SETTINGS_FETCHED:
				TLog.d(LOG, "MENU_SETTINGS_FETCHED");
				break;
			case MENU_SETTINGS_FETCH_FAILED:
				AnalyticsUtils.traceToGA("tv_connection_fail", null, null, "ambilight_fetch_error_2");
				TLog.e(LOG, "MENU_SETTINGS_FETCH_FAILED");
				break;
			case AS_TOPOLOGY_FETCHED:
				TLog.d(LOG, "AS_TOPOLOGY_FETCHED");
				// When topology arrives, the topology timeout ends and the main UI is shown with
				// the restored tab. This step is skipped when detached or without a helper, but
				// the aurora check below still runs.
				if (mAmbilightHelper != null && isAdded()) {
					mTopologyRequestCount = 0;
					mHandler.removeMessages(MSG_CHECK_TOPOLOGY_AVAIABLE);
					handleTopologyFetched();
					handleSettingsFetched();
				}
				isOpenAurora();

				break;
			case AS_TOPOLOGY_FETCH_FAILED:
				TLog.d(LOG, "AS_TOPOLOGY_FETCH_FAILED");
				AnalyticsUtils.traceToGA("ambilight_retry_to_fetch_settings"
						, null, null, "ambilight_fetch_error_2");
				// Trace: failures one and two refetch; the third resets the count, clears the
				// timeout and shows the error layout only if nothing was ever saved.
				mTopologyRequestCount++;
				if (mTopologyRequestCount < 3) {
					mAmbilightHelper.fetchAmbilightTopology();
				} else {
					if (null != mAmbilightHelper && isAdded()
							&& -2 == JeevesPreferences
							.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_INDEX)
							&& -2 == JeevesPreferences
							.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_VALUE)) {
						handleError(getString(R.string.hue_info_fetch_failed));
					}
					mTopologyRequestCount = 0;
					mHandler.removeMessages(MSG_CHECK_TOPOLOGY_AVAIABLE);
				}
				break;
			case AL_WAKINGUP_TV :
				TLog.i(LOG,"AL_WAKINGUP_TV");
				// Replaces the fetching texts with a connecting message naming the TV and shows a
				// Wi-Fi or TV message chosen by BSSID. While attached it also starts a two-minute
				// countdown ticking every ten seconds and a CHECK_WAKE_TV after 120 s, so either a
				// success seen by the countdown or the failure dialog ends the wait.
				AppDevice appDevice = getEngine().getSelectedDevice();
				fetchingTitle.setText(getResources().getString(R.string.connection_to_title) + " "
						+ appDevice.getDbDevice().getDeviceName() + "...");
				fetchingDesc.setText(R.string.connection_to_info);
				fetchingSettingsLayout.setVisibility(View.VISIBLE);
				if (mActivity != null) {
					if (!AppUtils.getBSSID(AppEngine.getInstance()).
							equalsIgnoreCase(appDevice.getDbDevice().getBssId())) {
						TLog.i(LOG,"BSSID not same");
						mActivity.displayConnFailWifiMsg(appDevice.getDbDevice().getBssId());
					} else {
						TLog.i(LOG,"BSSID same");
						mActivity.displayTvConnFailMsg();
					}
					isSendingWakeCommandByAlClick = true;
					// Any earlier countdown is cancelled so only one is polling.
					if (null!= mTimerTask) {
						mTimerTask.cancel();
					}
					mTimerTask = new CheckReachTvTimerTask(1000*120, 10*1000);
					mTimerTask.start();
					mHandler.sendEmptyMessageDelayed(CHECK_WAKE_TV,120*1000);
				}
				break;
			case AS_NEW_CUSTOM_MODES_ADDED:
			case AS_NEW_CUSTOM_MODES_DELETED:
				onCustomModeDataChange();
				break;
			case NSD_DEVICE_DISCOVERED_TV:
				TLog.i(LOG,"NSD_DEVICE_DISCOVERED_TV");
				break;
			case AL_CHECKING_TV_REACHABLE:
				// Sent by onActivityCreated when saved data exists; checks in the background and
				// shows a message if the TV stays unreachable.
				if (AppUtils.isAmbilightSupportable() && SingletonProxy.isWifiEnabled()) {
					AppDevice selAppDevice = getEngine().getSelectedDevice();
					if (selAppDevice != null) {
						checkTvReachableAlSaved(selAppDevice, true);
					}
				}
				break;
			case AL_FETCHDATA_FROM_DB:
				// Shows the stored data at once, then refreshes from the TV in the background and
				// checks reachability without showing a message.
				TLog.i(LOG,"AL_FETCHDATA_FROM_DB");
				mAmbilightHelper.fetchAmbilightSettings();
				handleSettingsFetched();
				isOpenAurora();
				AppDevice appDevice1 = getSelectedDevice();
				TvDataManager devService =
						(TvDataManager) appDevice1.getService(DeviceServiceType.TV_DATA_MANAGER);
				devService.downloadAmbilightDataFromTv();
				if (AppUtils.isAmbilightSupportable() && SingletonProxy.isWifiEnabled()) {
					AppDevice selAppDevice = getEngine().getSelectedDevice();
					if (selAppDevice != null) {
						checkTvReachableAlSaved(selAppDevice, false);
					}
				}
				break;
			case UPDATE_IS_OPEN:
				TLog.d(TAG, " UPDATE_IS_OPEN  isOpen = " + msg);
				if (null != msg) {
					// msg.obj must hold a Boolean; only true triggers a fresh query, and false
					// leaves the top bar as it is.
					boolean isOpen = (boolean) msg.obj;
					if (isOpen) {
						getCurrentIsOpen();
					}
				}

				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Asks the TV for its open state asynchronously. The success callback moves to the UI thread
	 * and is skipped once the fragment has no activity. Errors are only logged, so the last known
	 * state stays.
	 */
	private void getCurrentIsOpen() {

		final AppDevice appDevice = getSelectedDevice();
		TLog.d(TAG, " getCurrentIsOpen appDevice = " + appDevice);
		if (null != appDevice) {
			IsOpen isOpen = new IsOpen(appDevice, new DeviceFunctions.TvIsOpen.TvIsOpenCallback() {
				@Override
				public void onSuccess(final boolean isOpen) {
					Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TLog.d(TAG, " getCurrentIsOpen isOpen = " + isOpen + " , mActivity = " + mActivity );
								// Kept so that later top bar rebuilds in handleTopBar show the
								// same icons.
								mIsOpenAurora = isOpen;

								if (isOpen) {

									topBar.hideRemoteIcon();
									topBar.hideMoreMenuIcon();
									isAuroraOpenTv.setVisibility(View.VISIBLE);
								}
								else {
									topBar.showRemoteIcon();
									topBar.showMoreMenuIcon();
									isAuroraOpenTv.setVisibility(View.GONE);
								}
							}
						});
					}
				}

				@Override
				public void onError(int i) {
					TLog.d(TAG, " getCurrentIsOpen errorCode = " + i);
				}
			});
			isOpen.getAsync();
		}
	}

	/**
	 * Logs whether settings were updated and keeps the helper's topology in mTopology.
	 */
	private void handleTopologyFetched() {
		TLog.i(LOG, "handleTopologyFetched():: isSettingUpdated="
				+ mAmbilightHelper.isSettingUpdated());
		mTopology = mAmbilightHelper.getTopology();
	}

	/**
	 * The error text is not displayed; only the layouts switch to the error state.
	 */
	private void handleError(String error) {
		fetchErrorLayout.setVisibility(View.VISIBLE);
		fetchingSettingsLayout.setVisibility(View.GONE);
		mainUILayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the main UI, then picks and saves the tab; used after settings or stored data have
	 * been read into the helper.
	 */
	private void handleSettingsFetched() {
		TLog.i(LOG, "handleSettingsFetched()");
		fetchErrorLayout.setVisibility(View.GONE);
		fetchingSettingsLayout.setVisibility(View.GONE);
		mainUILayout.setVisibility(View.VISIBLE);
		highlightSelectedItem();
	}

	/**
	 * Queries the open state only when the fragment was opened with IS_OPEN_AURORA set.
	 */
	private void isOpenAurora(){
		if (mPreIsOpenAurora) {
			getCurrentIsOpen();
		}
	}

	@Override
	public void onLoungeModeOff(String error) {
		TLog.i(LOG, "onLoungeModeOff");
	}

	/**
	 * Handles settings fetch failures: the first two refetch, and the third stops. If the helper
	 * then reports settings updated, it moves on to the topology fetch with its own timeout.
	 * Either way the count and the settings timeout are cleared.
	 */
	@Override public void onError(String error) {
		TLog.e(LOG, "onError : " + error);
		mSettingsRequestCount++;
		if (mSettingsRequestCount < 3) {
			mAmbilightHelper.fetchAmbilightSettings();
		} else {
			if (mAmbilightHelper.isSettingUpdated()) {
				mSettingsRequestCount = 0;
				mHandler.removeMessages(MSG_CHECK_SETTINGS_AVAIABLE);
				mAmbilightHelper.fetchAmbilightTopology();
				mHandler.sendEmptyMessageDelayed(MSG_CHECK_TOPOLOGY_AVAIABLE,REQUEST_TIMEOUT);
			}
			mSettingsRequestCount = 0;
			mHandler.removeMessages(MSG_CHECK_SETTINGS_AVAIABLE);
		}
	}

	/**
	 * Settings arrived: the settings timeout and both counters are cleared, then topology is
	 * fetched with a fresh ten-second timeout.
	 */
	@Override public void onSettingsFetched(int status) {
		TLog.i(LOG, "settings fetched position: " + status);
		mSettingsRequestCount = 0;
		mHandler.removeMessages(MSG_CHECK_SETTINGS_AVAIABLE);
		mTopologyRequestCount=0;
		mAmbilightHelper.fetchAmbilightTopology();
		mHandler.sendEmptyMessageDelayed(MSG_CHECK_TOPOLOGY_AVAIABLE, REQUEST_TIMEOUT);
	}

	@Override public void onColorsReceived(TvColor c1, TvColor c2, TvColor c3, TvColor c4) {
		TLog.i(LOG, "onColorsReceived");

	}

	@Override public void onFollowAppEnabled() {
		TLog.i(LOG, "follow app enabled");
	}

	@Override public void onFetchingStatusStarted() {
		TLog.i(LOG, "onFetchingStatusStarted");
	}

	/**
	 * Posted to the main thread. Unknown and low-power standby show the offline dialog, while
	 * standby and network standby show the connection failed dialog, which needs an attached
	 * activity. Any other state hides the error layout and tells the current page that the power
	 * change is complete.
	 */
	@Override
	public void onEventComplete(final GenericTvState state) {
		TLog.d(LOG, "onEventComplete: " + state);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				switch(state) {
					case Unknown:
					case LowPowerStandby:
						showWoWLanDisabledDialog();
						break;
					case Standby:
					case NetworkStandby:
						showConnectionFailedDialog();
						break;
					default:
						if(fetchErrorLayout.getVisibility() == View.VISIBLE) {
							fetchErrorLayout.setVisibility(View.GONE);
						}
						((AlPresetFragment)mPagerAdapter.getItem(mCurrTabIndex)).onHandlePowerStateComplete();
						break;
				}
			}
		});
	}
	
	/**
	 * No state is handled; the switch has only a default branch.
	 */
	@Override
	public void onUserUpdateStarted(final GenericTvState state) {

		switch (state) {
			default:
				break;
		}

	}

	/**
	 * Posted to the main thread and ignored once detached. Standby states tell the current page it
	 * is in standby. RePairNeeded unsubscribes first so no more state events arrive while pairing
	 * starts. Active and StandbyKeep tell the page to become active. Any exception is caught and
	 * printed.
	 */
	@Override
	public void onStateChange(final GenericTvState state) {
		TLog.d(LOG, "onStateChange: state = " + state);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (isAdded()) {
						switch (state) {
							case Unknown:
							case LowPowerStandby:
							case Standby:
							case NetworkStandby:
								((AlPresetFragment) mPagerAdapter.getItem(mCurrTabIndex)).onStandby();
								break;
							case RePairNeeded:
								TvStateManager.getInstance().unsubscribe();
								getSelectedDevice().initiatePairing();
								break;
							case StandbyKeep:
							case Active:
								TLog.d(LOG, "onStateChange: going from standby to Active - fetch settings");
								((AlPresetFragment) mPagerAdapter.getItem(mCurrTabIndex)).onActive();

								break;
							default:
								break;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}






	/**
	 * Treats the event as a discovered TV. When its serial number equals the selected device's,
	 * the wake-up is handled as a success and the countdown is cancelled. An event of another type
	 * throws ClassCastException, which is caught along with everything else.
	 */
	private void onDiscoveryDivice(Object event) {
		try {
			Object object = event;
			TVDevice discoveryDevice = (TVDevice) object;
			AppEngine engine = getEngine();
			if (null != engine) {
				AppDevice appDevice = engine.getSelectedDevice();
				if (null != appDevice&&null!=discoveryDevice
						&&null!=appDevice.getSerialNumber()
						&&null!=discoveryDevice.getSerialNumber()) {
					TLog.i(LOG, "discoveryDevice=" + discoveryDevice.getSerialNumber()
							+ ",appDevice=" + appDevice.getSerialNumber());
					if (appDevice.getSerialNumber()
							.equals(discoveryDevice.getSerialNumber())) {
						dealWakeUpSuccess(appDevice);
						if ( null != mTimerTask) {
							mTimerTask.cancel();
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes the pending CHECK_WAKE_TV failure and dismisses the activity dialog. For a wake-up
	 * started through AL_WAKINGUP_TV it then replays the saved mode and preset; for the other flag
	 * it downloads settings again on the main thread. With neither flag set, only the first two
	 * steps happen.
	 */
	private void dealWakeUpSuccess(AppDevice appDevice) {
		mHandler.removeMessages(CHECK_WAKE_TV);
		if (mActivity != null) {
			mActivity.dismissPtaDialog();
		}

		if (isSendingWakeCommandByAlClick) {
			TLog.i(LOG,"isSendingWakeCommandByAlClick");
			isSendingWakeCommandByAlClick = false;
			displayPresetsAfterWakeup();
		} else if (isSendingWakeCommand) {
			TLog.i(LOG,"isSendingWakeCommand");
			isSendingWakeCommand = false;
			if (null != appDevice) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						fetchingAlSettings();
					}
				});
			}
		}
	}

	/**
	 * Returns if a failure dialog is already showing; otherwise shows an offline dialog with the
	 * device name, and both of its buttons also hide the error layout.
	 */
	private void showWoWLanDisabledDialog() {
		if (mConnectionFailureDialog != null && mConnectionFailureDialog.isShowing()) {
			return;
		}

		PTaDialogBuilder dialogBuilder = new PTaDialogBuilder(
				getResources().getString(R.string.connection_to_fail_title));
		dialogBuilder.setContent(
				String.format(getResources().getString(R.string.connection_offline_n_wowlan_disabled_msg),
						getSelectedDevice().getDbDevice().getDeviceName()));
		dialogBuilder.setPositiveButtonText(
				getResources().getString(R.string.button_ok))
				.setNegativeButtonText(null)
				.setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
					@Override
					public void onPositiveButtonClick(Dialog dialog, View view) {
						if (fetchErrorLayout.getVisibility() == View.VISIBLE) {
							fetchErrorLayout.setVisibility(View.GONE);
						}
						dialog.dismiss();
						AnalyticsUtils.traceToGA("tv_connection_fail", null, null, "connetion_error_5");
					}

					@Override
					public void onCrossButtonClick(Dialog dialog, View view) {
						if (fetchErrorLayout.getVisibility() == View.VISIBLE) {
							fetchErrorLayout.setVisibility(View.GONE);
						}
						dialog.dismiss();}

					@Override
					public void onNegativeButtonClick(Dialog dialog, View view) {

					}
				});

		mConnectionFailureDialog = dialogBuilder.showDialog(getContext());
	}

	/**
	 * Same dialog as showWoWLanDisabledDialog, but it needs an attached fragment and activity and
	 * logs a different analytics label.
	 */
	private void showConnectionFailedDialog() {
		if (null == mActivity) {
			return;
		}
		if (isAdded() && (mConnectionFailureDialog == null || !mConnectionFailureDialog.isShowing())) {
			PTaDialogBuilder dialogBuilder = new PTaDialogBuilder(
					getResources().getString(R.string.connection_to_fail_title));
			dialogBuilder.setContent(
					String.format(getResources().getString(R.string.connection_offline_n_wowlan_disabled_msg),
							getSelectedDevice().getDbDevice().getDeviceName()));
			dialogBuilder.setPositiveButtonText(
					getResources().getString(R.string.button_ok))
					.setNegativeButtonText(null)
					.setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
						@Override
						public void onPositiveButtonClick(Dialog dialog, View view) {
							if (fetchErrorLayout.getVisibility() == View.VISIBLE) {
								fetchErrorLayout.setVisibility(View.GONE);
							}
							dialog.dismiss();
							AnalyticsUtils.traceToGA("tv_connection_fail", null, null, "connetion_error_6");
						}

						@Override
						public void onCrossButtonClick(Dialog dialog, View view) {
							if (fetchErrorLayout.getVisibility() == View.VISIBLE) {
								fetchErrorLayout.setVisibility(View.GONE);
							}
							dialog.dismiss();}

						@Override
						public void onNegativeButtonClick(Dialog dialog, View view) {

						}
					});

			mConnectionFailureDialog = dialogBuilder.showDialog(getContext());
		}
	}

	/**
	 * Marks the TV reachable and sends the saved tab index as the mode. It clears the custom
	 * preset index to -1 and sends the saved preset value as the follow-color preset. The main UI
	 * is then shown through mHandler, so the layout change runs on the main thread.
	 */
	private void displayPresetsAfterWakeup(){
		if (null != mAmbilightHelper) {
			mAmbilightHelper.setTvUnReachable(false);
			mAmbilightHelper.postMode(JeevesPreferences.getInteger(
					JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_INDEX));
			mAmbilightHelper.setCurrentCustomPresetIndex(-1);
			mAmbilightHelper.postFollowColorPreset(JeevesPreferences.getInteger(
					JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_VALUE), null);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				handleSettingsFetched();
			}
		});
	}

	/**
	 * Supplies the pages. The two-argument constructor keeps lists filled by addFragment, and
	 * getItem returns those same instances, which callers use to reach the page shown. With the
	 * three-argument constructor the lists stay null: addFragment ignores pages, getItem builds a
	 * new page on each call and getCount returns limit plus one.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> mFragments = null;
		private List<String> mFragmentTitles = null;
		/**
		 * The first getItemPosition call returns POSITION_NONE, so ViewPager drops and rebuilds
		 * that page; later calls return the page's list index.
		 */
		private boolean needRefresh = true;
		private AlTabFragment parent;
		private int numTabs;

		public PagerAdapter(FragmentManager fm, AlTabFragment fragment, int limit) {
			super(fm);
			TLog.i(LOG, "PagerAdapter: numTabs = "+limit);
			this.numTabs = limit;
			this.parent = fragment;
		}

		public PagerAdapter(FragmentManager fm, AlTabFragment fragment) {
			super(fm);
			TLog.i(LOG, "PagerAdapter:");
			this.parent = fragment;
			mFragments = new ArrayList<Fragment>();
			mFragmentTitles = new ArrayList<String>();
		}

		/**
		 * Titles are stored, but getPageTitle returns null, so the tab text comes from the t1 to
		 * t3 labels.
		 */
		public void addFragment(Fragment fragment, String title) {
			if (mFragments != null) {
				mFragments.add(fragment);
				mFragmentTitles.add(title);
			}
			TLog.i(LOG,"ChAdapter.addFragment  mFragment = "+mFragments+" title = "+title);
		}

		@Override
		public Fragment getItem(int position) {
			if (mFragments == null) {
				AlPresetFragment fragment;
				switch (position) {
					case 0:
						fragment = new ASFollowVideoFragmentMk2();
						break;
					case 2:
						fragment = new ASFollowAudioFragmentMk2();
						break;
					case 3:
						fragment = new ASFollowColorFragmentMk2();
						break;
					default:
						fragment = new ASFollowVideoFragmentMk2();
						break;
				}

				TLog.i(LOG, "getItem: fragment = " + position
						+ " image id = " + fragment.getImageResource());
				return fragment;
			}
			// An index outside the list is caught, and null is returned.
			try {
				TLog.d(LOG, "getItem: "+position+" "+String.valueOf(mFragments.get(position)));
				return mFragments.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			if (needRefresh) {
				needRefresh = false;
				TLog.d(LOG, "getItemPosition needRefresh true");
				return POSITION_NONE;
			}

			// pos1 is only logged; the result depends on the list index alone.
			int pos1 = mViewPager.getCurrentItem();
			int pos2 = mFragments.indexOf(object);
			TLog.d(LOG, "getItemPosition pos1 = " + pos1
					+ " pos2 = " + pos2 + " " + object);
			return mFragments.indexOf(object);
		}

		@Override
		public int getCount() {
			if (mFragments == null) {
				TLog.i(LOG, "getCount: count = "+this.numTabs+"1");
				return this.numTabs + 1;
			}
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

	}

	/**
	 * Current wake-up countdown; it is null when none runs, and onFinish and onDetach set it back
	 * to null.
	 */
	private CheckReachTvTimerTask mTimerTask ;

	/**
	 * Countdown that, on each tick while a wake flag is set, checks reachability and then system
	 * info. The first system info reply ends the countdown and reports wake-up success. Its own
	 * count limits each tick's retries.
	 */
	public class CheckReachTvTimerTask extends CountDownTimer {
		private int count = 0;
		public  CheckReachTvTimerTask(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			TLog.i(LOG,"onTick:"+System.currentTimeMillis());
			if (isSendingWakeCommand || isSendingWakeCommandByAlClick) {
				try {
					checkingTvReachAble(getEngine().getSelectedDevice());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void checkingTvReachAble(final AppDevice appDevice) {

			AppUtils.checkIsTVRechableInTime(appDevice, 300,
					new TvReachability.TVReachabilityCallBack() {
				@Override public void isTvReachable(final boolean isReachable) {
					TLog.d(LOG, "checkTvReachAble:isReachable = " + isReachable);
					if (!isReachable) {
						// Up to four checks per chain: counts 0, 1 and 2 retry, and the fourth
						// failure resets the count to 0 for the next tick.
						if (count <= 2) {
							count++;
							checkingTvReachAble(appDevice);
						} else {
							count = 0;
						}

					} else {
						getSystemInfos(appDevice);
					}
				}
			});
		}

		/**
		 * Calls onFinish directly to cancel and drop the countdown before the counters are reset
		 * and the success is handled.
		 */
		private void wakeupSuccessFromTv(AppDevice appDevice
				) {
			onFinish();
			mTryReachTvCount = 0;
			mAmbilightHelper.setTvUnReachable(false);
			dealWakeUpSuccess(appDevice);
		}

		/**
		 * Requests system info over HTTP JSON on the default port of the device's IP address. Only
		 * a reply counts as awake; errors are just logged, and a later tick tries again.
		 */
		private void getSystemInfos(final AppDevice appDevice) {
			ManualPairingManager.getSystemInfo( null,
					appDevice.getDeviceIPAddress(),
					String.valueOf(NsdConst.DEFAULT_JSON_PORT),
					false,
					SystemInfoService.REQUEST_TYPE.HTTP_JSON,
					new IManualTVDiscoveryServiceCallback() {
						@Override public void onSystemInfoReceived(TVDevice tvDevice) {
							TLog.i(LOG, "onSystemInfoReceived");
							wakeupSuccessFromTv(appDevice);
						}

						@Override public void onSystemInfoError(int errorCode,
											String errorMsg, String msgDetails) {
							TLog.i(LOG, "onSystemInfoError");
						}
					});

		}

		/**
		 * Also runs as the normal end after the full two minutes; clearing mTimerTask lets
		 * AL_WAKINGUP_TV and onDetach see that no countdown is running.
		 */
		@Override
		public void onFinish() {
			TLog.i(LOG,"onFinish");
			if (null != mTimerTask) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
		}


	}

}
