/*
 * Shows one of two single-choice lists, voice language or video quality, picked by setOption
 * before the view is created. onCreateView inflates the layout for that option, and handleOption
 * fills its ListView through one of the inner adapters. Each adapter draws the tick mark by
 * reading the saved position from JeevesPreferences. A click stores the new position, refreshes
 * the list and sends a change message through MessagePumpEngine. While the fragment is attached, a
 * Handler is registered for the app-lock state message; it is removed on detach.
 */
package com.ixdario.philipstvapp2.appsettings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.opensource.widgets.Switch;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class SettingOption extends BaseMainFragment implements Handler.Callback, Switch.OnCheckedChangeListener {

	private static final String LOG = "SettingOption";

	private JeevesLauncherActivity.SCREEN mOption;
	/**
	 * Filled by handleOption for the voice-language list; LanguageAdapter reads it for both the
	 * row count and each row's label.
	 */
	private ApplicationSettings.LanguageMap[] mVoiceLanguageMap;
	/**
	 * Passes messages to this fragment's handleMessage; it is registered with MessagePumpEngine in
	 * onAttach for the ids in MESSAGES and removed in onDetach.
	 */
	private final Handler mMessageHandler = new Handler(this);
	private static final MessagePumpEngine.MessageID[] MESSAGES = new MessagePumpEngine.MessageID[]{MessagePumpEngine.MessageID.SETTINGS_APPLOCK_STATE_CHANGE};
	private Switch mToggleAppLock;
	private JeevesLauncherActivity mActvityCallBack;
	/**
	 * Set again by updateAppLockStatus and cleared by the first switch change while the activity
	 * is attached.
	 */
	private boolean isOpeningAppLockScreen = true;
	/**
	 * Labels from the video_quality_items array; a row's position in it is what gets saved as the
	 * chosen quality.
	 */
	private String[] mVideoQualityItems;


	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle savedInstance) {

		// Only VOICE_LANGUAGE and VIDEO_QUALITY have layouts here, so setOption must be called
		// with one of them before the view is created.
		int view_id = -1;//Set to an invalid view Id

		if (mOption != null) {
			switch (mOption) {
				case VOICE_LANGUAGE:
					view_id = R.layout.voice_language;
					break;
				case VIDEO_QUALITY:
					view_id = R.layout.item_video_quality_right_panel;
					break;
				default:
					TLog.w(LOG, "View ID for invalid state requested");
					break;
			}
		}

		View view = layoutInflater.inflate(view_id, viewGroup, false);
		handleOption(view);

		return view;
	}

	@Override
	public void handleTopBar() {
		super.handleTopBar();
		TopBar topbar = mActvityCallBack.getTopBar();
		topbar.setTitle(getResources().getString(mOption.getTitle()));
		topbar.setupLeftButton(!SingletonProxy.isPhone());
	}


	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeping the instance across configuration changes keeps mOption, which is only set
		// through setOption and is not saved in a bundle.
		setRetainInstance(true);
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a JeevesLauncherActivity; handleTopBar uses it to reach the top bar.
		mActvityCallBack = (JeevesLauncherActivity) context;
		if (mMessageHandler != null)
			MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Removing the handler with the same ids as in onAttach stops the message pump from
		// calling back into a detached fragment.
		MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
		mActvityCallBack = null;
	}

	public void updateUI() {

		if (mOption != null) {
			switch (mOption) {
			}
		}
	}

	private void handleOption(View view) {
		if (mOption != null) {
			switch (mOption) {
				case VOICE_LANGUAGE:
					mVoiceLanguageMap = ApplicationSettings.getLanguageMap();
					ListView languagesList = view.findViewById(R.id.languages_list);
					languagesList.setTag(-1);
					final LanguageAdapter adapter = new LanguageAdapter();
					languagesList.setAdapter(adapter);
					languagesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					languagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int position,
								long id) {
							// The row's item is a string resource id; its entry name is looked up
							// again as a string resource to get the id that
							// ApplicationSettings.getLanguageCode turns into a code.
							String selectedLanguage = getResources().getResourceEntryName((Integer) adapter.getItem(position));
							TLog.i(LOG, "Selected language is:" + selectedLanguage);
							((LanguageAdapter) adapterView.getAdapter()).notifyDataSetChanged();

							if(selectedLanguage != null) {
								int languageColonId = getResources().getIdentifier(selectedLanguage, "string", getContext().getPackageName());
								String languageCode = ApplicationSettings.getLanguageCode(languageColonId);
								TLog.i(LOG, "Selected language code is:" + languageCode);
								JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_TV_GUIDE_LANGUAGE_CODE, languageCode);
							}
							// The list position is stored even when no code is found, because
							// LanguageAdapter compares it against each row to place the tick.
							JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_VOICE_LANGUAGE, position);
							MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.SETTINGS_VOICE_LANGAUGE_CHANGE);
						}
					});

					String selectedLanguageCode = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_TV_GUIDE_LANGUAGE_CODE);

					int selectedVoiceLanguage = JeevesPreferences.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_VOICE_LANGUAGE);

					// A saved position of -1 means none is stored, so the row is instead found
					// from the saved language code.
					if (selectedVoiceLanguage != -1) {
						languagesList.setSelection(selectedVoiceLanguage);
					} else {
						ApplicationSettings.LanguageMap[] languageArray = ApplicationSettings.getLanguageMap();
						String LANGUAGE_STRING = getResources().getString(ApplicationSettings.getLanguageName(selectedLanguageCode));
						// Compares the displayed names case-insensitively and selects the first
						// match; if no row matches, the selection is left unchanged. For example,
						// a code whose name equals row 3's text selects row 3.
						for (int i = 0; i < languageArray.length; i++) {
							if (getResources().getString(languageArray[i].getLanguageMapName())
									.equalsIgnoreCase(LANGUAGE_STRING)) {
								languagesList.setSelection(i);
								break;
							}
						}
					}
					break;
				case VIDEO_QUALITY:
					mVideoQualityItems = getResources().getStringArray(R.array.video_quality_items);
					ListView videoQualityList = view.findViewById(R.id.video_quality_list);
					final VideoQualityAdapter videoAdapter = new VideoQualityAdapter();
					videoQualityList.setAdapter(videoAdapter);
					videoQualityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					videoQualityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int position,
												long id) {
							// The item text is only logged; the position is what gets stored.
							String selectedItem = (String) videoAdapter.getItem(position);
							TLog.i(LOG, "Selected Video quality is:" + selectedItem);
							((VideoQualityAdapter) adapterView.getAdapter()).notifyDataSetChanged();
							JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_VIDEO_QUALITY_SELECTED_POS,position);
							MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.SETTINGS_VIDEO_QUALITY_CHANGE);
						}
					});
					break;
				default:
					TLog.w(LOG, "Handle option for invalid state called");
					break;
			}
		}
	}

	public void setOption(JeevesLauncherActivity.SCREEN option) {
		mOption = option;
	}

	/**
	 * Callback when message is received for any view/tab to be updated
	 */

	@Override
	public boolean handleMessage(Message msg) {
		// Turns the raw msg.what back into the enum so the switch can pick the app-lock case.
		MessagePumpEngine.MessageID id = MessagePumpEngine.MessageID.getID(msg.what);
		switch (id) {
			case SETTINGS_APPLOCK_STATE_CHANGE:
				updateAppLockStatus();
				break;
			default:
				break;
		}
		// Returning false tells the Handler the message was not fully handled, so its own
		// handleMessage is also called.
		return false;
	}

	@Override
	public void onCheckedChanged(final Switch aSwitch, final boolean isChecked) {

			if (mActvityCallBack != null && isOpeningAppLockScreen) {
				isOpeningAppLockScreen= false;
			}
	}

	private void updateAppLockStatus() {
		// Reads the saved lock state; the switch is only updated when one has been assigned.
		boolean appLocked = JeevesPreferences.getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_APP_LOCK);
		if (mToggleAppLock != null)
			mToggleAppLock.setChecked(appLocked);
		isOpeningAppLockScreen = true;
	}

	class LanguageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from mVoiceLanguageMap, so handleOption must fill it before this
			// adapter is set on the list.
			return mVoiceLanguageMap.length;
		}

		@Override
		public Object getItem(int position) {
			return mVoiceLanguageMap[position].getLanguageMapName();
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handlers use the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and a new one is inflated only when none is passed
			// in.
			if (convertView == null)
				convertView = getActivity().getLayoutInflater()
						.inflate(R.layout.item_language, parent, false);
			TextView txtOutletName = convertView.findViewById(R.id.language);
			txtOutletName.setText(mVoiceLanguageMap[position].getLanguageMapName());
			ImageView tickIcon = convertView.findViewById(R.id.tick_mark);
			// The saved position is read for each row, so a refresh after a click moves the tick
			// to the newly stored row.
			int selectedPos = JeevesPreferences.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_VOICE_LANGUAGE);
			if (selectedPos == position) {
				tickIcon.setVisibility(View.VISIBLE);
				txtOutletName.setTextColor(Color.BLACK);
			} else {
				tickIcon.setVisibility(View.GONE);
				txtOutletName.setTextColor(AppUtils.getColor(getResources(), R.color.gray_text, null));
			}
			return convertView;
		}
	}

	class VideoQualityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mVideoQualityItems.length;
		}

		@Override
		public Object getItem(int position) {
			return mVideoQualityItems[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_language, parent, false);
			TextView txtOutletName = convertView.findViewById(R.id.language);
			txtOutletName.setText(mVideoQualityItems[position]);
			ImageView tickIcon = convertView.findViewById(R.id.tick_mark);
			// The saved quality position decides which row is shown in black with the tick; every
			// other row is grey with the tick hidden.
			int selectedPos = JeevesPreferences.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_VIDEO_QUALITY_SELECTED_POS);
			if (selectedPos == position) {
				tickIcon.setVisibility(View.VISIBLE);
				txtOutletName.setTextColor(Color.BLACK);
			} else {
				tickIcon.setVisibility(View.GONE);
				txtOutletName.setTextColor(AppUtils.getColor(getResources(), R.color.gray_text, null));
			}
			return convertView;
		}
	}


	@Override
	public boolean isFullScreenView() {
		return true;
	}

	@Override
	public void handleTopBarChanges(TopBar topBar) {
		// Do nothing
	}
}
