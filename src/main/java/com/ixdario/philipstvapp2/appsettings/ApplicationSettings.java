/*
 * Drives the settings screen: it inflates the layout, sizes each settings row from an open/close
 * state kept in the row's view tag, and routes row taps to the host activity through
 * SettingsEvents. Rows expand and collapse through DropDownAnim, and tapping one collapses any
 * open sibling. Switches write straight to JeevesPreferences. While attached, the fragment gets
 * pump messages through mMessageHandler and refreshes its views from preferences. The static
 * helpers translate between the entries of LANGUAGE_MAPS, their string resource ids, their
 * localized names and their codes.
 */
package com.ixdario.philipstvapp2.appsettings;

import static com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_SETTINGS_FILE_SHARE_STATUS;
import static com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_SHOW_NOTIFICATION;
import static com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VIDEO_QUALITY;
import static com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences.SHAREDPREFERENCE_KEY.INT_SETTINGS_LAUNCH_OPTION;
import static com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences.SHAREDPREFERENCE_KEY.INT_VIDEO_QUALITY_SELECTED_POS;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.opensource.widgets.Switch;
import com.ixdario.philipstvapp2.remotecontrol.RemoteControlNotification;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences.SHAREDPREFERENCE_KEY;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine.MessageID;
import com.ixdario.philipstvapp2.widgets.DropDownAnim;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment provides all the configurable values for Jeeves.
 */
public class ApplicationSettings extends BaseMainFragment implements View.OnClickListener, android.os.Handler.Callback,
        Switch.OnCheckedChangeListener {

    /**
     * Each entry holds a short code, the string resource id of the display name, and a three-part
     * code. Every lookup below scans this array, so entry order decides the order of
     * getLanguageList and the positions initVoiceLanguage searches.
     */
    public static final LanguageMap[] LANGUAGE_MAPS = { new LanguageMap("nl", R.string.language_dutch, "nld-NLD"),
            new LanguageMap("it", R.string.language_italian, "ita-ITA"),
            new LanguageMap("ru", R.string.language_russian, "rus-RUS"),
            new LanguageMap("es", R.string.language_spanish, "spa-ESP"),
            new LanguageMap("en", R.string.language_english, "eng-GBR") };

    // All Message Events required for this screen

    private static final MessageID[] MESSAGES = { MessageID.SETTINGS_APPLOCK_STATE_CHANGE,
            MessageID.SETTINGS_VOICE_LANGAUGE_CHANGE, MessageID.DLNA_LOCAL_SERVER_NAME_CHANGE,
            MessageID.SETTINGS_VIDEO_QUALITY_CHANGE, MessageID.FILE_SHARING_STATUS_CHANGED };

    /**
     * Order matters: in changeItemSelectionBackground, index 0 gets the top-item drawables, the
     * last index gets the bottom-item drawables, and any middle index gets a flat color.
     */
    private static final int[] M_SETTING_VIEW_IDS = { R.id.item_video_quality, R.id.item_file_sharing,
            R.id.item_show_notification };

    /**
     * Same position rules as M_SETTING_VIEW_IDS, applied to the legal group in the second pass of
     * changeItemSelectionBackground.
     */
    private static final int[] M_SETTING_LEGAL_VIEW_IDS = { R.id.item_legal_notice, R.id.open_source_licence,
            R.id.about };

    /**
     * Filled lazily by getLanguageList and shared by every instance; LanguageMap.getLanguageList
     * hands out this same list, which is empty until the outer getLanguageList has run once.
     */
    private static final List<Integer> LANGUAGE_LIST = new ArrayList<>();

    /**
     * Assigned only in initVoiceLanguage, so handleMessage null-checks it before reselecting.
     */
    private Spinner mVoiceSearchSpinner;
    private Switch mToggleAppLock;
    private Button mAppLockChangePin;
    private TextView mDetailVideoQuality;
    private TextView mVideoQuality;
    private TVPair.SettingsAdapter mSettingsAdapter;
    /**
     * Built with this fragment as its callback, so every pump message for MESSAGES ends in
     * handleMessage on the looper of the thread that constructed the fragment.
     */
    private final Handler mMessageHandler = new Handler(this);
    /**
     * Captured in handleTopBar and used again in onDestroyView to restore the more-menu icon.
     */
    private TopBar topbar;

    // Settings selected item
    private SETTINGS mSelectedSettings = null;

    /**
     * Matches by resource id rather than by text, so the result does not depend on locale.
     * Example: R.string.language_italian returns "ita-ITA". Returns null when no entry has that
     * id.
     */
    public static String getLanguageCode(int languageNameMapId) {

        String code = null;
        int languageNameArrayLength = LANGUAGE_MAPS.length;

        while (languageNameArrayLength > 0) {

            // The counter is decremented before it is used, so the index runs from length-1 down
            // to 0 and never reaches length.
            languageNameArrayLength--;
            // If the name to search for is available return its
            // corresponding code.
            if (LANGUAGE_MAPS[languageNameArrayLength].getLanguageMapName() == languageNameMapId) {

                code = LANGUAGE_MAPS[languageNameArrayLength].getLanguageMapCode();
                break;
            }
        }
        return code;
    }

    /**
     * Get the language code using the helper interface
     */
    public static String getLanguageCode(String languageNameMapId) {

        String code = null;
        int languageNameArrayLength = LANGUAGE_MAPS.length;

        while (languageNameArrayLength > 0) {

            languageNameArrayLength--;
            // Each entry's name is resolved through the application context, so the input must be
            // the name in the current locale. The match ignores case, and an empty resolved name
            // never matches.
            Resources res = SingletonProxy.getAppContext().getResources();
            String languageName = res.getString(LANGUAGE_MAPS[languageNameArrayLength].getLanguageMapName());
            // If the name to search for is available return its
            // corresponding code.
            if (!TextUtils.isEmpty(languageName) && languageName.equalsIgnoreCase(languageNameMapId)) {

                code = LANGUAGE_MAPS[languageNameArrayLength].getLanguageMapCode();
                break;
            }
        }
        return code;
    }

    /**
     * Get the language Resource id using the helper interface
     */
    public static int getLanguageNameId(String languageNameMapId) {

        // Defaults to English, so an unknown name yields a usable id, whereas getLanguageCode
        // returns null in the same case.
        int code = R.string.language_english;
        int languageNameArrayLength = LANGUAGE_MAPS.length;

        while (languageNameArrayLength > 0) {

            languageNameArrayLength--;
            Resources res = SingletonProxy.getAppContext().getResources();
            String languageName = res.getString(LANGUAGE_MAPS[languageNameArrayLength].getLanguageMapName());
            // If the name to search for is available return its
            // corresponding code.
            if (!TextUtils.isEmpty(languageName) && languageName.equalsIgnoreCase(languageNameMapId)) {

                code = LANGUAGE_MAPS[languageNameArrayLength].getLanguageMapName();
                break;
            }
        }
        return code;
    }

    /**
     * Filled only on the first call, walking LANGUAGE_MAPS backwards, so the cached order is
     * English, Spanish, Russian, Italian, Dutch. Later calls return the same shared list, not a
     * copy.
     */
    public static List<Integer> getLanguageList() {

        int languageNameArrayLength = LANGUAGE_MAPS.length;
        if (LANGUAGE_LIST.size() > 0) {

            return LANGUAGE_LIST;
        } else {

            while (languageNameArrayLength > 0) {

                languageNameArrayLength--;
                LANGUAGE_LIST.add(LANGUAGE_MAPS[languageNameArrayLength].getLanguageMapName());
            }
        }
        return LANGUAGE_LIST;
    }

    /**
     * Get the language code using the helper interface.
     */
    public static int getLanguageName(String languageNameMapCode) {

        int code = -1;
        int languageNameArrayLength = LANGUAGE_MAPS.length;
        // i keeps the full length so that i - (counter + 1) turns the falling counter into a
        // rising index. With 5 entries the counter goes 4..0 and the index goes 0..4, so this scan
        // runs front to back.
        int i = languageNameArrayLength;

        while (languageNameArrayLength > 0) {

            languageNameArrayLength--;
            // If the code to search for is available return its
            // corresponding name.
            if (LANGUAGE_MAPS[i - (languageNameArrayLength + 1)].getLanguageMapCode().equals(languageNameMapCode)) {

                // Returns a string resource id. The match uses case-sensitive equals, so "ITA-ITA"
                // does not match, and a null code gives -1 because equals(null) is false.
                code = LANGUAGE_MAPS[i - (languageNameArrayLength + 1)].getLanguageMapName();
                break;
            }
        }
        return code;
    }

    /**
     * A shallow array copy: callers can reorder their copy without touching LANGUAGE_MAPS, while
     * the entries themselves are shared and have only final fields.
     */
    public static LanguageMap[] getLanguageMap() {

        return LANGUAGE_MAPS.clone();
    }

    /**
     * Must be assigned before initView runs, because every lookup there starts from this layout.
     */
    private RelativeLayout mRelativeLayout;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.app_settings, container, false);
        ScrollView mScroll = view.findViewById(R.id.settings_scrollview);
        // Found inside the scroll view, because the settings rows live under this parent.
        mRelativeLayout = (RelativeLayout) mScroll.findViewById(R.id.settings_parent);

        // Called after mRelativeLayout is set; it wires listeners and restores each row's height
        // from the saved selection.
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The instance survives configuration changes, so mSelectedSettings is still set when
        // onCreateView rebuilds the rows and setLayoutParams restores the expanded one.
        setRetainInstance(true);
    }

    /**
     * A no-op until mSettingsAdapter has been assigned.
     */
    public void updateUI() {

        if (mSettingsAdapter != null) {

            mSettingsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context activity) {

        if (mMessageHandler != null) {

            // Registers before super.onAttach with the same MESSAGES array that onDetach removes,
            // so the handler receives messages only while attached.
            MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Unregisters using the identical handler and array, which balances the registration in
        // onAttach.
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
    }

    /**
     * This function is used to refresh the settings list.
     */
    public void updateSettignsStatus() {

        // Same effect as updateUI: it refreshes the adapter only when one exists.
        if (mSettingsAdapter != null) {

            mSettingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the tapped view id to a SETTINGS constant, lets handleView act on it and change the
     * row's tag, copies that tag into the constant's mState, then collapses every other expanded
     * sibling. An id not listed here leaves mSelectedSettings as it was after the previous tap.
     */
    @Override
    public void onClick(View v) {

        // Select Tv button on click
        final int viewId = v.getId();
        if (viewId == R.id.selectTv) {

            AnalyticsUtils.traceToGA("settings", "settings_connection", null, null);
            mSelectedSettings = SETTINGS.CONNECTION;
        } else if (viewId == R.id.item_legal_notice) {

            mSelectedSettings = SETTINGS.LEGAL_NOTICE;
        } else if (viewId == R.id.open_source_licence) {

            mSelectedSettings = SETTINGS.OPEN_SOURCE_LICENCE;
        } else if (viewId == R.id.about) {

            AnalyticsUtils.traceToGA("settings", "settings_about", null, null);
            mSelectedSettings = SETTINGS.ABOUT;
        } else if (viewId == R.id.item_tv_support) {

            AnalyticsUtils.traceToGA("settings", "settings_tv_support", null, null);
            // Opens the support page in an external viewer only when there is a connection;
            // otherwise the host's connection dialog is shown. Both paths return early, so
            // selection and sibling collapsing are not touched.
            if (SingletonProxy.hasInternetConnection()) {
                final String tvSupportUrl = SingletonProxy.getAppContext().getResources()
                        .getString(R.string.tv_support_url);
                Intent mTvSupportIntent = new Intent(Intent.ACTION_VIEW);
                mTvSupportIntent.setData(Uri.parse(tvSupportUrl));
                startActivity(mTvSupportIntent);
            } else {

                if (getActivity() != null) {
                    ((JeevesLauncherActivity) getActivity()).checkAndShowConnectiondialog();
                }
            }
            return;
        } else if (viewId == R.id.item_file_sharing) {

            mSelectedSettings = SETTINGS.FILE_SHARING;
        } else if (viewId == R.id.item_show_notification) {

            mSelectedSettings = SETTINGS.SHOW_NOTIFICATION;
        } else if (viewId == R.id.launch_companion_screen) {

            mSelectedSettings = SETTINGS.LAUNCH_COMPANION_SCREEN;
        }

        // Based on selected menu list item do further actions (OnClick)
        handleView(v, mSelectedSettings);

        // Trigger the scan event to scan for devices if the selected menu is on
        // CONNECTION
        if (mSelectedSettings == SETTINGS.CONNECTION) {

            // Runs after handleView, so the host has already handled connectionClick when the
            // rescan is requested.
            MessagePumpEngine.sendAppMessage(MessageID.RESCAN_DEVICES);
        }

        if (mSelectedSettings != null) {

            // Persists the tag that handleView just set, for example INTERMEDIATE after a first
            // tap on video quality, so setLayoutParams can restore that height when the view is
            // rebuilt.
            mSelectedSettings.mState = (DISPLAY_STATE) v.getTag();
        }

        // Walks the clicked row's siblings; a child whose tag is not a DISPLAY_STATE would fail
        // the cast.
        ViewGroup viewContainer = (ViewGroup) v.getParent();
        for (int i = 0; i < viewContainer.getChildCount(); i++) {

            final View child = viewContainer.getChildAt(i);
            final DISPLAY_STATE state = (DISPLAY_STATE) child.getTag();
            // Only rows tagged OPEN or INTERMEDIATE animate, and the tapped view is excluded
            // through AppUtils.isSameObjectReference.
            if (state != null && state != DISPLAY_STATE.CLOSE && !AppUtils.isSameObjectReference(child, v)) {

                // The closed height comes from the SETTINGS constant whose ordinal equals the
                // child's position. Child index 2, for example, maps to VIDEO_QUALITY and so to
                // base height plus settings_height_disparity.
                final int endHeight = getItemHeight(SETTINGS.values()[i], DISPLAY_STATE.CLOSE);
                final int startHeight = child.getMeasuredHeight();

                // Animates from the current measured height to the closed height, then tags the
                // row CLOSE so the next pass skips it.
                final DropDownAnim animation = new DropDownAnim(child, false, startHeight, endHeight);
                child.startAnimation(animation);
                child.setTag(DISPLAY_STATE.CLOSE);
            }
        }
    }

    /**
     * changeItemSelectionBackground method change the background of top or last item of setting menu.
     *
     * @param selectedItem
     *            the selected item view
     */
    private void changeItemSelectionBackground(View selectedItem) {

        // Two passes, one per row group. The row whose id matches gets the selected variant for
        // its position, and every other row in that group gets the unselected variant. Example:
        // selecting item_file_sharing (index 1 of 3) gives it the flat selected color,
        // item_video_quality the top-unselected drawable and item_show_notification the
        // bottom-unselected drawable.
        final int selectedId = selectedItem.getId();
        int i = 0;

        while (i < M_SETTING_VIEW_IDS.length) {

            if (selectedId == M_SETTING_VIEW_IDS[i]) {

                if (i == 0) {

                    selectedItem.setBackgroundResource(R.drawable.mn_setting_item_top_item_selected);
                } else {

                    if (i == M_SETTING_VIEW_IDS.length - 1) {

                        selectedItem.setBackgroundResource(R.drawable.mn_setting_item_bottom_item_selected);
                    } else {

                        selectedItem.setBackgroundResource(R.color.mn_setting_item_selected);
                    }
                }
            } else {

                // With no root view the other rows cannot be looked up, so this row is skipped.
                // The explicit i++ is required because continue bypasses the increment at the end
                // of the loop.
                if (getView() == null) {
                    i++;
                    continue;
                }
                final View backgroundItem = getView().findViewById(M_SETTING_VIEW_IDS[i]);
                if (i == 0) {

                    backgroundItem.setBackgroundResource(R.drawable.mn_setting_item_top_item_unselected);
                } else {

                    if (i == M_SETTING_VIEW_IDS.length - 1) {

                        backgroundItem.setBackgroundResource(R.drawable.mn_setting_item_bottom_unselected);
                    } else {

                        backgroundItem.setBackgroundResource(R.color.mn_setting_item_not_selected);
                    }
                }
            }
            i++;
        }
        // Resets the index for the second, legal-row pass; selectedItem can match in at most one
        // of the two groups.
        i = 0;
        while (i < M_SETTING_LEGAL_VIEW_IDS.length) {

            if (selectedId == M_SETTING_LEGAL_VIEW_IDS[i]) {

                if (i == 0) {

                    selectedItem.setBackgroundResource(R.drawable.mn_setting_item_top_item_selected);
                } else {

                    if (i == M_SETTING_LEGAL_VIEW_IDS.length - 1) {

                        selectedItem.setBackgroundResource(R.drawable.mn_setting_item_bottom_item_selected);
                    } else {

                        selectedItem.setBackgroundResource(R.color.mn_setting_item_selected);
                    }
                }
            } else {

                final View backgroundItem = getView().findViewById(M_SETTING_LEGAL_VIEW_IDS[i]);
                if (i == 0) {

                    backgroundItem.setBackgroundResource(R.drawable.mn_setting_item_top_item_unselected);
                } else {

                    if (i == M_SETTING_LEGAL_VIEW_IDS.length - 1) {

                        backgroundItem.setBackgroundResource(R.drawable.mn_setting_item_bottom_unselected);
                    } else {

                        backgroundItem.setBackgroundResource(R.color.mn_setting_item_not_selected);
                    }
                }
            }
            i++;

        }
    }

    /**
     * This is used to initial the UI
     */
    private void initView() {

        // Feature setting
        LinearLayout mFeatureSettings = (LinearLayout) mRelativeLayout.findViewById(R.id.feature_settings);
        // Only the rows given this fragment as click listener below send taps to onClick; the
        // video quality and notification rows are sized and initialized here but not registered.
        final View mVideoQualityItem = mFeatureSettings.findViewById(R.id.item_video_quality);
        setLayoutParams(mVideoQualityItem, SETTINGS.VIDEO_QUALITY);
        initVideoTransCoding(mVideoQualityItem);

        final View mShowNotificationItem = mFeatureSettings.findViewById(R.id.item_show_notification);
        // Hidden, but still initialized so that its switch reflects the stored preference.
        mShowNotificationItem.setVisibility(View.GONE);
        setLayoutParams(mShowNotificationItem, SETTINGS.SHOW_NOTIFICATION);
        initShowNotification(mShowNotificationItem);

        // LegalNotice item
        LinearLayout mLegalNoticeSetting = (LinearLayout) mRelativeLayout.findViewById(R.id.legal_notice);
        View mLegalNoticeItem = mLegalNoticeSetting.findViewById(R.id.item_legal_notice);
        // Each row gets its click listener and then its height. The height depends on whether this
        // SETTINGS value is the retained selection.
        mLegalNoticeItem.setOnClickListener(this);
        setLayoutParams(mLegalNoticeItem, SETTINGS.LEGAL_NOTICE);

        // Open source licence item
        View mOpenSourceLicenceItem = mLegalNoticeSetting.findViewById(R.id.open_source_licence);
        mOpenSourceLicenceItem.setOnClickListener(this);
        setLayoutParams(mOpenSourceLicenceItem, SETTINGS.OPEN_SOURCE_LICENCE);

        // About item
        View mAboutItem = mFeatureSettings.findViewById(R.id.about);
        mAboutItem.setOnClickListener(this);
        setLayoutParams(mAboutItem, SETTINGS.ABOUT);

        // Launch Companion screen item
        final View mLaunchSettings = mFeatureSettings.findViewById(R.id.launch_companion_screen);
        mLaunchSettings.setOnClickListener(this);
        setLayoutParams(mLaunchSettings, SETTINGS.LAUNCH_COMPANION_SCREEN);
        // Fills the option label from the stored launch choice after the row has been sized.
        initLaunchCompanionScreen(mLaunchSettings);

        // TV Support item
        final View mTvSupportView = mFeatureSettings.findViewById(R.id.item_tv_support);
        mTvSupportView.setOnClickListener(this);
        setLayoutParams(mTvSupportView, SETTINGS.TV_SUPPORT);

        View mSelectTv = mFeatureSettings.findViewById(R.id.selectTv);
        mSelectTv.setOnClickListener(this);
        // Taps on this row lead onClick to the CONNECTION branch, which also triggers a device
        // rescan.
        setLayoutParams(mSelectTv, SETTINGS.CONNECTION);
    }

    /**
     * This used to initialize the voice language selection
     *
     * @param view
     */
    private void initVoiceLanguage(View view) {

        // The spinner is looked up from mRelativeLayout, not from the view parameter.
        mVoiceSearchSpinner = (Spinner) mRelativeLayout.findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new VoiceLanguageAdapter(getActivity(), android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        mVoiceSearchSpinner.setAdapter(adapter);
        mVoiceSearchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {

                String currentLanguageSelected = (String) mVoiceSearchSpinner.getSelectedItem();
                if (currentLanguageSelected != null) {
                    // Treats the selected text as the name of a string resource and maps that id
                    // to a code. If no resource has that name, getIdentifier gives 0, no entry
                    // matches, and null is stored as the code.
                    final String languageCode = getLanguageCode(getResources().getIdentifier(currentLanguageSelected,
                            "string", getContext().getPackageName()));
                    JeevesPreferences.setString(SHAREDPREFERENCE_KEY.STRING_TV_GUIDE_LANGUAGE_CODE, languageCode);
                }
                // The position is saved even when the selected text is null. The broadcast that
                // follows comes back to this fragment's handleMessage, which reselects the same
                // position.
                JeevesPreferences.setInteger(SHAREDPREFERENCE_KEY.INT_VOICE_LANGUAGE, position);
                MessagePumpEngine.sendAppMessage(MessageID.SETTINGS_VOICE_LANGAUGE_CHANGE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        String presetLanguage = JeevesPreferences.getString(SHAREDPREFERENCE_KEY.STRING_TV_GUIDE_LANGUAGE_CODE);
        int position = JeevesPreferences.getInteger(SHAREDPREFERENCE_KEY.INT_VOICE_LANGUAGE);
        // A stored position of -1 falls back to the saved code. Example: "rus-RUS" gives
        // R.string.language_russian, found at index 2 of LANGUAGE_MAPS, so the spinner selects
        // position 2. When no entry matches, the selection is left unchanged.
        if (position == -1) {

            int languageNamePos = getLanguageName(presetLanguage);
            // Find the languageMapName
            for (int i = 0; i < LANGUAGE_MAPS.length; ++i) {

                if (LANGUAGE_MAPS[i].getLanguageMapName() == languageNamePos) {

                    mVoiceSearchSpinner.setSelection(i);
                    break;
                }
            }

        } else {

            mVoiceSearchSpinner.setSelection(position);
        }
    }

    /**
     * This method created to adjust the height of menu list items
     *
     * @param v
     * @param setting
     */
    private void setLayoutParams(final View v, SETTINGS setting) {

        // Every row starts closed; only the row equal to the retained selection gets back the
        // state recorded in its enum constant.
        DISPLAY_STATE state = DISPLAY_STATE.CLOSE;

        if (mSelectedSettings != null && mSelectedSettings.equals(setting)) {

            state = mSelectedSettings.mState;
        }

        // A row's height is always replaced, even when collapsed, because getItemHeight adds the
        // disparity rows' extra height in every state.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getItemHeight(setting, state)));

        // The tag is the row's source of truth for onClick and handleView. Setting it here
        // guarantees it is never null for rows passed through this method.
        v.setTag(state);

    }

    /**
     * Video transcoding settings.
     *
     * @param view
     */
    private void initVideoTransCoding(final View view) {

        // Video quality settings
        final boolean videoQualityState = JeevesPreferences.getBoolean(BOOL_VIDEO_QUALITY);
        final Switch videoQualitySwitch = (Switch) view.findViewById(R.id.item_video_quality_toggle_button);
        mDetailVideoQuality = ((TextView) view.findViewById(R.id.voice_quality_selection_details));
        mDetailVideoQuality.setText(R.string.settings_video_quality_detail);

        mVideoQuality = ((TextView) view.findViewById(R.id.lbl_video_quality));
        mVideoQuality.setText(R.string.settings_video_quality);

        // The current value is applied before the listener is attached, so initialization does not
        // write the preference back.
        videoQualitySwitch.setChecked(videoQualityState);
        videoQualitySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch buttonView, boolean isChecked) {

                // Only the preference changes; no pump message is sent for this switch.
                JeevesPreferences.setBoolean(BOOL_VIDEO_QUALITY, isChecked);
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * initialize Show notification option
     *
     * @param view
     */
    private void initShowNotification(final View view) {

        // Same ordering as the video switch: the checked state is set first, then the fragment
        // becomes the listener, so onCheckedChanged does not fire during setup.
        final boolean shoWNotificationState = JeevesPreferences.getBoolean(BOOL_SHOW_NOTIFICATION);
        final Switch videoQualitySwitch = (Switch) view.findViewById(R.id.item_show_notification_toggle_button);
        videoQualitySwitch.setChecked(shoWNotificationState);
        videoQualitySwitch.setOnCheckedChangeListener(this);
    }

    private TextView LaunchCompanionScreenText;

    /**
     * initialize Launch Companion Screen
     *
     * @param view
     */
    private void initLaunchCompanionScreen(final View view) {

        // Kept in a field so the label can be found again after this method returns.
        LaunchCompanionScreenText = (TextView) view.findViewById(R.id.launch_companion_screen_option_text);
        final int optionSelected = JeevesPreferences.getInteger(INT_SETTINGS_LAUNCH_OPTION);

        // 0 shows "never allow" and 1 shows "always allow"; any other stored value, including an
        // unset default, shows "ask".
        if (optionSelected == 0) {

            LaunchCompanionScreenText.setText(getResources().getString(R.string.settings_never_allow));
        } else if (optionSelected == 1) {

            LaunchCompanionScreenText.setText(getResources().getString(R.string.settings_always_allow));
        } else {

            LaunchCompanionScreenText.setText(getResources().getString(R.string.settings_ask));
        }
    }

    /**
     * getItemHeight used to calculate Height of menu items
     *
     * @param item
     * @param state
     * @return height int
     */
    private int getItemHeight(SETTINGS item, DISPLAY_STATE state) {

        // Returns 0 when the host is not JeevesLauncherActivity, including while detached, when
        // getActivity is null and instanceof is false.
        if (!(getActivity() instanceof JeevesLauncherActivity)) {

            return 0;
        }

        // Only APP_LOCK depends on state: OPEN adds mn_height_change_code. VIDEO_QUALITY and
        // TV_SUPPORT always add settings_height_disparity, and every other item is the plain base
        // height.
        int height = getResources().getDimensionPixelSize(R.dimen.mn_setting_item_height);
        switch (item) {
        case VIDEO_QUALITY:
            height += getResources().getDimensionPixelSize(R.dimen.settings_height_disparity);
            break;
        case APP_LOCK:

            switch (state) {
            case CLOSE:
                break;
            case OPEN:
                height += getResources().getDimensionPixelSize(R.dimen.mn_height_change_code);
                break;
            case INTERMEDIATE:
                break;
            default:
                break;
            }
            break;
        case TV_SUPPORT:
            height += getResources().getDimensionPixelSize(R.dimen.settings_height_disparity);
            break;
        default:
            break;
        }
        return height;
    }

    /**
     * Does nothing unless the host implements SettingsEvents and the row has a DISPLAY_STATE tag.
     * item must be non-null, because a switch on a null enum throws NullPointerException.
     */
    private void handleView(View cell, SETTINGS item) {

        final FragmentActivity activity = getActivity();
        if (!(activity instanceof SettingsEvents)) {

            return;
        }
        final SettingsEvents parent = (SettingsEvents) activity;
        final DISPLAY_STATE state = (DISPLAY_STATE) cell.getTag();
        if (state == null) {

            return;
        }
        // The collapsed target height for both expanding rows below is computed once, from
        // VIDEO_QUALITY's closed height.
        final int endHeight = getItemHeight(SETTINGS.VIDEO_QUALITY, DISPLAY_STATE.CLOSE);

        switch (item) {

        case PAIR_TV:
            parent.onPairTVClick();
            break;
        case VOICE_LANGAUGE:
            // On phones the dropdown opens in place; on other devices the host handles the tap.
            if (SingletonProxy.isPhone()) {

                Spinner spinner = (Spinner) (getView().findViewById(R.id.spinner));
                spinner.performClick();
            } else {

                parent.onVoiceLanguageClick();
            }

            break;
        case VIDEO_QUALITY:

            // Cycles CLOSE to INTERMEDIATE; any other state goes back to CLOSE. Tags change
            // alongside each animation, so the next tap reads the new state.
            if (state == DISPLAY_STATE.CLOSE) {
                final int startHeight = getItemHeight(SETTINGS.VIDEO_QUALITY, DISPLAY_STATE.INTERMEDIATE);
                cell.setTag(DISPLAY_STATE.INTERMEDIATE);
                final DropDownAnim raiseAnimation = new DropDownAnim(cell, false, endHeight, startHeight);
                cell.startAnimation(raiseAnimation);
            } else if (state == DISPLAY_STATE.OPEN) {
                final int startHeight = getItemHeight(SETTINGS.VIDEO_QUALITY, DISPLAY_STATE.OPEN);
                final DropDownAnim raiseAnimation = new DropDownAnim(cell, false, startHeight, endHeight);
                cell.startAnimation(raiseAnimation);
                cell.setTag(DISPLAY_STATE.CLOSE);
            } else {
                final int startHeight = getItemHeight(SETTINGS.VIDEO_QUALITY, DISPLAY_STATE.INTERMEDIATE);
                final DropDownAnim raiseAnimation = new DropDownAnim(cell, false, startHeight, endHeight);
                cell.startAnimation(raiseAnimation);
                cell.setTag(DISPLAY_STATE.CLOSE);
            }
            break;
        case APP_LOCK:
            // Toggles between closed and the keypad height from getItemHeight; an INTERMEDIATE tag
            // takes the collapse branch.
            final int numpadHeight = getItemHeight(SETTINGS.APP_LOCK, DISPLAY_STATE.OPEN);
            if (state == DISPLAY_STATE.CLOSE) {

                final DropDownAnim animation = new DropDownAnim(cell, false, endHeight, numpadHeight);
                cell.startAnimation(animation);
                cell.setTag(DISPLAY_STATE.OPEN);
            } else {

                final DropDownAnim animation = new DropDownAnim(cell, false, numpadHeight, endHeight);
                cell.startAnimation(animation);
                cell.setTag(DISPLAY_STATE.CLOSE);
            }
            break;
        case TV_SUPPORT:
            // The remaining items are passed straight to the host with no height change.
            parent.onTvSupportClick();
            break;
        case LEGAL_NOTICE:
            parent.onLegalNoticeClick();
            break;
        case OPEN_SOURCE_LICENCE:
            parent.onOpenSourceLicenceClick();
            break;
        case CONNECTION:

            parent.connectionClick();
            break;
        case ABOUT:
            parent.onAboutClick();
            break;
        case FILE_SHARING:
            parent.onFileSharingClick();
            break;
        case LAUNCH_COMPANION_SCREEN:
            parent.onLaunchCompanionScreenClick();
            break;
        default:
            break;
        }
    }

    @Override
    public void handleTopBarChanges(TopBar topBar) {
    }

    @Override
    public void handleTopBar() {
        super.handleTopBar();

        final FragmentActivity activity = getActivity();
        if (!(activity instanceof JeevesLauncherActivity)) {
            return;
        }

        // Stored so that onDestroyView can restore the icon hidden here.
        topbar = ((JeevesLauncherActivity) activity).getTopBar();
        topbar.hideAllIcon();
        topbar.setTitle(JeevesLauncherActivity.SCREEN.SETTINGS);
        topbar.setupLeftButton(false);

    }

    @Override
    public boolean handleMessage(Message msg) {

        // Only DLNA_LOCAL_SERVER_NAME_CHANGE returns true. Every other ID, handled or not, returns
        // false.
        final MessageID id = MessageID.getID(msg.what);

        switch (id) {
        case DLNA_LOCAL_SERVER_NAME_CHANGE:
            return true;
        case SETTINGS_VOICE_LANGAUGE_CHANGE:
            final int position = JeevesPreferences.getInteger(SHAREDPREFERENCE_KEY.INT_VOICE_LANGUAGE);
            if (mVoiceSearchSpinner != null) {
                // Reselects from the stored position, which also syncs this spinner after its own
                // listener broadcasts the change.
                mVoiceSearchSpinner.setSelection(position);
            }
            break;
        case SETTINGS_VIDEO_QUALITY_CHANGE:
            final String[] items = getResources().getStringArray(R.array.video_quality_items);
            final int index = JeevesPreferences.getInteger(INT_VIDEO_QUALITY_SELECTED_POS);
            // The stored value must be a valid index into video_quality_items;
            // RadioGroupChangeListener stores 0 or 1.
            mDetailVideoQuality.setText(items[index]);
            break;
        case FILE_SHARING_STATUS_CHANGED:
            JeevesPreferences.getBoolean(BOOL_SETTINGS_FILE_SHARE_STATUS);
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * public enum for Required display states
     *
     */
    public enum DISPLAY_STATE {
        /**
         * Row expansion states; INTERMEDIATE is the partly expanded video-quality row, and OPEN is
         * used by APP_LOCK and by the radio listener.
         */
        CLOSE, OPEN, INTERMEDIATE
    }

    /**
     * This enum is a holds the Setting item
     *
     */
    public enum SETTINGS {
        /**
         * Ordinal order matters: onClick turns a sibling's child index into SETTINGS.values()[i]
         * to size that sibling.
         */
        PAIR_TV, VOICE_LANGAUGE, VIDEO_QUALITY, APP_LOCK, FILE_SHARING, LAUNCH_COMPANION_SCREEN, SHOW_NOTIFICATION, DEVICE_NAME, LEGAL_NOTICE, OPEN_SOURCE_LICENCE, ABOUT, TV_SUPPORT, CONNECTION;

        /**
         * Kept per enum constant, so it is shared by every fragment instance and outlives view
         * recreation. onClick and RadioGroupChangeListener write it, and setLayoutParams reads it.
         */
        private DISPLAY_STATE mState = DISPLAY_STATE.CLOSE;
    }

    /**
     * Handles only the notification switch. The preference is written first; turning it on posts a
     * notification only when the selected device reports JSON_NOTIFICATION, while turning it off
     * always removes it.
     */
    @Override
    public void onCheckedChanged(Switch cb, boolean isChecked) {

        final int viewId = cb.getId();
        if (viewId == R.id.item_show_notification_toggle_button) {

            JeevesPreferences.setBoolean(BOOL_SHOW_NOTIFICATION, isChecked);
            if (isChecked) {
                AppDevice selDevice = AppEngine.getInstance().getSelectedDevice();
                if (selDevice != null
                        && selDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                    RemoteControlNotification.sendNotification(getActivity());
                }
            } else {
                RemoteControlNotification.removeNotification(getActivity());
            }
            return;
        }
    }

    @Override
    public void onDestroyView() {
        // Requires handleTopBar to have run under JeevesLauncherActivity first, because topbar is
        // only assigned there.
        topbar.showMoreMenuIcon();
        super.onDestroyView();
    }

    /**
     * This interface defines the methods that should be available for its in subscriber class
     *
     */
    public interface SettingsEvents {

        /**
         * Called from handleView for PAIR_TV; each of the other callbacks matches one SETTINGS
         * branch there.
         */
        void onPairTVClick();

        void onVoiceLanguageClick();

        void onVideoQualityClick();

        void onLegalNoticeClick();

        void onOpenSourceLicenceClick();

        void onAboutClick();

        void onTvSupportClick();

        void onFileSharingClick();

        void onLaunchCompanionScreenClick();

        /**
         * Called from handleView for CONNECTION, just before onClick requests a device rescan.
         */
        void connectionClick();
    }

    /**
     * VoiceSearch Language Helper Interface
     */
    static public class LanguageMap {

        /*
         * Name of the language.
         */
        private final int mName;

        /*
         * Code of the language.
         */
        private final String mCode;

        /*
         * Language Code.
         */
        private final String mLangCode;

        /**
         * Used to initialize the language names with its language code.
         */
        LanguageMap(String langCode, int name, String code) {

            // The constructor takes the short code first, then the name resource id, then the
            // three-part code, which is the order the LANGUAGE_MAPS entries follow.
            mName = name;
            mCode = code;
            mLangCode = langCode;
        }

        /**
         * Returns a string resource id, not text; resolve it with Resources.getString.
         */
        public int getLanguageMapName() {

            return mName;
        }

        /**
         * The three-part code, such as "eng-GBR", that the outer lookups return and that
         * initVoiceLanguage stores.
         */
        public String getLanguageMapCode() {

            return mCode;
        }

        /**
         * The short code, such as "en".
         */
        public String getLanguageCode() {

            return mLangCode;
        }

        /**
         * Provide the list of all languages supported
         * @return
         */
        public static List<Integer> getLanguageList() {
            // Returns the outer class's shared cache, which stays empty until
            // ApplicationSettings.getLanguageList has filled it.
            return LANGUAGE_LIST;
        }
    }

    class RadioGroupChangeListener implements RadioGroup.OnCheckedChangeListener {

        private final View mView;

        public RadioGroupChangeListener(final View view) {

            mView = view;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // The low-quality button stores 1 and any other button stores 0; handleMessage later
            // uses that number to index video_quality_items.
            Resources resource = getResources();
            int value = 0;
            if (checkedId == R.id.video_quality_low) {

                value = 1;
            }

            final String text = ((RadioButton) mView.findViewById(checkedId)).getText().toString();
            mDetailVideoQuality.setText(text);
            JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_VIDEO_QUALITY_SELECTED_POS, value);
            final DISPLAY_STATE toState = (DISPLAY_STATE) mView.getTag();
            if (toState == DISPLAY_STATE.OPEN) {

                // Example: with item height h and radio height r, the row collapses from 2h + r to
                // h + r. This happens only when it is OPEN, and it is then tagged INTERMEDIATE.
                int closeHeight = resource.getDimensionPixelSize(R.dimen.mn_setting_item_height)
                        + resource.getDimensionPixelSize(R.dimen.mn_transcode_radio_height);
                int openHeight = resource.getDimensionPixelSize(R.dimen.mn_setting_item_height) + closeHeight;
                DropDownAnim animation = new DropDownAnim(mView, false, openHeight, closeHeight);
                mView.startAnimation(animation);
                mView.setTag(DISPLAY_STATE.INTERMEDIATE);
            }

            // Copies the row's tag into whichever setting is currently selected, so
            // setLayoutParams restores that height on rebuild.
            if (mSelectedSettings != null) {
                mSelectedSettings.mState = (DISPLAY_STATE) mView.getTag();
            }

        }
    }
}
