/*
 * Runs the search screen as a layout holding a text field, an expandable result list and a voice
 * area with a level meter and tappable suggestion labels. A search action from the keyboard goes
 * one of two ways. It can go to the app engine's search manager, whose callbacks fill the adapter.
 * Or it becomes a global-search launch on the selected TV. Voice input comes in through the speech
 * model's callbacks and ends in handleVoiceSearchData, which shows suggestions and can launch the
 * TV search. Views are bound in initView on attach, and setVisibility(VISIBLE) creates the speech
 * model, so most methods need both to have run. A self-posted handler message polls a completion
 * flag to swap the searching tips for the list.
 */
package com.ixdario.philipstvapp2.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseFragmentActivity;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DeviceFeatures;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.TextSearch.SpeechkitModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.IMenuList;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvApplicationList;
import com.ixdario.philipstvapp2.nextgen.widgets.PTaDialogBuilder;
import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.SearchManager;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.widgets.DropDownAnim;
import com.ixdario.philipstvapp2.widgets.SearchList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as the listener for the speech model, the meter view, the search manager,
 * the adapter, its own handler, the editor, the list and TV launches, so all those callbacks share
 * the fields below.
 */
public class Searchlayout extends RelativeLayout implements
        SpeechkitModel.OnNuanceSearchResult, VoiceSearchAnimationView.HandleSearchClickEvent,
        SearchManager.IOnDataUpdate, SearchAdapter.IOnEventListener, Handler.Callback,
        IMenuList.INotifyChange, ExpandableListView.OnChildClickListener,
        TextView.OnEditorActionListener, View.OnClickListener, TextWatcher,
        AdapterView.OnItemLongClickListener, DeviceFunctions.TvActivityLaunch.TvActivityLaunchCallback,
        View.OnTouchListener {

    /**
     * Voice mode is set by a mic tap; updateControls, onAttachedToWindow and
     * showVoiceSearchControls branch on this value.
     */
    public enum SEARCH_TYPE {
        TEXT_SEARCH, VOICE_SEARCH
    }

    /**
     * Public and mutable; within this class it only ever changes to VOICE_SEARCH, on a tap of the
     * mic id in onClick.
     */
    public SEARCH_TYPE mCurrentSearchType = SEARCH_TYPE.TEXT_SEARCH;

    private static final String LOG = Searchlayout.class.getSimpleName();

    /**
     * handleMessage tests for this code before it treats any other code as a message-pump ID.
     */
    private static final int MSG_CHECK_SEARCH_RESULT = 0;

    /**
     * Built with this view as its Callback, so both pump messages and the search poll land in
     * handleMessage; it is registered on attach and emptied on detach.
     */
    private final Handler mHandler = new Handler(this);

    private IOnSearchDataUpdate mIOnSearchDataUpdate;

    /**
     * Speech callbacks check this flag so they don't write to views after the layout has left the
     * window.
     */
    private boolean mIsAttached;

    public interface IOnSearchResultItemListener {
        void onAppClicked(TvApplicationList.AppDetails app);

        void onChannelClicked(ChannelItem channel);

        void onChannelLongClicked(ChannelItem channel);

        void onSearchExit();
    }

    private static final boolean DEFAULT_VOICESEARCHTV = false;

    /**
     * This same array is passed to both addAppMessageHandler on attach and removeAppMessageHandler
     * on detach, so the two registrations match.
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = new MessagePumpEngine.MessageID[]{
            MessagePumpEngine.MessageID.THUMBNAIL_IMAGE_DOWNLOADED,
            MessagePumpEngine.MessageID.SETTINGS_VOICE_LANGAUGE_CHANGE,
            MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED,
            MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST,
            MessagePumpEngine.MessageID.NM_WIFI_DISABLED, MessagePumpEngine.MessageID.NM_WIFI_ENABLED,
            MessagePumpEngine.MessageID.AE_TV_SELECTION_CHANGE};

    /**
     * Pool of row views left over from the "more" animation; getChildView takes from the front and
     * MoreClickAnimationListener adds rows back.
     */
    private final List<View> mList = new ArrayList<View>();

    private View mRootView = null;
    private VoiceSearchAnimationView mVoiceSearchAnimationView = null;
    private TextView mVoiceSearchStatusLabel = null;
    private SpeechkitModel mSpeechkit = null;
    private RelativeLayout mVoiceSearchWrapper = null;
    private HorizontalScrollView mVoiceSearchResultContainer = null;
    private LinearLayout mVoiceSearchResult = null;
    private HorizontalScrollView mVoiceSearchWrapperResultContainer = null;
    private LinearLayout mVoiceSearchWrapperResult = null;
    private HorizontalDottedProgress mHorizontalDottedProgress;
    private SearchList mSearchList = null;
    private SearchAdapter mSearchAdapter = null;
    private EditText mSearchEditor = null;
    private LinearLayout mSearchingTips;
    private ImageView mClearText = null;
    private ImageView mSearchLayoutMic = null;
    private RelativeLayout mLoading = null;
    private ProgressBar mContentLoading = null;
    private TextView mNoResult = null;
    private String mSearchString = null;
    private AppEngine mAppEngine = null;
    private IOnSearchResultItemListener mListener = null;
    private boolean mIsTvReachable = false;

    /**
     * Set to true by the result callbacks; the MSG_CHECK_SEARCH_RESULT poll reads it to decide
     * when to hide the searching tips.
     */
    private boolean mIsSearchComplete = false;

    /**
     * Container that handleVoiceSearchData adds suggestion labels to; it is set to the wrapper
     * result layout on each voice result.
     */
    LinearLayout voiceSearchResultView = null;

    public Searchlayout(Context context) {
        super(context);
    }

    public Searchlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Searchlayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIOnSearchDataUpdate(IOnSearchDataUpdate iOnSearchDataUpdate) {
        mIOnSearchDataUpdate = iOnSearchDataUpdate;
    }

    /**
     * Gets each result map that onSearchupdate receives, before the adapter takes it.
     */
    public interface IOnSearchDataUpdate {
        void onSearchupdate(String key, Map<String, IMenuList> menulistMap);
    }

    /**
     * beginSearch dereferences this without a null check, so it must be set before the first text
     * search; setVisibility and resetSearchResutls skip work when it is null.
     */
    public void setAppEngine(AppEngine aAppEngine) {
        mAppEngine = aAppEngine;
    }

    public void setSearchUpdateListener(IOnSearchResultItemListener aListener) {
        mListener = aListener;
    }

    /**
     * Every click callback checks mListener for null, so after this call list taps are silently
     * dropped.
     */
    public void unregisterListener() {
        mListener = null;
    }

    /**
     * Runs on every attach, so each attach builds a fresh SearchAdapter with no data and rebinds
     * all listeners; the view lookups assume the layout's children are already inflated.
     */
    private void initView() {
        mRootView = this;
        ImageView searchIcon = findViewById(R.id.search_layout_search_icon);
        searchIcon.setOnClickListener(this);
        mClearText = findViewById(R.id.search_layout_search_clear);
        mClearText.setOnClickListener(this);
        mLoading = mRootView.findViewById(R.id.loading);
        mContentLoading = mRootView.findViewById(R.id.content_loading);
        mSearchingTips = mRootView.findViewById(R.id.searching_layout);
        TextView title = mSearchingTips.findViewById(R.id.title_text);
        TextView desc = mSearchingTips.findViewById(R.id.desc_text);
        title.setText(R.string.search_searching);
        desc.setVisibility(View.GONE);
        mNoResult = mRootView.findViewById(R.id.no_result);
        // The editor is looked up only once, so later attaches keep the first instance found.
        if (mSearchEditor == null) {
            mSearchEditor = mRootView.findViewById(R.id.search_layout_search);
        }
        mSearchEditor.setOnEditorActionListener(this);
        mSearchEditor.setOnTouchListener(this);
        mSearchAdapter = new SearchAdapter(null);
        mSearchAdapter.setmIOnEventListener(this);

        // The host context must be a FragmentActivity; any other context throws ClassCastException
        // here.
        mSearchAdapter.setInflater(((FragmentActivity) getContext()).getLayoutInflater(),
                (FragmentActivity) getContext());
        mSearchList = mRootView.findViewById(R.id.search_layout_search_results);
        mSearchList.setGroupIndicator(null);
        mSearchList.setChildDivider(null);
        mSearchList.setDivider(null);
        mSearchList.setOnChildClickListener(this);
        mSearchList.setOnItemLongClickListener(this);
        mSearchList.setAdapter(mSearchAdapter);

        mVoiceSearchResultContainer = mRootView.findViewById(
                R.id.voice_search_result_container);
        mVoiceSearchResult = mRootView.findViewById(R.id.voice_search_result);
        mVoiceSearchWrapperResultContainer = mRootView.findViewById(
                R.id.voice_search_wrapper_result_container);
        mVoiceSearchWrapperResult = mRootView.findViewById(
                R.id.voice_search_wrapper_result);

        mVoiceSearchAnimationView = mRootView.findViewById(R.id.meter_view);
        mVoiceSearchStatusLabel = mRootView.findViewById(R.id.voice_search_status_label);
        mVoiceSearchWrapper = mRootView.findViewById(R.id.voice_search_wrapper);
        mVoiceSearchWrapper.setOnClickListener(this);

        mVoiceSearchAnimationView.setOnHandleSearchClick(this);

        mHorizontalDottedProgress =
                mRootView.findViewById(R.id.dotted_progressbar);
        // Besides hiding the bar, this sets the status label from the current connectivity, so the
        // label is right before the first tap.
        hideDottedProgressBar();
        /** Get current value of JeevesPreferences */
        JeevesPreferences.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_VOICE_LANGUAGE);

        // Load controls
        updateControls();
    }

    /**
     * Shown while recognition runs; updateAudioLevel feeds its level until a result or error hides
     * it.
     */
    private void showDotterProgressBar() {
        mHorizontalDottedProgress.setVisibility(View.VISIBLE);
        mHorizontalDottedProgress.startAnimation();
    }

    /**
     * Callers that want their own label text must set it after this call, because this method
     * always overwrites the label with the tap prompt or the disabled text.
     */
    private void hideDottedProgressBar() {
        // show the voice search message
        mVoiceSearchStatusLabel.setVisibility(View.VISIBLE);
        ConnectivityManager connMan = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any connected active network counts, whatever its type; without one the voice area reads
        // as disabled.
        if (connMan != null && connMan.getActiveNetworkInfo() != null
                && connMan.getActiveNetworkInfo().isConnected()) {
            mVoiceSearchStatusLabel.setText(getResources().getString(R.string.search_voice_tap));
        } else {
            mVoiceSearchStatusLabel.setText(getResources().getString(R.string.search_disabled));
        }
        mHorizontalDottedProgress.stopAnimation();
        mHorizontalDottedProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * The order matters: clearSearch hides the no-result text, and updateNoResultView can then
     * show it again when the voice-TV preference is on.
     */
    public void updateChangeUi() {
        clearSearch();
        hideDottedProgressBar();
        updateNoResultView();
    }

    /**
     * The null check lets this run before initView has bound mNoResult.
     */
    public void updateNoResultTextView(boolean isSearchTV) {
        if (mNoResult != null) {
            mNoResult.setVisibility(View.VISIBLE);
            mNoResult.setText(getResources().getString(R.string.search_see_search_result));
        }
    }

    /**
     * With the voice-TV preference off, the text's visibility is left as it was; mNoResult is used
     * without a null check, so this needs initView first.
     */
    public void updateNoResultView() {
        if (JeevesPreferences.getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV)) {
            mNoResult.setVisibility(View.VISIBLE);
            mNoResult.setText(getResources().getString(R.string.search_see_search_result));
        }
    }

    /**
     * In voice mode onSearchIconClick runs with the state just set to INITIALIZED, which moves the
     * meter to VOICESEARCHSETUP and enters voice input mode.
     */
    private void updateControls() {
        if (mCurrentSearchType == SEARCH_TYPE.VOICE_SEARCH) {
            mVoiceSearchAnimationView.setVisibility(View.VISIBLE);
            mVoiceSearchWrapper.setVisibility(View.VISIBLE);
            mVoiceSearchAnimationView.setVoiceSearchState(VoiceSearchAnimationView.VOICESEARCH_STATE.INITIALIZED);
            onSearchIconClick();
        } else {
            mVoiceSearchAnimationView.setVisibility(View.GONE);
            mVoiceSearchWrapper.setVisibility(View.GONE);
        }

        // The old query goes back into the editor only while something is on screen: for example
        // with "news" saved and an empty adapter, it is restored only if the no-result text is
        // visible.
        if (mSearchString != null && (!mSearchAdapter.isEmpty() || mNoResult.getVisibility() == View.VISIBLE)) {
            mSearchEditor.setText(mSearchString);
        }
    }

    /**
     * In voice mode the wrapper fills the view from the top; otherwise it is pushed down by the
     * search bar's height. The cast needs the wrapper's parent to be a RelativeLayout.
     */
    protected void setVoiceSearchWrapperMargins(boolean voiceSearchMode) {
        RelativeLayout.LayoutParams reslpams = (RelativeLayout.LayoutParams) mVoiceSearchWrapper
                .getLayoutParams();
        if (voiceSearchMode) {
            reslpams.setMargins(0, 0, 0, 0);
        } else {
            reslpams.setMargins(0, getResources()
                    .getDimensionPixelSize(R.dimen.search_bar_container_height), 0, 0);
        }
        mVoiceSearchWrapper.setLayoutParams(reslpams);
    }

    /**
     * INVISIBLE keeps the bar's space, so setVoiceSearchWrapperMargins moves the wrapper over it
     * on its own.
     */
    private void hideSearchBar() {
        mRootView.findViewById(R.id.search_layout_search_container).setVisibility(View.INVISIBLE);
    }

    private void unhideSearchBar() {
        mRootView.findViewById(R.id.search_layout_search_container).setVisibility(View.VISIBLE);
    }

    /**
     * Uses the editor's window token, so mSearchEditor must be bound and attached.
     */
    public void hidesoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEditor.getWindowToken(), 0);
    }

    public void showSoftKeyBoard() {
        if (mSearchEditor != null) {
            mSearchEditor.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mSearchEditor, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * This flips the keyboard whatever its state, so a call while it is open hides it.
     */
    public void toggleKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The flag is set and the views are bound before the pump handler is registered, so any
     * incoming message finds initialised fields.
     */
    @Override
    protected void onAttachedToWindow() {
        mIsAttached = true;

        super.onAttachedToWindow();

        initView();

        MessagePumpEngine.addAppMessageHandler(mHandler, MESSAGES);

        if ((mVoiceSearchWrapper != null)
                && (mSearchAdapter.getGroupCount() > 0)) {
            mVoiceSearchWrapper.setBackgroundColor(
                    AppUtils.getColor(getResources(), R.color.microphone_circle_background_activated, null));

        }
        // In text mode the keyboard request is posted 200 ms later rather than made during attach.
        if (mCurrentSearchType == SEARCH_TYPE.TEXT_SEARCH) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyBoard();
                }
            }, 200);
        }
    }

    /**
     * Every check must pass for a true result: Wi-Fi on, a BaseFragmentActivity host, a selected
     * TV with the JSON_NOTIFICATION capability, and a TV search type other than NONE.
     */
    public boolean isSearchOnTvEnabled() {
        if (!SingletonProxy.isWifiEnabled()) {
            return false;
        }
        final Context context = getContext();
        if (!(context instanceof BaseFragmentActivity)) {
            return false;
        }
        AppDevice tv = ((BaseFragmentActivity) context).getSelectedDevice();
        if (tv != null && tv.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
            final DeviceFeatures.TvSearch tvSearchType = tv.getDeviceFeatures().getTvSearchType();
            return (tvSearchType != DeviceFeatures.TvSearch.NONE);
        }
        return false;
    }

    /**
     * The flag is cleared first, so speech callbacks stop updating views. Emptying the handler
     * also ends a pending MSG_CHECK_SEARCH_RESULT poll chain.
     */
    @Override
    protected void onDetachedFromWindow() {
        mIsAttached = false;

        MessagePumpEngine.removeAppMessageHandler(mHandler, MESSAGES);
        mHandler.removeCallbacksAndMessages(null);

        super.onDetachedFromWindow();
    }

    /**
     * One level drives both the dotted bar and the circle meter; vuMeterInvalidate then makes the
     * meter redraw with the new level.
     */
    @Override
    public void updateAudioLevel(int aLevel) {
        TLog.d(LOG, "audio level is:" + aLevel);
        mHorizontalDottedProgress.setAudioLevel(aLevel);
        mVoiceSearchAnimationView.setCircleLevels(aLevel);
        mVoiceSearchAnimationView.vuMeterInvalidate();
    }

    /**
     * With the voice-TV preference off, the search bar comes back and the meter returns to
     * VOICESEARCHSETUP, so a further tap starts a new recognition. With it on, onSearchIconClick
     * acts on the current meter state. Both paths then pass the text to handleVoiceSearchData.
     */
    @Override
    public void onVoiceSearchResult(String searchString) {
        TLog.i(LOG, searchString);
        mVoiceSearchAnimationView.vuMeterInvalidate();
        mHorizontalDottedProgress.stopAnimation();
        mHorizontalDottedProgress.setVisibility(View.INVISIBLE);

        if (!JeevesPreferences.getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV)) {
            unhideSearchBar();
            if (mSearchAdapter.getGroupCount() > 0) {
                mVoiceSearchWrapper.setBackgroundColor(
                        AppUtils.getColor(getResources(), R.color.microphone_circle_background_activated, null));
            }
            mVoiceSearchStatusLabel.setText("");
            mVoiceSearchAnimationView.setVoiceSearchState(VoiceSearchAnimationView.VOICESEARCH_STATE.VOICESEARCHSETUP);
        } else {
            onSearchIconClick();
        }
        handleVoiceSearchData(searchString);
    }

    /**
     * The wrapper's result row is shown only in voice mode and only when show is true; in text
     * mode it is always GONE.
     */
    private void showVoiceSearchControls(boolean searchTv, boolean show) {
        if (mCurrentSearchType == SEARCH_TYPE.VOICE_SEARCH) {
            if (show) {
                mVoiceSearchWrapperResultContainer.setVisibility(View.VISIBLE);
            } else {
                mVoiceSearchWrapperResultContainer.setVisibility(View.GONE);
            }
        } else {
            mVoiceSearchWrapperResultContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The error text is set after hideDottedProgressBar, because that call resets the label from
     * connectivity.
     */
    @Override
    public void handleVoiceSearchError() {
        if (mIsAttached) {
            hideDottedProgressBar();
            mVoiceSearchStatusLabel.setText(getResources().getString(
                    R.string.search_voice_did_not_understand));
        }
    }

    @Override
    public void onProcessingStarted() {
        if (mIsAttached) {
            mVoiceSearchStatusLabel.setText(getResources().getString(R.string.search_loading));
        }
    }

    @Override
    public void onSearchListeningStarted() {
        if (mIsAttached) {
            mVoiceSearchStatusLabel.setText(getResources().getString(R.string.search_voice_listening));
        }
    }

    /**
     * States are matched by enum name, so valueOf throws IllegalArgumentException if the model has
     * a state the meter's enum lacks.
     */
    @Override
    public void onSearchStateChange(SpeechkitModel.VOICESEARCH_STATE voiceSearchState) {
        mVoiceSearchAnimationView.setVoiceSearchState(VoiceSearchAnimationView.VOICESEARCH_STATE.valueOf(voiceSearchState.name()));
        mVoiceSearchAnimationView.vuMeterInvalidate();
    }

    /**
     * A null result is ignored. The result is split on commas. With several parts, each part
     * becomes a tappable suggestion and the first part fills the editor, but no search starts
     * until a suggestion is tapped. With one part, the TV search starts at once, under the same
     * check as a tap. Worked example:
     * "news,,sport" gives three labels, the middle one empty; "news,sport," gives two, because
     * split drops trailing empty parts; ",news" puts an empty string in the editor.
     */
    @SuppressWarnings("deprecation")
    private void handleVoiceSearchData(String searchString) {
        if (searchString != null) {
            if (JeevesPreferences.getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV)) {
                isSearchOnTvEnabled();
            }
            // Both result rows are cleared; suggestions always go into the wrapper row, and the
            // plain result container stays hidden.
            mVoiceSearchWrapperResult.removeAllViews();
            mVoiceSearchResult.removeAllViews();
            voiceSearchResultView = mVoiceSearchWrapperResult;
            mVoiceSearchResultContainer.setVisibility(View.GONE);
            mVoiceSearchWrapperResultContainer.setVisibility(View.VISIBLE);

            voiceSearchResultView.removeAllViewsInLayout();
            voiceSearchResultView.removeAllViews();

            // Suggestions for voice search items
            if (searchString.contains(",")) {
                String[] strings = searchString.split(",");
                mNoResult.setVisibility(View.VISIBLE);
                mNoResult.setText(getResources().getString(R.string.search_see_search_result));
                mLoading.setVisibility(View.GONE);
                mSearchEditor.setText(strings[0]);
                mSearchString = strings[0];
                hideDottedProgressBar();
                // Each label is followed by a transparent spacer of separator width, so three
                // parts add six children to the row.
                for (int iterator = 0; iterator < (strings.length); iterator++) {
                    final TextView tv = new TextView(getContext());
                    // The padding is in raw pixels, while the text size below comes from an
                    // integer resource read in sp.
                    tv.setPadding(18, 18, 18, 18);
                    tv.setText(strings[iterator]);
                    tv.setTextColor(0xFF212121);
                    tv.setTextSize(getResources().getInteger(
                            R.integer.voice_search_suggestion_label));
                    tv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v instanceof TextView) {
                                String text = (String) ((TextView) v).getText();
                                TLog.d(LOG, text);
                                mSearchString = text;
                                mSearchEditor.setText(text);
                                // A tap launches the TV search when the voice-TV preference is off
                                // or TV search is available; otherwise it shows the connect-fail
                                // dialog.
                                if (!JeevesPreferences
                                        .getBoolean(
                                                JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV)
                                        || isSearchOnTvEnabled()) {
                                    beginTVSearch(text);
                                } else {
                                    showConnectTvFailDialog();
                                }
                            }
                        }
                    });
                    voiceSearchResultView.addView(tv);

                    final View view = new View(getContext());

                    // LayoutParams here names RelativeLayout.LayoutParams, inherited by this
                    // class; the LinearLayout converts it on addView and keeps the width and
                    // height.
                    view.setLayoutParams(new LayoutParams(getResources()
                            .getDimensionPixelSize(
                                    R.dimen.voice_search_suggestion_label_separator_width),
                            LayoutParams.MATCH_PARENT));

                    view.setBackgroundColor(getResources().getColor(
                            android.R.color.transparent));

                    voiceSearchResultView.addView(view);
                }
            } else {
                // A single result becomes one plain label with no padding and no click listener,
                // because the search below starts without a tap.
                final TextView tv = new TextView(getContext());
                tv.setText(searchString);
                tv.setTextColor(0xFF212121);
                tv.setTextSize(getResources().getInteger(R.integer.voice_search_suggestion_label));
                voiceSearchResultView.addView(tv);
                mSearchString = searchString;
                mSearchEditor.setText(searchString);
                mNoResult.setVisibility(View.VISIBLE);
                mNoResult.setText(getResources().getString(R.string.search_see_search_result));
                mLoading.setVisibility(View.GONE);
                hideDottedProgressBar();
                if (!JeevesPreferences.getBoolean(
                        JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV)
                        || isSearchOnTvEnabled()) {
                    beginTVSearch(searchString);
                } else {
                    showConnectTvFailDialog();
                }
            }
        }
    }

    /**
     * Protected so a subclass can override the TV launch; here it only delegates.
     */
    protected void beginTVSearch(String text) {
        performTvSearch(text);
    }

    /**
     * The device comes from AppEngine.getInstance(), not from mAppEngine. With no selected device
     * or no launcher the call returns with no feedback, and launch failures come back through
     * onAppLaunchError.
     */
    private void performTvSearch(String searchkey) {
        AppEngine aAppEngine = AppEngine.getInstance();
        AppDevice appDevice = (aAppEngine != null) ? aAppEngine.getSelectedDevice() : null;
        TvApplicationList.AppDetails app = new TvApplicationList.AppDetails(null, null, null,
                "android.search.action.GLOBAL_SEARCH", 0, null, searchkey, null);
        if (appDevice != null) {
            DeviceFunctions.TvActivityLaunch appLaunch = DeviceDiversityFactory.getDeviceFunctionAppLaunch(
                    appDevice, this);
            if (appLaunch != null) {
                appLaunch.setAsync(app);
            }
        }
    }

    /**
     * Each tap runs at most one step: SETUP or ERROR starts recognition and moves to ENABLED (or
     * shows the network dialog), while INITIALIZED only moves to SETUP. So from INITIALIZED, a
     * second tap is needed to start listening. mSpeechkit is created in setInitialMode, which must
     * run first.
     */
    @Override
    public void onSearchIconClick() {

        ConnectivityManager connMan = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (mVoiceSearchAnimationView.getVoiceSearchState() == VoiceSearchAnimationView.VOICESEARCH_STATE.VOICESEARCHSETUP
                || mVoiceSearchAnimationView.getVoiceSearchState() == VoiceSearchAnimationView.VOICESEARCH_STATE.ERROR) {

            if (connMan != null && connMan.getActiveNetworkInfo() != null
                    && connMan.getActiveNetworkInfo().isConnected()) {
                mSpeechkit.initNuanceSpeech();
                showDotterProgressBar();
                mSpeechkit.startNuanceRecognition();
                mVoiceSearchAnimationView.setVoiceSearchState(VoiceSearchAnimationView.VOICESEARCH_STATE.ENABLED);
            } else {
                showNetworkFailDialog();
            }
        }
        if (mVoiceSearchAnimationView.getVoiceSearchState() == VoiceSearchAnimationView.VOICESEARCH_STATE.INITIALIZED) {
            mVoiceSearchAnimationView.setVoiceSearchState(VoiceSearchAnimationView.VOICESEARCH_STATE.VOICESEARCHSETUP);
            setVoiceInputMode();
            if (connMan != null && connMan.getActiveNetworkInfo() != null
                    && connMan.getActiveNetworkInfo().isConnected()) {
                mVoiceSearchStatusLabel.setText(getResources().getString(R.string.search_voice_tap));
            } else {
                mVoiceSearchStatusLabel.setText(getResources().getString(R.string.search_disabled));
            }
        }
    }

    /**
     * A blank query such as "   " trims to length 0, so the wrapper stays visible.
     */
    @Override
    public void onSearchWrapperClick() {
        if (mSearchString != null && mSearchString.trim().length() > 0) {
            mVoiceSearchWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * The searching UI and its one-second poll start before the request, and results come back to
     * this view through onSearchupdate and onSearchComplete.
     */
    private void beginSearch(String searchStr) {
        setBeginSearchMode();
        mAppEngine.getSearchManager().setContext(getContext());
        mAppEngine.getSearchManager().serach(searchStr, this);
    }

    /**
     * Results are applied on the UI thread, and only while the clear button is visible; a map that
     * arrives after the button was hidden is dropped. The external listener sees the map before
     * the adapter takes it.
     */
    @Override
    public void onSearchupdate(final String key, final Map<String, IMenuList> menuMap) {
        post(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null
                        && Searchlayout.this.findViewById(R.id.search_layout_search_clear).getVisibility() == View.VISIBLE) {
                    mClearText.setVisibility(View.GONE);
                    mIsSearchComplete = true;
                    if (mIOnSearchDataUpdate != null) {
                        mIOnSearchDataUpdate.onSearchupdate(key, menuMap);
                    }
                    mSearchAdapter.setData(menuMap);
                    mSearchAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * An empty map leaves the list as it is; a non-empty one is shown directly and marks the
     * search complete.
     */
    public void notifyLastData(Map<String, IMenuList> menuMap) {
        if (mSearchAdapter != null
                && menuMap.size() > 0) {
            mIsSearchComplete = true;
            mSearchList.setVisibility(View.VISIBLE);
            mSearchAdapter.setData(menuMap);
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess() {
        // do nothing
    }

    /**
     * The complete flag is set at once, and the loading views are always hidden on the UI thread.
     * Only when a channel was found does the clear button go away and the no-result prompt appear
     * 1000 ms later, posted on mHandler so detach cancels it.
     */
    @Override
    public void onSearchComplete(boolean channelFound) {
        mIsSearchComplete = true;
        if (channelFound) {
            post(new Runnable() {
                @Override
                public void run() {
                    hideDottedProgressBar();
                    mClearText.setVisibility(View.GONE);
                }
            });
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mNoResult != null) {
                        mNoResult.setVisibility(View.VISIBLE);
                        mNoResult.setText(getResources().getString(
                                R.string.search_see_search_result));
                    }
                }
            }, 1000);
        }

        post(new Runnable() {
            @Override
            public void run() {
                mContentLoading.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
                hideDottedProgressBar();
            }
        });
    }

    /**
     * Builds one result row for the "more" animation. A pooled view is reused when there is one; a
     * new one is inflated with its height set to one search item.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = ((Activity) getContext()).getLayoutInflater();
        View row = (mList.size() > 0) ? mList.remove(0) : null;
        if (row == null) {
            row = infalInflater.inflate(R.layout.childrow, parent, false);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.search_item_height)));
        }

        TextView childTextView = row.findViewById(R.id.title);
        // Groups are taken in the map's key-set order, so groupPosition 1 picks the second key the
        // map yields; this must match the adapter's own group order.
        IMenuList menuList = mSearchAdapter.getData()
                .get(mSearchAdapter.getData().keySet().toArray()[groupPosition]);

        String aName = menuList.getTitle(childPosition);
        childTextView.setText(aName);

        HybridImageView imageView = row
                .findViewById(R.id.search_data_icon);
        imageView.setDefaultImageResId(R.mipmap.cd_placeholder);
        imageView.setErrorImageResId(R.mipmap.cd_placeholder);
        // The program's result lists carry no picture per row: the row shows the placeholder.
        imageView.resetToDefaultImage();

        return row;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMoreClick(final int groupPosition, int childPosition) {
        // Expands the group in the adapter and slides the extra rows in under the tapped "more"
        // row. Failures at any step are caught and logged, so the list can be left mid-change.
        try {
            if (mSearchList == null) {
                TLog.d(LOG, "onMoreClick mSearchList == null");
                return;
            }
            long pos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
            // getChildAt counts from the first visible row, so the flat position is shifted by
            // getFirstVisiblePosition.
            final int f = mSearchList.getFlatListPosition(pos) - mSearchList.getFirstVisiblePosition();

            IMenuList menuList = mSearchAdapter.getData()
                    .get(mSearchAdapter.getData().keySet().toArray()[groupPosition]);
            mSearchAdapter.setExpanded(groupPosition, true);
            // The first four children of a group are already shown, so a group of 7 items has 3
            // extra rows to animate.
            int maxAnimItems = menuList.getItemCount() - 4;
            final int height = getResources().getDimensionPixelSize(R.dimen.search_item_height);

            if (mSearchList.getChildAt(f) == null) {
                TLog.d(LOG, "onMoreClick mSearchList.getChildAt(f) == null");
                return;
            }
            // This counts how many rows fit below the tapped row, plus 2, and the next line caps
            // it at the extra rows. For example, list bottom 1000, row bottom 700 and height 100
            // give 3 + 2 = 5, capped to 3 for a group of 7.
            int animItems = (mSearchList.getBottom() - mSearchList.getChildAt(f)
                    .getBottom()) / height + 2;
            animItems = (animItems > maxAnimItems) ? maxAnimItems : animItems;

            int i;
            LinearLayout mAnimView = findViewById(R.id.anim_view);
            mAnimView.removeAllViews();
            mAnimView.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height * animItems);
            // The overlay starts one row below the tapped row's bottom.
            lp.topMargin = mSearchList.getChildAt(f).getBottom() + height;
            mAnimView.setLayoutParams(lp);
            LinearLayout mSubLinearLayout = new LinearLayout(getContext());
            mSubLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mSubLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height * animItems));

            // Row building starts at child 4, after the four already-visible rows, which is also
            // what maxAnimItems subtracted.
            for (i = 4; i < (animItems + 4); i++) {
                View row = getChildView(groupPosition, i, false, null, null);
                mSubLinearLayout.addView(row);
            }

            mAnimView.addView(mSubLinearLayout);
            mAnimView.setVisibility(View.VISIBLE);

            // The overlay slides from one block's height above to its place over 300 ms;
            // setFillAfter keeps it there until the listener clears it.
            TranslateAnimation moveDown = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -height * animItems,
                    TranslateAnimation.ABSOLUTE, 0);
            moveDown.setDuration(300);
            moveDown.setFillAfter(true);
            mSubLinearLayout.startAnimation(moveDown);

            // Every visible row from the tapped one down moves by the same block height, at the
            // same time as the overlay.
            for (i = f; i < mSearchList.getChildCount(); i++) {

                View list = mSearchList.getChildAt(i);

                TranslateAnimation tAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                        TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                        TranslateAnimation.ABSOLUTE, height * animItems);

                tAnim.setDuration(300);
                // Only the last row's animation has the listener, so cleanup runs once.
                if (i == mSearchList.getChildCount() - 1) {
                    tAnim.setAnimationListener(new MoreClickAnimationListener(mAnimView,
                            mSubLinearLayout));
                }
                list.startAnimation(tAnim);
            }
        } catch (Exception e) {
            TLog.w(LOG, "Excpetion at onMoreClick: " + e.getMessage());
        }

    }

    /**
     * When the slide ends, the overlay rows go back into the mList pool and the overlay is emptied
     * and hidden. A data refresh then lets the list draw the expanded group itself.
     */
    private class MoreClickAnimationListener implements Animation.AnimationListener {

        private final View mParent;

        private final ViewGroup mSubParent;

        MoreClickAnimationListener(View parent, ViewGroup aSubParent) {
            mParent = parent;
            this.mSubParent = aSubParent;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mParent.clearAnimation();
            mSubParent.clearAnimation();
            mSearchList.post(new Runnable() {
                @Override
                public void run() {
                    View view;
                    for (int i = 0; i < mSubParent.getChildCount(); i++) {
                        view = mSubParent.getChildAt(i);
                        // The contains check keeps the pool from holding the same view twice.
                        if (!mList.contains(view)) {
                            mList.add(view);
                        }
                    }
                    mSubParent.removeAllViews();
                    mParent.setVisibility(View.GONE);

                    mSearchAdapter.notifyDataSetChanged();
                }
            });

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // do nothing
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // do nothing
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLessClick(int groupPosition, int childPosition) {
        // Collapses a group by animating the visible rows between child 4 and the tapped "less"
        // row. For example, with child 4 at visible index 3 and the less row at index 6, rows 5, 4
        // and 3 animate. The i >= 0 bound stops at rows scrolled above the top.
        View a;
        long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition,
                childPosition);
        int position = mSearchList.getFlatListPosition(packedPosition) - mSearchList.getFirstVisiblePosition();

        final int height = getResources().getDimensionPixelSize(R.dimen.search_item_height);

        long bottomParentPos = ExpandableListView.getPackedPositionForChild(groupPosition, 4);
        int bottomParent = mSearchList.getFlatListPosition(bottomParentPos) - mSearchList.getFirstVisiblePosition() - 1;

        for (int i = position - 1; i > bottomParent && i >= 0; i--) {
            a = mSearchList.getChildAt(i);
            DropDownAnim anim = new DropDownAnim(a, true, height, 0);
            a.setAnimation(anim);
            a.startAnimation(anim);
            // startAnimation only schedules the animation for the next draw, so attaching the
            // listener after it still catches the end.
            anim.setAnimationListener(new LessClickAnimationListener(a, groupPosition));
        }

    }

    /**
     * One listener exists per animated row, so the group is marked collapsed and the adapter
     * refreshed once for each row that finishes.
     */
    private class LessClickAnimationListener implements Animation.AnimationListener {

        private final View mView;

        private final int mGroupPosition;

        LessClickAnimationListener(View a, int groupPosition) {
            mView = a;
            this.mGroupPosition = groupPosition;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mSearchList.post(new Runnable() {

                @Override
                public void run() {
                    mView.setAnimation(null);
                    mSearchAdapter.setExpanded(mGroupPosition, false);
                    mSearchList.skipLayout(false);
                    mSearchAdapter.notifyDataSetChanged();

                }
            });

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // do nothing;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // do nothing ;
        }
    }

    /**
     * The poll repeats every 1000 ms until the completion flag is set, then hides the tips. Other
     * codes are mapped to pump IDs, but no case in the switch acts on them; returning false hands
     * every message on to the Handler's own handleMessage.
     */
    @Override
    public boolean handleMessage(Message aMsg) {
        if (aMsg.what == MSG_CHECK_SEARCH_RESULT) {
            if (mIsSearchComplete) {
                hideSearchingTips();
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_SEARCH_RESULT, 1000);
            }
            return false;
        }

        final MessagePumpEngine.MessageID mid = MessagePumpEngine.MessageID.getID(aMsg.what);
        switch (mid) {

            default:
                break;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyDataChanged(IMenuList aList) {
        // The flag check keeps a late notification from touching views after detach.
        if (mIsAttached) {
            mContentLoading.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A child long-press sets this flag so the tap the list delivers after the press can be
        // skipped by onChildClick; a group long-press clears it.
        mClickHandler = ExpandableListView.getPackedPositionType(id)
                == ExpandableListView.PACKED_POSITION_TYPE_CHILD;

        if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            // get position of selected item
            long exppos = mSearchList.getExpandableListPosition(position);
            int gpos = ExpandableListView.getPackedPositionGroup(exppos);
            int cpos = ExpandableListView.getPackedPositionChild(exppos);

            // get menulist type
            IMenuList menuList = mSearchAdapter.getGroup(gpos);
            IMenuList.ITEM_TYPE aType = menuList.getType();

            // process data based on item type
            switch (aType) {
                case CHANNEL_ITEM:
                    if (mListener != null) {
                        ChannelItem data = (ChannelItem) menuList.getItem(cpos);
                        mListener.onChannelLongClicked(data);
                    }
                    break;
                default:
                    break;
            }
        }
        // Returning false leaves the long-press unconsumed.
        return false;
    }

    private boolean mClickHandler;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            final int childPosition, long id) {
        // A tap right after a child long-press is skipped once. Other taps are sent by the group's
        // item type: channels and apps go to the listener, and other types do nothing.
        if (!mClickHandler) {
            IMenuList menuList = mSearchAdapter.getGroup(groupPosition);

            IMenuList.ITEM_TYPE aType = menuList.getType();

            switch (aType) {
                case CHANNEL_ITEM:
                    if (mListener != null) {
                        ChannelItem data = (ChannelItem) menuList.getItem(childPosition);
                        mListener.onChannelClicked(data);
                    }
                    break;
                case APP_ITEM:
                    if (mListener != null) {
                        TvApplicationList.AppDetails data = (TvApplicationList.AppDetails) menuList.getItem(childPosition);
                        mListener.onAppClicked(data);
                    }
                    break;
                default:
                    break;
            }
        }

        // Resetting here means only one tap is ever skipped.
        mClickHandler = false;
        return false;
    }

    /**
     * The reachability flag is the third condition for sending a text search to the TV in
     * onEditorAction.
     */
    public void setTvState(boolean isTvReachable) {
        mIsTvReachable = isTvReachable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the search action with non-empty text does anything. "  news " is searched as
        // "news", but mSearchString keeps the untrimmed text. "   " passes the length check and is
        // searched as an empty string.
        String toSearch = v.getText().toString();
        if (toSearch != null && toSearch.length() > 0 && actionId == EditorInfo.IME_ACTION_SEARCH) {
            AnalyticsUtils.traceToGA("home_text_search", null, null, null);
            mVoiceSearchResultContainer.setVisibility(View.GONE);
            mVoiceSearchWrapperResultContainer.setVisibility(View.GONE);
            mSearchAdapter.setData(null);
            // A text search goes to the TV only when the text-TV preference is on, TV search is
            // available and setTvState last reported the TV as reachable; otherwise the local
            // search manager runs it.
            boolean isTVSearch = JeevesPreferences.getBoolean(
                            JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_TEXT_SEARCH_TV)
                            && isSearchOnTvEnabled() && mIsTvReachable;
            TLog.d(LOG, "onEditorAction: isTVSearch = " + isTVSearch);
            if (isTVSearch) {
                beginTVSearch(toSearch.trim());
            } else {
                beginSearch(toSearch.trim());
            }

            mSearchString = toSearch;
        }

        // Returning false lets the editor apply its default handling for the action as well.
        return false;
    }

    @Override
    public void setVisibility(int visibility) {
        // INVISIBLE passes through without either branch; only GONE and VISIBLE trigger extra
        // work.
        super.setVisibility(visibility);

        // Hiding resets the search manager and the voice result rows, and moves focus to the clear
        // button, off the editor.
        if (visibility == View.GONE) {
            if (mLoading != null) {
                mLoading.setVisibility(View.GONE);
            }
            if (mAppEngine != null && mAppEngine.getSearchManager() != null) {
                mAppEngine.getSearchManager().reset();
            }
            if (mClearText != null) {
                mClearText.requestFocus();
            }
            if (mVoiceSearchResultContainer != null) {
                mVoiceSearchResultContainer.setVisibility(View.GONE);
            }
            if (mVoiceSearchWrapperResultContainer != null) {
                mVoiceSearchWrapperResultContainer.setVisibility(View.GONE);
            }

        } else if (visibility == View.VISIBLE) {
            // Showing always builds a new speech model before updateControls, because voice mode
            // in updateControls reaches onSearchIconClick, which uses mSpeechkit.
            setInitialMode();
            updateControls();
            mSearchEditor.setSelection(mSearchEditor.getText().length());
        }
    }

    /**
     * Puts the voice area back to its idle state: meter INITIALIZED, empty label, search bar
     * visible and wrapper placed below the bar.
     */
    private void setInitialMode() {
        mSpeechkit = new SpeechkitModel(getContext());
        mSpeechkit.setOnNuanceSearchResult(this);

        // The host context must be an Activity; any other context throws ClassCastException here.
        final InputMethodManager imm = (InputMethodManager) ((Activity) getContext())
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(mSearchEditor, InputMethodManager.SHOW_IMPLICIT);
        if (mVoiceSearchWrapper != null) {
            mVoiceSearchWrapper.setVisibility(View.VISIBLE);
            if ((mSearchAdapter.getGroupCount() > 0)) {
                mVoiceSearchWrapper.setBackgroundColor(
                        AppUtils.getColor(getResources(), R.color.microphone_circle_background_activated, null));
            }
            mVoiceSearchAnimationView.setVoiceSearchState(VoiceSearchAnimationView.VOICESEARCH_STATE.INITIALIZED);
        }
        mVoiceSearchStatusLabel.setText("");
        unhideSearchBar();
        setVoiceSearchWrapperMargins(false);
        mVoiceSearchAnimationView.vuMeterInvalidate();
    }

    /**
     * Clears the results, moves the wrapper to the top and hides the search bar and both result
     * rows, so only the voice area is shown.
     */
    private void setVoiceInputMode() {
        mNoResult.setVisibility(View.GONE);
        mSearchAdapter.setData(null);

        if ((mSearchAdapter.getGroupCount() > 0)) {
            mVoiceSearchWrapper.setBackgroundColor(
                    AppUtils.getColor(getResources(), R.color.visualizer_background,null));
        }
        setVoiceSearchWrapperMargins(true);
        hideSearchBar();
        mVoiceSearchResultContainer.setVisibility(View.GONE);
        mVoiceSearchWrapperResultContainer.setVisibility(View.GONE);

    }

    /**
     * Starts a new 1000 ms poll chain for MSG_CHECK_SEARCH_RESULT while the tips are shown and the
     * list is hidden.
     */
    private void setBeginSearchMode() {
        mNoResult.setVisibility(View.GONE);
        mContentLoading.setVisibility(View.GONE);
        showSearchingTips();
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_SEARCH_RESULT, 1000);
        mSearchList.setVisibility(View.GONE);
    }

    /**
     * This only fills the editor; no search starts until the keyboard's search action.
     */
    public void setInitString(String initString) {
        mSearchEditor.setText(initString);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Taps are routed by view id; a mic tap switches to voice mode and moves the meter one
        // step through onSearchIconClick.
        int id = v.getId();
        if (id == R.id.search_layout_search_icon) {
            toggleKeyBoard();
        } else if (id == R.id.search_layout_mic) {
            if (mContentLoading != null) {
                mContentLoading.setVisibility(View.GONE);
            }
            if (mLoading != null) {
                mLoading.setVisibility(View.GONE);
            }
            mCurrentSearchType = SEARCH_TYPE.VOICE_SEARCH;
            mVoiceSearchWrapper.setVisibility(View.VISIBLE);
            mVoiceSearchAnimationView.setVisibility(View.VISIBLE);
            mVoiceSearchAnimationView.setVoiceSearchState(VoiceSearchAnimationView.VOICESEARCH_STATE.INITIALIZED);
            onSearchIconClick();
        } else if (id == R.id.search_layout_search_clear) {
            clearSearch();
            showSoftKeyBoard();
        } else if (id == R.id.voice_search_wrapper) {
            // The wrapper is hidden only for a non-blank query, an INITIALIZED meter and the
            // voice-TV preference off.
            if (mSearchString != null && mSearchString.trim().length() > 0) {

                if ((mVoiceSearchAnimationView.getVoiceSearchState() == VoiceSearchAnimationView.VOICESEARCH_STATE.INITIALIZED)) {
                    if (!JeevesPreferences.getBoolean(JeevesPreferences
                            .SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV)) {
                        mVoiceSearchWrapper.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Empties the editor, both voice rows and the adapter, and hides the loading and no-result
     * views; mSearchString keeps its value.
     */
    public void clearSearch() {
        mSearchEditor.setText("");
        mVoiceSearchResult.removeAllViews();
        mVoiceSearchWrapperResult.removeAllViews();
        mSearchAdapter.setData(null);

        mLoading.setVisibility(View.GONE);
        mNoResult.setVisibility(View.GONE);
    }

    public void updateList() {
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The error id is not read; the progress bar hides and the label returns to its connectivity
     * text.
     */
    @Override
    public void onAppLaunchError(int errorID) {
        hideDottedProgressBar();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On a press in the editor it takes focus and the keyboard toggles, so a press while the
        // keyboard is open hides it.
        if (v.getId() == R.id.search_layout_search && event.getAction() == MotionEvent.ACTION_DOWN) {
            mSearchEditor.requestFocus();
            toggleKeyBoard();
        }

        // Returning false lets the editor still handle the touch itself, for example to place the
        // cursor.
        return false;
    }

    /**
     * Does nothing until setAppEngine has run.
     */
    public void resetSearchResutls() {
        if (mAppEngine != null) {
            mAppEngine.getSearchManager().resetSearchResults();
        }

    }

    /**
     * Hides the list, divider and lyt_search while the tips show; the voice result row is passed
     * false, so it is always hidden here.
     */
    private void showSearchingTips() {
        mNoResult.setVisibility(View.GONE);
        mSearchingTips.setVisibility(View.VISIBLE);
        mSearchList.setVisibility(View.GONE);
        mRootView.findViewById(R.id.search_divider).setVisibility(View.GONE);
        mRootView.findViewById(R.id.lyt_search).setVisibility(View.GONE);

        showVoiceSearchControls(JeevesPreferences.getBoolean(
                JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV)
                && isSearchOnTvEnabled(), false);
    }

    /**
     * Reverses showSearchingTips; the voice result row comes back only in voice mode.
     */
    private void hideSearchingTips() {
        mContentLoading.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        if (mSearchingTips != null && mSearchingTips.getVisibility() == View.VISIBLE) {
            mSearchingTips.setVisibility(View.GONE);
        }

        showVoiceSearchControls(JeevesPreferences.getBoolean(
                JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV)
                && isSearchOnTvEnabled(), true);

        mSearchList.setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.search_divider).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.lyt_search).setVisibility(View.VISIBLE);
    }

    /**
     * Every button, including the cross, only dismisses this single-button dialog.
     */
    private void showNetworkFailDialog() {
        PTaDialogBuilder failedDialog = new PTaDialogBuilder(getResources().getString(
                R.string.connection_to_fail_title))
                .setContent(getResources().getString(R.string.connettion_no_network_tips))
                .setPositiveButtonText(getResources().getString(R.string.button_ok))
                .setNegativeButtonText(null)
                .setCallBack(new PTaDialogBuilder.CustomDialogInterface() {

                    @Override
                    public void onPositiveButtonClick(Dialog dialog, View daView) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog, View daView) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCrossButtonClick(Dialog dialog, View daView) {
                        dialog.dismiss();
                    }

                });
        failedDialog.showDialog(getContext());
    }

    /**
     * Shown when a voice suggestion would go to the TV but TV search is not available; every
     * button only dismisses it.
     */
    private void showConnectTvFailDialog() {
        PTaDialogBuilder failedDialog = new PTaDialogBuilder(getResources().getString(R.string.connection_to_fail_title))
                .setContent(getResources().getString(R.string.connection_proceed))
                .setPositiveButtonText(getResources().getString(R.string.button_ok))
                .setNegativeButtonText(null)
                .setCallBack(new PTaDialogBuilder.CustomDialogInterface() {

                    @Override
                    public void onPositiveButtonClick(Dialog dialog, View daView) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog, View daView) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCrossButtonClick(Dialog dialog, View daView) {
                        dialog.dismiss();
                    }

                });
        failedDialog.showDialog(getContext());
    }

    /**
     * The text callbacks are empty, so typing alone starts nothing; a search begins only from the
     * editor's search action.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Do nothing
    }

}
