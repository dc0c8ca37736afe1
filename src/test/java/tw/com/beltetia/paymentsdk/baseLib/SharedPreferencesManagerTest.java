/*
 * Checks that SharedPreferencesManager writes into the preferences file named by Config and that a
 * new instance reads the same value. It also checks that an absent key reads as the string "null",
 * not as null, and that RemoveAll clears stored keys.
 */
package tw.com.beltetia.paymentsdk.baseLib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesManagerTest {

	@Test
	public void keepsAnswersNullForAbsentAndRemovesAll() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferencesManager prefs = new SharedPreferencesManager(act);
		prefs.putData("AuthCode", "A1");
		assertEquals("A1", act.getSharedPreferences(Config.SharedPreferences_NAME, Context.MODE_PRIVATE).getString("AuthCode", null));
		assertEquals("A1", new SharedPreferencesManager(act).getData("AuthCode"));
		assertEquals("null", prefs.getData("Missing"));
		prefs.RemoveAll();
		assertEquals("null", prefs.getData("AuthCode"));
	}
}
