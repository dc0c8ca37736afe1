package tw.com.beltetia.paymentsdk.baseLib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferencesManager {

	SharedPreferences pref = null;

	public SharedPreferencesManager(Activity act) {

		// All data goes to one private preferences file named by Config.SharedPreferences_NAME.
		pref = act.getSharedPreferences(Config.SharedPreferences_NAME, Context.MODE_PRIVATE);
	}

	public void putData(String Key, String Value) {
		// commit writes to disk synchronously and blocks the calling thread until the write
		// finishes.
		pref.edit().putString(Key, Value).commit();
	}

	public String getData(String Key) {
		Log.e("SharedPreferencesManager", "getData[" + Key + "]= " + pref.getString(Key, "null"));
		// A missing key returns the literal text "null" rather than a null reference, so callers
		// must compare against that text.
		return pref.getString(Key, "null");
	}

	public void RemoveAll() {
		// Removes every key in this preferences file, not just those written through putData.
		pref.edit().clear().commit();
	}
}
