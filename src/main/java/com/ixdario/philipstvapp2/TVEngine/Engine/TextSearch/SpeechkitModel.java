/*
 * Runs speech recognition for voice search and passes the results to an OnNuanceSearchResult
 * callback. initNuanceSpeech() runs from the constructor; it picks a SpeechKit language code and
 * its server, and connects. startNuanceRecognition() then creates and starts a recognizer that
 * reports back through the Recognizer.Listener methods. One Handler carries both the audio-level
 * polling loop and a 6-second stop timer. mCurrentRecognizer is shared state: it is non-null only
 * while a recognition is in progress, and each callback ignores events once it has been cleared.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TextSearch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nuance.nmdp.speechkit.Prompt;
import com.nuance.nmdp.speechkit.Recognition;
import com.nuance.nmdp.speechkit.Recognizer;
import com.nuance.nmdp.speechkit.SpeechError;
import com.nuance.nmdp.speechkit.SpeechKit;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.BufferedReader;
import java.io.FileReader;

public class SpeechkitModel implements Recognizer.Listener, Handler.Callback {

	private static final String LOG = SpeechkitModel.class.getSimpleName();
	private static final String SK_APP_ID = "YOUR_SPEECHKIT_APP_ID";
	/**
	 * Stays null if the language code matches none of the known codes.
	 */
	private String mSpeechKitServer = null;
	/**
	 * Server used at the last connect; initNuanceSpeech() only reinitializes SpeechKit when the
	 * server differs from this.
	 */
	private String mPreSpeechKitServer = null;
	private static final int SK_PORT = 443;
	private static final boolean SK_SSL = true;
	// In case the SAPI does not response until 6s, we will cancel current
	// recognizer
	private static final int MAX_RECOGNITION_TIME = 6000;
	private static final int SP_CANCEL_CURRENT_RECOGNIZER = 1;
	private static final int SP_AUDIO_LEVEL_POLLING = 2;
	private static final int SP_AUDIO_LEVEL_POLLING_TIME = 200;
	// placeholder: replace with the SpeechKit application key
	private static final byte[] SK_APP_KEY = new byte[64];

	// The SpeechKit language codes
	public final static String LANG_CODE_ENGLISH = "eng-GBR";
	public final static String LANG_CODE_FRENCH = "fra-FRA";
	public final static String LANG_CODE_GERMAN = "deu-DEU";
	public final static String LANG_CODE_ITALIAN = "ita-ITA";
	public final static String LANG_CODE_RUSSIAN = "rus-RUS";
	public final static String LANG_CODE_SPANISH = "spa-ESP";
	public final static String LANG_CODE_DUTCH = "nld-NLD";
	private String mSpLanguageCode;
	private SpeechKit mSpeechKit = null;
	//set english as default language
	private static final int DEFAULT_LANGUAGE=R.string.pta_language_english;
	private Recognizer mCurrentRecognizer = null;
	/**
	 * Built with the Handler(Callback) constructor, so it binds to the Looper of the thread that
	 * constructs this object; messages and recognizer callbacks run there.
	 */
	private final Handler mHandler = new Handler(this);

	private final static int MAX_VOICE_SEARCH_RESULT_COUNT = 6;
	
	private final Context mContext;

	public void setOnNuanceSearchResult(OnNuanceSearchResult call)
	{
		mSearchCallBack=call;
	}
	public SpeechkitModel(Context context) {
		mContext = context;
		initNuanceSpeech();
	}

	public final void initNuanceSpeech() {

		// for local supported language in TV side
		// setup Speechkit language according to TV's language
		mSpLanguageCode = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_TV_GUIDE_LANGUAGE_CODE);
		// Set a default language code
		if (mSpLanguageCode.equals("")) {
			// With no stored code, the selected TV's menu language is matched against each
			// localized language name; for example, a menu language equal to the Italian name
			// string gives "ita-ITA". No match keeps English.
			AppDevice selectedDevice = null;
			if (AppEngine.getInstance() != null) {
				selectedDevice = AppEngine.getInstance().getSelectedDevice();
			}
			String code = "";
			if (selectedDevice != null) {
				DbDevice device = selectedDevice.getDbDevice();
				if (device != null)
					code = device.getMenuLanguage();
			}
			TLog.i(LOG, "menu language of selected tv:" + code);
			int languageID=DEFAULT_LANGUAGE;
			for (LanguageHelp.LanguageMap map : LanguageHelp.getLanguageMap()) {
				String tvLang = mContext.getResources().getString(map.getLanguageMapName());
				if (tvLang.equals(code)) {
					languageID=map.getLanguageMapName();
					break;					
				}
			}
			mSpLanguageCode = LanguageHelp.getLanguageCode(languageID);
		}

		// 1. setup server according to the language
		if (mSpLanguageCode.equals(LANG_CODE_ENGLISH))
			mSpeechKitServer = "ei.nvc.engb.nuancemobility.net";
		else if (mSpLanguageCode.equals(LANG_CODE_FRENCH))
			mSpeechKitServer = "ei.nvc.frfr.nuancemobility.net";
		else if (mSpLanguageCode.equals(LANG_CODE_GERMAN))
			mSpeechKitServer = "ei.nvc.dede.nuancemobility.net";
		else if (mSpLanguageCode.equals(LANG_CODE_ITALIAN))
			mSpeechKitServer = "ei.nvc.itit.nuancemobility.net";
		else if (mSpLanguageCode.equals(LANG_CODE_SPANISH))
			mSpeechKitServer = "ei.nvc.eses.nuancemobility.net";
		else if (mSpLanguageCode.equals(LANG_CODE_DUTCH))
			mSpeechKitServer = "ei.nvc.nlnl.nuancemobility.net";
		else if (mSpLanguageCode.equals(LANG_CODE_RUSSIAN))
			mSpeechKitServer = "ei.nvc.ruru.nuancemobility.net";

		// 2. (re)connect speechkit server
		if (mSpeechKit == null
				|| (!TextUtils.isEmpty(mSpeechKitServer)
				&& !mSpeechKitServer.equals(mPreSpeechKitServer))) {

			mPreSpeechKitServer = mSpeechKitServer;
			mSpeechKit = SpeechKit.initialize(mContext, SK_APP_ID,
					mSpeechKitServer, SK_PORT, SK_SSL, SK_APP_KEY);
			// The same beep is used for three of the recognizer prompts; the fourth is null.
			Prompt startPrompt = mSpeechKit
					.defineAudioPrompt(R.raw.voicesearchbeep);
			mSpeechKit.setDefaultRecognizerPrompts(startPrompt, startPrompt,
					startPrompt, null);
			mSpeechKit.connect();
		}

	}

	public void startNuanceRecognition() {
		// English, French and German use the "DTV" recognizer type; every other language uses
		// "websearch".
		if (mSpLanguageCode.equals(LANG_CODE_ENGLISH)
				|| mSpLanguageCode.equals(LANG_CODE_FRENCH)
				|| mSpLanguageCode.equals(LANG_CODE_GERMAN)) {
			mCurrentRecognizer = mSpeechKit.createRecognizer("DTV",
					2, mSpLanguageCode, this,
					mHandler);
		} else {
			mCurrentRecognizer = mSpeechKit.createRecognizer("websearch",
					2, mSpLanguageCode, this,
					mHandler);
		}
		// Requires mSpeechKit, which the constructor sets through initNuanceSpeech().
		mCurrentRecognizer.start();

		MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.SEARCH_VOICE);
	}
	
	 
	public static interface OnNuanceSearchResult{
		void onSearchStateChange(VOICESEARCH_STATE status);
		void updateAudioLevel(int audioLevel);
		void onProcessingStarted();
		void onVoiceSearchResult(String result);
		void handleVoiceSearchError();
		void onSearchListeningStarted();
	}
	public enum VOICESEARCH_STATE {
		ENABLED, ERROR, INITIALIZED , VOICESEARCHSTARTED , VOICESEARCHSETUP
	}
	private OnNuanceSearchResult mSearchCallBack = null;
	
	@Override
	public void onRecordingBegin(Recognizer recognizer) {
		// A null recognizer means the session already ended, so late callbacks are ignored.
		if(mCurrentRecognizer==null)
		{
			return;
		}
		if(mSearchCallBack!=null)
		{
			mSearchCallBack.onSearchStateChange(VOICESEARCH_STATE.VOICESEARCHSTARTED);
			// Starts the polling loop, but only when a callback is registered; handleMessage keeps
			// it going.
			mHandler.sendEmptyMessage(SP_AUDIO_LEVEL_POLLING);
			mSearchCallBack.onSearchListeningStarted();
		}
		// Arms the 6-second stop timer once; if it is already pending, its deadline is not reset.
		if (!mHandler.hasMessages(SP_CANCEL_CURRENT_RECOGNIZER)){
			mHandler.sendEmptyMessageDelayed(SP_CANCEL_CURRENT_RECOGNIZER,
                    MAX_RECOGNITION_TIME);
		}
		
	}

	
	private static String getCpuName(){
		String str = "";
		try {
			// Reads the first line of /proc/cpuinfo and returns the text after the first colon and
			// the whitespace that follows it. Any failure returns null, including a missing file
			// or a line with no colon.
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			String[] array = text.split(":\\s+", 2);
			str = array[1];
		} catch (Exception e) {
			e.printStackTrace();
			str = null;
		}
		return str;
	}

	@Override
	public void onRecordingDone(Recognizer recognizer) {		

		// Change status to processing
		mHandler.removeMessages(SP_CANCEL_CURRENT_RECOGNIZER);
		
		if(mCurrentRecognizer==null)
		{
			return;
		}
		
		if(mSearchCallBack!=null)
		{		
			mSearchCallBack.onProcessingStarted();
		}
	}

	@Override
	public void onError(Recognizer recognizer, SpeechError error) {
		if(mCurrentRecognizer==null)
		{
			return;
		}
		// Cleared first so the polling loop stops and any later callbacks are ignored.
		mCurrentRecognizer = null;
		if(mSearchCallBack!=null)
		{
			mSearchCallBack.onSearchStateChange(VOICESEARCH_STATE.ERROR);
			mSearchCallBack.handleVoiceSearchError();
		}
	}

	@Override
	public void onResults(Recognizer recognizer, Recognition results) {
		if(mCurrentRecognizer==null)
		{
			return;
		}
		mCurrentRecognizer = null;

		if (results != null) {
			String resultsContain = null;
					int count = results.getResultCount();
					// get first 6 results
					if (count > MAX_VOICE_SEARCH_RESULT_COUNT) {
						count = MAX_VOICE_SEARCH_RESULT_COUNT;
					}
					StringBuffer result = new StringBuffer();
					for (int i = 0; i < count; i++) {
						result.append(results.getResult(i).getText());
						if (i != count - 1) {
							result.append(",");
						}
					}
					resultsContain = result.toString();
					TLog.i(LOG, "The result is:" + resultsContain);	
					
					if(mSearchCallBack!=null)
					{
						mSearchCallBack.onSearchStateChange(VOICESEARCH_STATE.INITIALIZED);
						mSearchCallBack.onVoiceSearchResult(resultsContain);
					}			
		}
	}

	// polling to get current audio level
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SP_CANCEL_CURRENT_RECOGNIZER:
			// Stopping recording ends the session through onRecordingDone, followed by onResults
			// or onError.
			if(mCurrentRecognizer!=null)
				mCurrentRecognizer.stopRecording();		
			break;

		case SP_AUDIO_LEVEL_POLLING: {
			
			if(mCurrentRecognizer==null)
			{
				break;
			}
			// Re-posts itself every 200 ms until mCurrentRecognizer becomes null.
			int audioLevel = (int) mCurrentRecognizer.getAudioLevel();
			if(mSearchCallBack!=null)
			{
				mSearchCallBack.updateAudioLevel(audioLevel);
			}
			TLog.d(LOG, "current audio level:"+audioLevel);
			mHandler.sendEmptyMessageDelayed(SP_AUDIO_LEVEL_POLLING,
					SP_AUDIO_LEVEL_POLLING_TIME);
			break;
		}
		}
		// Returning false lets the Handler's own handleMessage also run.
		return false;
	}

	public void cancelRecognizer() {
		// Posted rather than called directly, so stopRecording runs on the handler's thread.
		mHandler.sendEmptyMessage(SP_CANCEL_CURRENT_RECOGNIZER);
	}

	/**
	 * True while a recognition is in progress, from startNuanceRecognition() until onResults or
	 * onError.
	 */
	public boolean getVoiceSelection() {
		boolean selected = false;
		if (mCurrentRecognizer != null) {
			selected = true;
		}
		return selected;
	}


}
