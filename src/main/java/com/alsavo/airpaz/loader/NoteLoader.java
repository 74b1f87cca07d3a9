/*
 * Loads a short note for the app's language as a three-slot array holding content, url and date.
 * When the network is up, the note comes from MiniNoteApi, and the date, url and all four language
 * versions are stored in the settings table. Offline, the stored note for the current language is
 * read back. The array is kept in notes and redelivered on restart.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.MiniNoteApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.database.SettingTable;

import java.util.Locale;

import org.json.JSONObject;

public class NoteLoader extends AsyncTaskLoader<String[]> {

	private Context context;
	private Airdata appData;
	private String[] notes;
	
	public NoteLoader(Context context) {
		super(context);
		
		this.context = context;
		this.appData = (Airdata) context.getApplicationContext();
	}
	
	/**
	 * Any language other than "en", "id" or "my" maps to the "Note-zh" key, for example "fr".
	 */
	private String noteKeyForLocale(String locale) {
		String value;
		
		if (locale.equals("en")) {
			value = "Note-en";
		} else if (locale.equals("id")) {
			value = "Note-id";
		} else if (locale.equals("my")) {
			value = "Note-my";
		} else {
			value = "Note-zh";
		}
		return value;
	}

	public void setNotes(String[] result) {
		if (isReset()) {
			return;
		}
		notes = result;
		
		if (isStarted()) {
			super.deliverResult(result);
		}
	}
	
	public String[] fetchNotes() {
		SettingTable settingDB = new SettingTable(context);
		// The slots are 0 for content, 1 for url and 2 for date. They stay empty strings when no
		// note is found.
		String[] noteSet = { "", "", "" };
		
		if (!appData.isNetworkConnected()) {
			String noteTmp = settingDB.getSetting(noteKeyForLocale(appData.getLanguage2()));

			// Offline, the url and date are read only when a stored note exists for the language.
			if (noteTmp != null && !noteTmp.equals("")) {
				noteSet[0] = noteTmp;
				noteSet[2] = settingDB.getSetting("Notedate");
				noteSet[1] = settingDB.getSetting("Noteurl");
			}
		} else {
			JSONObject remote = new MiniNoteApi().getMiniNote();
			if (remote != null) {
				// The content key is built from the upper-cased language code, for example "id"
				// becomes "ContentID". Locale.ENGLISH keeps that result independent of the device
				// locale, which matters for "i" under Turkish rules.
				noteSet[0] = remote.optString("Content" + appData.getLanguage2()
						.toUpperCase(Locale.ENGLISH));
				noteSet[2] = remote.optString("DateTime");
				noteSet[1] = remote.optString("Url");

				settingDB.saveSettingWithFlag("Notedate", noteSet[2], false);
				settingDB.saveSettingWithFlag("Noteurl", noteSet[1], false);
				// All four languages are stored so that the offline path can serve whichever
				// language is chosen later.
				settingDB.saveSettingWithFlag("Note-en", remote.optString("ContentEN"), false);
				settingDB.saveSettingWithFlag("Note-id", remote.optString("ContentID"), false);
				settingDB.saveSettingWithFlag("Note-my", remote.optString("ContentMY"), false);
				settingDB.saveSettingWithFlag("Note-zh", remote.optString("ContentZH"), false);
			}
		}
		return noteSet;
	}
	
	@Override
	public void deliverResult(String[] data) {
		setNotes(data);
	};

	@Override
	public String[] loadInBackground() {
		return fetchNotes();
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		
		if (notes != null) {
			setNotes(notes);
		}
		
		if (notes == null) {
			forceLoad();
		}
	}
}
