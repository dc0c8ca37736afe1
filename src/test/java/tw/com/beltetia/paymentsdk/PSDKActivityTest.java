/*
 * Drives PSDKActivity under Robolectric against PaymentServer and the payment app's MainActivity.
 * The tests cover the first download and the choice of server, the version check of a saved apk, a
 * failed download, an apk without the payment app and an unreachable version API. They also cover
 * passing the payment app's answer on, the web-page branch and its old-Android path through
 * PSDKApplication, and LoadApk on the JVM. The saved apk file decides the first request: with no
 * file PSDKActivity downloads, with one it queries the version. Each test resets the statics that
 * other tests change.
 */
package tw.com.beltetia.paymentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import example.payment.PaymentServer;
import soft_world.mycard.paymentapp.ui.MainActivity;
import soft_world.mycard.paymentapp.ui.billing.BillingWebViewActivity;
import tw.com.beltetia.paymentsdk.baseLib.Constants;
import tw.com.beltetia.paymentsdk.https.WebViewActivity;
import tw.com.beltetia.sdk.libs.PSDKApplication;

@RunWith(RobolectricTestRunner.class)
public class PSDKActivityTest {

	private PaymentServer server;
	/**
	 * The file PSDKActivity saves the downloaded apk as; tests that need a saved apk copy one
	 * here, and the download test deletes it afterwards.
	 */
	private final File saved = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Constants.download.FileName);

	@Before
	public void startServer() throws Exception {
		server = new PaymentServer(PaymentHost.APK);
		// MainActivity answers with these static values, so each test starts from unpaid, with no
		// data and isVer19ing off.
		MainActivity.resultCode = Activity.RESULT_CANCELED;
		MainActivity.resultData = null;
		PSDKActivity.isVer19ing = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The game's call through PSDKActivity's start, up to the payment app's start or PSDKActivity's end. */
	private ActivityController<PSDKActivity> pay(boolean isTest, boolean isBeta) throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		MyCardSDK sdk = new MyCardSDK(game);
		sdk.setIsBeta(isBeta);
		sdk.setParameter("item-01", "100");
		// This only records the start; launch then builds PSDKActivity from the recorded intent
		// and runs it.
		sdk.StartPayActivityForResult(isTest, "AUTH");
		return PaymentHost.launch(game, PSDKActivity.class);
	}

	private Intent paymentAppStart(PSDKActivity psdk) {
		// getNextStartedActivityForResult removes the start it returns, so each call checks the
		// next one.
		Intent started = shadowOf(psdk).getNextStartedActivityForResult().intent;
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void firstPaymentDownloadsFromThePickedServerThenStartsThePaymentApp() throws Exception {
		// With both flags true and no saved apk, the only request is a download from the
		// ApkDemoTest path.
		PSDKActivity psdk = pay(true, true).get();
		assertTrue(psdk.getApplication() instanceof PSDKApplication);
		assertEquals("[test1api.payment.example/ApkDemoTest/PaymentApp.apk]", server.requests.toString());
		Bundle extras = paymentAppStart(psdk).getExtras();
		assertEquals("AUTH", extras.getString("AuthCode"));
		assertTrue(extras.getBoolean("isTest") && extras.getBoolean("isBeta"));
		assertEquals("2.0.1(3)", extras.getString("Ver"));
		assertEquals(2, extras.getInt("Count"));
		assertEquals("item-01", extras.getString("Param0"));
		assertEquals("100", extras.getString("Param1"));
		// Deleting proves the download was saved here, and makes the next payment download again
		// instead of checking the version.
		assertTrue(saved.delete());

		server.requests.clear();
		paymentAppStart(pay(false, false).get());
		// With both flags false, the download goes to the Apk path on the production host.
		assertEquals("[api.payment.example/Apk/PaymentApp.apk]", server.requests.toString());
	}

	@Test
	public void savedApkIsCheckedAgainstTheVersionApi() throws Exception {
		Files.copy(PaymentHost.APK.toPath(), saved.toPath());
		// One above the saved apk's versionCode, so after the query PSDKActivity downloads again
		// before starting the payment app.
		server.version++;
		paymentAppStart(pay(true, false).get());
		assertEquals("[testapi.payment.example/MyBillingPaySDKAuthApi/Ver, api.payment.example/ApkBeta/PaymentApp.apk]",
				server.requests.toString());

		server.requests.clear();
		// Back to the saved apk's own versionCode: only the query is sent, and the payment app
		// still starts; with isTest false it goes to the production host.
		server.version--;
		paymentAppStart(pay(false, true).get());
		assertEquals("[api.payment.example/MyBillingPaySDKAuthApi/Ver]", server.requests.toString());
	}

	@Test
	public void failedDownloadShowsItsStatusAndOkFinishes() throws Exception {
		// Makes every download path answer 404.
		server.apk = new File("missing.apk");
		PSDKActivity psdk = pay(true, false).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message begins with the HTTP status in parentheses.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("(404)"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A dialog button's click reaches its listener through a message on the main looper, so
		// the looper must run before the finish is checked.
		shadowOf(psdk.getMainLooper()).idle();
		assertTrue(psdk.isFinishing());
	}

	/** PSDKActivity whose loader lacks the payment app, as with an apk without it. */
	public static class WithoutPaymentApp extends PSDKActivity {
		@Override
		public ClassLoader getClassLoader() {
			// Refuses only MainActivity and passes every other name to the real loader, so
			// PSDKActivity finds the apk without that class.
			return new ClassLoader(super.getClassLoader()) {
				@Override
				protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
					if (name.equals(MainActivity.class.getName()))
						throw new ClassNotFoundException(name);
					return super.loadClass(name, resolve);
				}
			};
		}
	}

	@Test
	public void apkWithoutThePaymentAppIsFetchedOnceMoreThenFails() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		new MyCardSDK(game).StartPayActivityForResult(true, "AUTH");
		PSDKActivity psdk = PaymentHost.launch(game, WithoutPaymentApp.class).get();
		// Two requests: the first download, and one more after MainActivity fails to load, with no
		// further retry.
		assertEquals(2, server.requests.size());
		// The failure dialog shows the class name that could not be loaded, and the payment app is
		// never started.
		assertEquals(MainActivity.class.getName(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(psdk).peekNextStartedActivityForResult());
	}

	@Test
	public void unansweredVersionApiFinishesWithAToast() throws Exception {
		Files.copy(PaymentHost.APK.toPath(), saved.toPath());
		// With a saved apk the first request is the version query; with the server stopped it
		// cannot connect, so PSDKActivity finishes and shows a toast.
		server.stop();
		PSDKActivity psdk = pay(true, false).get();
		assertTrue(psdk.isFinishing());
		assertEquals("CheckVersion_API Error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paymentAppsAnswerReachesTheGame() throws Exception {
		MainActivity.resultCode = Activity.RESULT_OK;
		// The stars around the data are removed before the game sees it: ***{"ok":1}*** arrives as
		// {"ok":1}.
		MainActivity.resultData = new Intent().putExtra("PaySdkResult", "***{\"ok\":1}***");
		PSDKActivity psdk = pay(true, false).get();
		PaymentHost.answer(psdk);
		assertTrue(psdk.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(psdk).getResultCode());
		assertEquals("{\"ok\":1}", shadowOf(psdk).getResultIntent().getStringExtra("PaySdkResult"));

		// An unpaid answer (RESULT_CANCELED) is passed on unchanged, and PSDKActivity still
		// finishes.
		MainActivity.resultCode = Activity.RESULT_CANCELED;
		psdk = pay(true, false).get();
		PaymentHost.answer(psdk);
		assertTrue(psdk.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(psdk).getResultCode());
	}

	/** The payment app answers with the web page; returns PSDKActivity with the page's activity started. */
	private ActivityController<PSDKActivity> toWebPage() throws Exception {
		// RESULT_FIRST_USER with a URL sends PSDKActivity to the web page; webPageAnswers shows
		// that Success and Fail are the dialog texts for a paid and an unpaid page, and Confirm is
		// its button label.
		MainActivity.resultCode = Activity.RESULT_FIRST_USER;
		MainActivity.resultData = new Intent().putExtra("URL", "https://api.payment.example/pay")
				.putExtra("Success", "paid").putExtra("Fail", "not paid").putExtra("Confirm", "Close");
		ActivityController<PSDKActivity> controller = pay(true, false);
		// Returns with WebViewActivity recorded as started but not yet built.
		PaymentHost.answer(controller.get());
		return controller;
	}

	/** Opens the web page that PSDKActivity started, and has the page answer through its bridge. */
	private WebViewActivity pageAnswers(PSDKActivity psdk, int resultCode, String data) throws Exception {
		WebViewActivity page = (WebViewActivity) PaymentHost.start(psdk);
		WebView web = (WebView) shadowOf(page).getContentView();
		// The page gets its URL from the payment app's answer, through the static
		// PSDKActivity.url.
		assertEquals("https://api.payment.example/pay", shadowOf(web).getLastLoadedUrl());
		((WebViewActivity) shadowOf(web).getJavascriptInterface(Constants.SDKNAME)).PaySdkResult(resultCode, data);
		// Waits until the page has finished, however the call reached the UI thread.
		PaymentHost.runUntil(page::isFinishing);
		return page;
	}

	@Test
	public void webPageAnswers() throws Exception {
		PSDKActivity psdk = toWebPage().get();
		// The page's answer, ***paid***, reaches the game as paid, and the dialog shows paid.
		PaymentHost.handBack(psdk, pageAnswers(psdk, Activity.RESULT_OK, "***paid***"));
		assertEquals("paid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("paid", shadowOf(psdk).getResultIntent().getStringExtra("PaySdkResult"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// Pressing the button labelled with the Confirm text, then letting the looper run,
		// finishes PSDKActivity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(psdk.getMainLooper()).idle();
		assertTrue(psdk.isFinishing());

		psdk = toWebPage().get();
		// RESULT_CANCELED with no data shows the Fail text.
		PaymentHost.handBack(psdk, pageAnswers(psdk, Activity.RESULT_CANCELED, null));
		assertEquals("not paid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		psdk = toWebPage().get();
		PaymentHost.handBack(psdk, pageAnswers(psdk, Activity.RESULT_FIRST_USER, "istyle"));
		// RESULT_FIRST_USER starts nothing at once; only after 1200 ms of looper time does
		// BillingWebViewActivity start, with the page's data as Call_iStyle.
		assertNull(shadowOf(psdk).peekNextStartedActivityForResult());
		shadowOf(psdk.getMainLooper()).idleFor(Duration.ofMillis(1200));
		Intent billing = shadowOf(psdk).getNextStartedActivityForResult().intent;
		assertEquals(BillingWebViewActivity.class.getName(), billing.getComponent().getClassName());
		assertEquals("istyle", billing.getStringExtra("Call_iStyle"));
	}

	@Test
	public void oldAndroidTakesThePagesResultThroughTheApplication() throws Exception {
		ActivityController<PSDKActivity> controller = toWebPage();
		PSDKActivity.isVer19ing = true; // as Build.VERSION.SDK_INT <= 19 sets it
		// With isVer19ing set, WebViewActivity also stores the code and data in PSDKApplication.
		WebViewActivity page = pageAnswers(controller.get(), Activity.RESULT_OK, "paid");
		PaymentHost.handBack(controller.get(), page);
		// On this path the result handed back leaves PSDKActivity without a result intent.
		assertNull(shadowOf(controller.get()).getResultIntent());

		// The restart makes PSDKActivity take the stored answer: it shows and returns paid, and
		// dataSchema is null afterwards.
		controller.pause().stop().restart();
		assertEquals("paid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("paid", shadowOf(controller.get()).getResultIntent().getStringExtra("PaySdkResult"));
		assertNull(((PSDKApplication) page.getApplication()).dataSchema);
	}

	@Test
	public void loadApkOnTheJvmLogsAndTheAppClassesComeFromTheClassPath() throws Exception {
		PSDKApplication app = (PSDKApplication) RuntimeEnvironment.getApplication();
		// On the JVM LoadApk logs a NoSuchFieldException under the MyCardSDK tag, and the class
		// loader still finds MainActivity on the class path.
		app.LoadApk();
		assertTrue(ShadowLog.getLogsForTag("MyCardSDK").stream().anyMatch(log -> log.msg.contains("NoSuchFieldException")));
		assertEquals(MainActivity.class, app.getClassLoader().loadClass(MainActivity.class.getName()));
		app.RemoveApk();
	}
}
