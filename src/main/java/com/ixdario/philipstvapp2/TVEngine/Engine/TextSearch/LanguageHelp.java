package com.ixdario.philipstvapp2.TVEngine.Engine.TextSearch;

import android.content.res.Resources;
import android.text.TextUtils;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups between language name string ids and SpeechKit language codes, all over the fixed
 * LANGUAGE_MAPS table.
 */
public class LanguageHelp {

	/**
	 * Defining language map, the first is the short language code, the second is
	 * the language name id, and the last is language code for speechkit
	 */
	public static final LanguageMap[] LANGUAGE_MAPS = { new LanguageMap("nl",
			R.string.pta_language_dutch, "nld-NLD"), new LanguageMap("it",R.string.pta_language_italian, "ita-ITA"),
			new LanguageMap("ru",R.string.pta_language_russian, "rus-RUS"), new LanguageMap("es",R.string.pta_language_spanish, "spa-ESP"),
			new LanguageMap("en",R.string.pta_language_english, "eng-GBR") };
	/**
	 * Shared static list that getLanguageList fills on first use and keeps afterwards.
	 */
	private static final List<Integer> LANGUAGE_LIST=new ArrayList<Integer>();

	/**
	 * Defining language map, the first is the short language code, the second is
	 * the language name id, and the last is language code for speechkit
	 */
	public static class LanguageMap {
		private final int mName;
		private final String mCode;
		private final String mLangCode;
		
		/**
		 * Initial language maps
		 * @param code language code
		 * @param name language name id
		 * @param langCode speechkit language code
		 */
		LanguageMap(String code, int name,
				String langCode) {
			mName = name;
			mCode = langCode;
			mLangCode = code;
		}
		/**
		 * Get language map name
		 * @return name id
		 */
		public int getLanguageMapName() {
			return mName;
		}
		/**
		 * get language map code
		 * @return code
		 */
		public String getLanguageMapCode() {
			// Returns the third constructor argument, the SpeechKit code such as "eng-GBR".
			return mCode;
		}
		/**
		 * get language code
		 * @return code
		 */
		public String getLanguageCode() {
			// Returns the first constructor argument, the short code such as "en".
			return mLangCode;
		}
		/**
		 * get language list
		 * @return list
		 */
		public static List<Integer> getLanguageList() {			
			return LANGUAGE_LIST;
		}
	};

	/**
	 * Get language code according to language name
	 * @param languageName language name
	 * @return code
	 */
	public static String getLanguageCode(String languageName) {
		String languageCode = null;
		// Compares case-insensitively against each name string in the current resources, so the
		// match depends on the app's locale. Returns null when no name matches.
		for (int i = LANGUAGE_MAPS.length; i > 0;) {
			i--;
			String apkName = PTASdk.getPTAContext().getResources().getString(LANGUAGE_MAPS[i].mName);
			if (!TextUtils.isEmpty(apkName)
					&& apkName.equalsIgnoreCase(languageName)) {
				languageCode = LANGUAGE_MAPS[i].mCode;
				break;
			}
		}
		return languageCode;
	}
	
	/**
	 * Get language code according to language name id
	 * @param languageNameId - language name id
	 * @return code
	 */
	public static String getLanguageCode(int languageNameId) {
		String languageCode = null;
		for (int i = LANGUAGE_MAPS.length; i > 0;) {
			i--;
			if(LANGUAGE_MAPS[i].mName==languageNameId)
			{
				languageCode = LANGUAGE_MAPS[i].mCode;
				break;
			}
		}
		return languageCode;
	}
	

	/**
	 * Get language name id according to language name
	 * @param languageName language name
	 * @return name id
	 */
	public static int getLanguageNameId(String languageName) {
		// An unknown name gives the English id, not an error value.
		int languageCode = R.string.pta_language_english;
		for (int i = LANGUAGE_MAPS.length; i > 0;) {
			i--;
			String apkName = PTASdk.getPTAContext().getResources().getString(LANGUAGE_MAPS[i].mName);
			if (!TextUtils.isEmpty(apkName)
					&& apkName.equalsIgnoreCase(languageName)) {
				languageCode = LANGUAGE_MAPS[i].mName;
				break;
			}
		}
		return languageCode;
	}

	/**
	 * Get language list
	 * @return referenced list
	 */
	public static List<Integer> getLanguageList() {
		int langNumber=LANGUAGE_MAPS.length;
		// Built only once. Entries are added from the end of the table, so English comes first and
		// Dutch last.
		if (LANGUAGE_LIST.size()>0)
		{		
			return LANGUAGE_LIST;
		}
		for (int i = langNumber; i > 0;) {
			i--;	
			LANGUAGE_LIST.add(LANGUAGE_MAPS[i].getLanguageMapName());
		}
		return LANGUAGE_LIST;
	}	

	/**
	 * Get language name id by code
	 * @param code TV's language code
	 * @return language id
	 */
	public static int getLanguageName(String code) {
		int i = LANGUAGE_MAPS.length;
		// Stays -1 when no entry has this SpeechKit code, including a null code.
		int name = -1;
		while (i > 0) {
			i--;
			if (LANGUAGE_MAPS[i].mCode.equals(code)) {
				name = LANGUAGE_MAPS[i].mName;
				break;
			}
		}
		return name;
	}

	/**
	 * Get Language map
	 * @return clone of language map
	 */
	public static LanguageMap[] getLanguageMap() {
		// The array is copied so callers cannot replace table entries, but the LanguageMap objects
		// are shared.
		return LANGUAGE_MAPS.clone();
    }
}
