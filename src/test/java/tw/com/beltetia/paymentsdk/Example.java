/*
 * Runs a whole payment twice under Robolectric: first from a plain Activity through MyCardSDK's
 * instance methods, then from the Unity activity through its static methods. For each one, pay
 * launches PSDKActivity, lets it start the payment app's MainActivity and feeds that app's answer
 * back. It then forwards PSDKActivity's result to the game and prints each stage. One
 * PaymentServer serves both runs; pay clears its request log after each payment, and finally stops
 * the server.
 */
package tw.com.beltetia.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import example.payment.PaymentServer;

/**
 * A whole payment, from the game's call to the result it receives, then the same from a Unity game:
 * `mvn -q test -Dtest=Example`. The run does the host's part (PaymentHost); the payment app answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/** The game: any Activity of an app that uses the SDK. */
	public static class Game extends Activity {
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			System.out.println("game's onActivityResult: requestCode " + requestCode + ", resultCode " + resultCode
					+ ", PaySdkResult " + (data == null ? null : data.getStringExtra("PaySdkResult")));
		}
	}

	/** PSDKActivity, started by the game, runs the payment app and hands its answer back to the game. */
	private static void pay(Activity game, PaymentServer server) throws Exception {
		// launch returns once PSDKActivity starts an activity, shows a non-progress dialog or
		// finishes, so every download or version request is recorded by then.
		PSDKActivity psdk = PaymentHost.launch(game, PSDKActivity.class).get();
		System.out.println("servers asked: " + server.requests);
		// answer starts the activity PSDKActivity started for a result and returns its answer to
		// PSDKActivity.
		Activity paymentApp = PaymentHost.answer(psdk);
		System.out.println("payment app " + paymentApp.getClass().getName() + " received " + paymentApp.getIntent().getExtras());
		// The plain game gets this result in onActivityResult, which prints it; the Unity activity
		// turns it into a UnitySendMessage instead.
		PaymentHost.handBack(game, psdk);
		server.requests.clear();
	}

	@Test
	public void payment() throws Exception {
		PaymentServer server = new PaymentServer(PaymentHost.APK);
		try {
			System.out.println("Android SDK " + Build.VERSION.SDK_INT + ", game: MyCardSDK from an Activity");
			Game game = Robolectric.buildActivity(Game.class).setup().get();
			MyCardSDK sdk = new MyCardSDK(game);
			sdk.setIsBeta(false);
			sdk.setParameter("item-01", "100");
			// The first argument is isTest; PSDKActivityTest shows that isTest and isBeta together
			// choose which server and download path are used.
			sdk.StartPayActivityForResult(true, "AUTH-CODE");
			pay(game, server);

			System.out.println("Unity game: the activity Unity launches, then C#'s static calls");
			Activity unity = Robolectric.buildActivity(tw.com.beltetia.paymentsdk.unity.MyCardSDK.class).setup().get();
			tw.com.beltetia.paymentsdk.unity.MyCardSDK.setIsBeta(false);
			tw.com.beltetia.paymentsdk.unity.MyCardSDK.setParameter("item-02");
			tw.com.beltetia.paymentsdk.unity.MyCardSDK.StartPayment("Shop", true, "AUTH-CODE");
			pay(unity, server);
			// Index 0 is the message the Unity activity sent for this payment.
			String[] message = UnityPlayer.messages.get(0);
			System.out.println("UnityPlayer.UnitySendMessage(" + String.join(", ", message) + ")");
		} finally {
			server.stop();
		}
	}
}
