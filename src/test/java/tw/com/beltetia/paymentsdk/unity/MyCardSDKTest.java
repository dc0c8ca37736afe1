/*
 * Tests the Unity-facing MyCardSDK, an Activity that Unity launches and whose static methods C#
 * then calls. StartPayment uses the static settings to start PSDKActivity from the launched
 * instance with request code 9999. The result comes back as a UnitySendMessage to the GameObject
 * named in StartPayment. The tests also check ShowDialog's message and OK button, and that
 * CreateWebViewTest runs in both SDK classes.
 */
package tw.com.beltetia.paymentsdk.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.beltetia.paymentsdk.PSDKActivity;

@RunWith(RobolectricTestRunner.class)
public class MyCardSDKTest {

	/** Unity launches the activity; C# then calls the statics. */
	private MyCardSDK unity = Robolectric.buildActivity(MyCardSDK.class).setup().get();

	private IntentForResult startPayment() {
		// The static calls act on the launched instance, which the field initializer creates for
		// each test.
		MyCardSDK.StartPayment("Shop", true, "AUTH");
		return shadowOf(unity).getNextStartedActivityForResult();
	}

	@Test
	public void paymentResultGoesToTheGameObject() {
		// messages is static, so it is cleared to make index 0 this test's first message.
		UnityPlayer.messages.clear();
		MyCardSDK.setIsBeta(true);
		MyCardSDK.setParameter("item-01");
		IntentForResult started = startPayment();
		assertEquals(9999, started.requestCode);
		assertEquals(PSDKActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(true, started.intent.getBooleanExtra("isBeta", false));
		// Unity passes one parameter, so Count is 1 and the value is Param0.
		assertEquals(1, started.intent.getIntExtra("Count", 0));
		assertEquals("item-01", started.intent.getStringExtra("Param0"));
		assertEquals("AUTH", started.intent.getStringExtra("AuthCode"));
		assertEquals(true, started.intent.getBooleanExtra("isTest", false));

		// RESULT_OK sends PayCompleted, with the PaySdkResult extra as the message, to the
		// GameObject named in StartPayment.
		shadowOf(unity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("PaySdkResult", "paid"));
		assertArrayEquals(new String[] { "Shop", "PayCompleted", "paid" }, UnityPlayer.messages.get(0));
		// RESULT_CANCELED without data sends PayCancel with a fixed text instead of any data.
		shadowOf(unity).receiveResult(startPayment().intent, Activity.RESULT_CANCELED, null);
		assertArrayEquals(new String[] { "Shop", "PayCancel", "Pay Cancel" }, UnityPlayer.messages.get(1));
	}

	@Test
	public void showDialogShowsTheMessageWithOk() {
		MyCardSDK.ShowDialog("Ver", "Please update");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please update", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void createWebViewTestMakesAWebViewInBothClasses() {
		// Passes as long as neither call throws; no state is checked.
		MyCardSDK.CreateWebViewTest();
		new tw.com.beltetia.paymentsdk.MyCardSDK(unity).CreateWebViewTest();
	}
}
