/*
 * Checks the intent MyCardSDK builds to start PSDKActivity, both from an Activity and through a
 * support Fragment. It checks request code 9999, the beta flag, the parameter count and values in
 * call order, the auth code and the test flag.
 */
package tw.com.beltetia.paymentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MyCardSDKTest {

	private void assertPayment(IntentForResult started) {
		// For example, with 1<<16 added the raw code is 75535, whose low 16 bits are still 9999.
		assertEquals(9999, started.requestCode & 0xffff); // a support Fragment adds its index above the low 16 bits
		Intent intent = started.intent;
		assertEquals(PSDKActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(true, intent.getBooleanExtra("isBeta", false));
		// Two setParameter values give a count of 2, stored as Param0 and Param1 in call order.
		assertEquals(2, intent.getIntExtra("Count", 0));
		assertEquals("item-01", intent.getStringExtra("Param0"));
		assertEquals("100", intent.getStringExtra("Param1"));
		assertEquals("AUTH", intent.getStringExtra("AuthCode"));
		// The default true makes this fail when the extra is missing as well as when it is true.
		assertFalse(intent.getBooleanExtra("isTest", true));
	}

	private MyCardSDK sdk(Activity game) {
		MyCardSDK sdk = new MyCardSDK(game);
		sdk.setIsBeta(true);
		sdk.setParameter("item-01", "100");
		return sdk;
	}

	@Test
	public void startsPaymentFromAnActivityOrASupportFragment() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		sdk(game).StartPayActivityForResult(false, "AUTH");
		IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		// From a plain Activity the code is exactly 9999, with nothing added above the low bits.
		assertEquals(9999, started.requestCode);
		assertPayment(started);

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment fragment = new Fragment();
		host.getSupportFragmentManager().beginTransaction().add(fragment, "pay").commit();
		// Attaches the fragment at once, since a fragment that is not yet added cannot start an
		// activity for a result.
		host.getSupportFragmentManager().executePendingTransactions();
		sdk(host).StartPayActivityForResult(fragment, false, "AUTH");
		assertPayment(shadowOf(host).getNextStartedActivityForResult());
	}
}
