/*
 * Plays Android's part between activities under Robolectric, where a started activity is only
 * recorded. launch and start build the recorded activity from its intent. handBack delivers a
 * callee's result to its caller, and answer does both. runUntil moves the main looper's clock
 * forward in steps of 100 ms until a condition holds. It also sleeps in real time between steps,
 * so that work on other threads, such as the server's replies, can finish.
 */
package tw.com.beltetia.paymentsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part in a run: what Android does between the game, PSDKActivity and the payment app. */
public class PaymentHost {

	/** The stand-in payment app, as the build packages it. */
	public static final File APK = new File("target/PaymentApp.apk");

	/** Lets the main looper run, its clock going on, until done holds. */
	public static void runUntil(BooleanSupplier done) throws InterruptedException {
		// Fails after 500 rounds, which is 50 seconds of looper time and about 10 seconds of real
		// sleep.
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == 500)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Launches the activity that the game started for PSDKActivity as type, and runs it until it starts an activity, shows a message or finishes. */
	public static <T extends PSDKActivity> ActivityController<T> launch(Activity game, Class<T> type) throws InterruptedException {
		// Takes the earliest start that has not been read, so each launch uses up one start by the
		// game.
		Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
		ActivityController<T> controller = Robolectric.buildActivity(type, started).setup();
		T psdk = controller.get();
		// A ProgressDialog as the latest dialog means work is still going on; any other dialog
		// counts as a message shown. When no dialog has been shown yet, the value is null and the
		// wait ends at once.
		runUntil(() -> psdk.isFinishing() || shadowOf(psdk).peekNextStartedActivityForResult() != null
				|| !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return controller;
	}

	/** Launches the activity that caller started for a result. */
	public static Activity start(Activity caller) throws Exception {
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		// The class comes from the intent's component, so the callee must be an Activity on the
		// test class path.
		Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Launches the activity that caller started for a result, and hands that activity's answer back to caller. */
	public static Activity answer(Activity caller) throws Exception {
		Activity callee = start(caller);
		handBack(caller, callee);
		return callee;
	}

	/** Hands the result that callee set back to caller, which started it for a result. */
	public static void handBack(Activity caller, Activity callee) {
		// receiveResult calls the caller's onActivityResult with the request code recorded for
		// callee's intent; if callee set no result, the code is RESULT_CANCELED and the data is
		// null.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}
}
