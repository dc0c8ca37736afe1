/*
 * Runs the payment flow. After a 1.2 second delay it either asks the server for the latest version
 * of an already saved APK or downloads it, then resolves a MainActivity class by name through the
 * application's class loader and starts it with the caller's extras. Results arrive under request
 * code 9999 from activities loaded this way and under 8888 from WebViewActivity, and a
 * RESULT_FIRST_USER from one side starts the other. On SDK 19 and below, isVer19ing makes
 * onActivityResult ignore results, and onStart replays the outcome that PSDKApplication holds in
 * wvResult and dataSchema.
 */
package tw.com.beltetia.paymentsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import tw.com.beltetia.paymentsdk.baseLib.ApkDownLoadAsync;
import tw.com.beltetia.paymentsdk.baseLib.CheckVersionAsync;
import tw.com.beltetia.paymentsdk.baseLib.Constants;
import tw.com.beltetia.paymentsdk.baseLib.SdkManager;
import tw.com.beltetia.paymentsdk.https.WebViewActivity;
import tw.com.beltetia.sdk.libs.PSDKApplication;

public class PSDKActivity extends Activity implements SdkManager.SDKListener {
	private final String TAG = "PSDKActivity";

	private ApkDownLoadAsync DownLoadtask;
	private CheckVersionAsync Asynctask = null;
	/**
	 * Set after the first failed class lookup, so a second failure shows the error dialog instead
	 * of downloading again.
	 */
	private boolean isRetried;
	
	// 讀取PayResult要用的
	public static String strSuccess, strFail, strConfirm;
	/**
	 * Static, so it survives across instances; while true every incoming result is dropped until
	 * onStart finds a non-empty dataSchema.
	 */
	public static boolean isVer19ing;
	/**
	 * Set from the loaded activity's "URL" extra just before WebViewActivity starts; the Intent to
	 * WebViewActivity carries no extras of its own.
	 */
	public static String url;
	private ProgressDialog Pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("MyCardSDK", "PSDKActivity_onCreate()");
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setBackgroundColor(Color.WHITE);
		setContentView(l);
		initProgressDialog();

		// The spinner stays up through the delayed version check and is only cancelled in onStop.
		Pd.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {

				runCheckVersion();
			}
		}, 1200);

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("MyCardSDK", "PSDKActivity.onStart()");
		// Copies wvResult and dataSchema and resets both so the same outcome is not replayed
		// twice, and clears isVer19ing first because onActivityResult returns at once while that
		// flag is set.
		if (isVer19ing) {
			int resultCode = ((PSDKApplication) getApplication()).wvResult;
			String dataSchema = ((PSDKApplication) getApplication()).dataSchema;
			// A null or empty dataSchema means no outcome has arrived yet, so the activity keeps
			// waiting.
			if (!(dataSchema == null || dataSchema.isEmpty())) {
				isVer19ing = false;
				((PSDKApplication) getApplication()).wvResult = 0;
				((PSDKApplication) getApplication()).dataSchema = null;
				Intent data = new Intent().putExtra("PaySdkResult", dataSchema);
				onActivityResult(8888, resultCode, data);
			} else {
				return;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("MyCardSDK", "PSDKActivity.onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("MyCardSDK", "PSDKActivity.onPause()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("MyCardSDK", "PSDKActivity.onStop()");
		Pd.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("MyCardSDK", "PSDKActivity.onDestroy");
	}

	/**
	 * Picks the path to openPaymentSDK: a saved APK goes through CheckVersionAsync and then
	 * DoSyncResult, and a missing one goes through the download and then DownLoadFinish.
	 * DownLoadtask is kept even when it never runs, because DoSyncResult and openPaymentSDK read
	 * the saved file through it.
	 */
	private void runCheckVersion() {
		DownLoadtask = new ApkDownLoadAsync(this);
		// 取得檔案之前，先確認檔案是否存在
		if (DownLoadtask.fileIsExists()) {
			// 存在就從api取得版本號並比對版本資訊
			Asynctask = new CheckVersionAsync(this);
			Asynctask.execute();
		} else {
			// 不存在就下載
			DownLoadtask.execute();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.e("MyCardSDK", "PSDKActivity.onActivityResult");
		Log.e("MyCardSDK", "PSDKActivity.onActivityResult : requestCode = " + requestCode + "  resultCode = " + resultCode);

		if (isVer19ing)
			return;

		switch (requestCode) {
		// Results from the activities loaded from the APK; RemoveApk runs before the result is
		// read.
		case 9999:
			((PSDKApplication) getApplication()).RemoveApk();
			// Activity 回傳後分析訊息
			resultOfPaymentHandle(resultCode, data);
			break;
		case 8888: // Web
			switch (resultCode) {
			case RESULT_OK: // 返回成功頁面
				// Requires data carrying a PaySdkResult extra; every "***" is removed, so
				// "ab***cd" is returned as "abcd".
				setResult(RESULT_OK, new Intent().putExtra("PaySdkResult", data.getStringExtra("PaySdkResult").replace("***", "")));
				// The result is already set, but the activity only finishes when the dialog's
				// confirm button is pressed.
				showDialog(strSuccess);
				break;
			case Activity.RESULT_CANCELED:
				showDialog(strFail);
				break;
			case RESULT_FIRST_USER:
				// After 1.2 seconds it hands the returned PaySdkResult text to the billing web
				// view activity from the APK, whose result comes back under 9999.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (Build.VERSION.SDK_INT <= 19)
							isVer19ing = true;
						openPaymentSDKForFarEas(data.getStringExtra("PaySdkResult"));
					}
				}, 1200);
				break;
			default:
				// Any other result code finishes at once with no dialog.
				this.finish();
				break;
			}
			break;
		default:
			break;
		}
	}

	private void resultOfPaymentHandle(int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			setResult(RESULT_OK, new Intent().putExtra("PaySdkResult", data.getStringExtra("PaySdkResult").replace("***", "")));
			this.finish();
			break;
		case Activity.RESULT_CANCELED:
			// Even on cancel, an outcome left in PSDKApplication.dataSchema is reported to the
			// caller as RESULT_OK, then cleared so it is not reported again.
			String dataSchema = ((PSDKApplication) getApplication()).dataSchema;
			if (!(dataSchema == null || dataSchema.isEmpty())) {
				setResult(RESULT_OK, new Intent().putExtra("PaySdkResult", dataSchema));
				((PSDKApplication) getApplication()).dataSchema = null;
			}
			this.finish();
			break;
		case RESULT_FIRST_USER: // 金流起始頁
			if (Build.VERSION.SDK_INT <= 19)
				isVer19ing = true;
			// The success, fail and confirm texts are kept in static fields for the dialogs shown
			// after WebViewActivity returns under 8888.
			strSuccess = data.getStringExtra("Success");
			strFail = data.getStringExtra("Fail");
			strConfirm = data.getStringExtra("Confirm");
			Intent i = new Intent(this, WebViewActivity.class);
			url = data.getStringExtra("URL");

			startActivityForResult(i, 8888);

			break;
		default:
			break;
		}
	}

	private void showDialog(String msg) {
		// Not cancelable, so the confirm button, labelled with strConfirm, is the only way this
		// dialog finishes the activity.
		new AlertDialog.Builder(this).setCancelable(false).setMessage(msg).setPositiveButton(strConfirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PSDKActivity.this.finish();
			}
		}).show();
	}

	private void initProgressDialog() {
		Pd = new ProgressDialog(this);
		Pd.setMessage("加載中...");
		Pd.setCancelable(true);
	}

	/**
	 * The class is resolved by name at run time, so a missing or unreadable APK surfaces as an
	 * exception here, which leads to one forced re-download.
	 */
	public void openPaymentSDK() {
		logClassLoader("LoadApk前");
		((PSDKApplication) getApplication()).LoadApk();
		logClassLoader("LoadApk後");
		String className = "soft_world.mycard.paymentapp.ui.MainActivity";
		try {
			Class<?> activityClass = getClassLoader().loadClass(className);
			Intent intent = new Intent(this, activityClass);
			
			// The forwarded flags use the same defaults as the download and version tasks: isTest
			// true and isBeta false when absent.
			intent.putExtra("AuthCode", getIntent().getStringExtra("AuthCode"));
			intent.putExtra("isBeta", getIntent().getBooleanExtra("isBeta", false));
			intent.putExtra("isTest", getIntent().getBooleanExtra("isTest", true));
			// Combines the APK versionName with the SDK version, so "2.1" and "1.0" give
			// "2.1(1.0)"; the APK part is empty if the file cannot be parsed.
			intent.putExtra("Ver", DownLoadtask.getApkVersion() + "(" + ((PSDKApplication) getApplication()).sdkVersion + ")");

			// Re-sends the caller's numbered parameters index by index, up to Count; a Count of 0
			// sends none.
			int ParamCount = getIntent().getIntExtra("Count", 0);
			if (ParamCount != 0) {
				intent.putExtra("Count", ParamCount);
				for (int i = 0; i < ParamCount; i++) {
					intent.putExtra("Param" + i, getIntent().getStringExtra("Param" + i));
				}
			} else {
				Log.e(Constants.SDKNAME, "PSDKActivity.openPaymentSDK: No other Bundle parameters.");
			}
			startActivityForResult(intent, 9999);

		} catch (Exception e) {
			Log.e(Constants.SDKNAME, "PSDKActivity.openPaymentSDK: ClassNotFoundException" + e.getMessage());
			e.printStackTrace();
			// On the first failure it deletes the saved APK and downloads it again, and
			// DownLoadFinish then calls this method once more; a second failure ends in the error
			// dialog.
			if (isRetried) {
				DownLoadFailure(e.getMessage());
				return;
			}
			isRetried = true;
			DownLoadtask = new ApkDownLoadAsync(this); // 強制一次
			DownLoadtask.deleteExternalStoragePrivateFile();
			DownLoadtask.execute();
		}

	}

	/**
	 * Starts the APK's billing web view activity with msg under "Call_iStyle"; it uses request
	 * code 9999, so its result goes through resultOfPaymentHandle. A failed lookup is only
	 * printed, with no retry and no dialog.
	 */
	public void openPaymentSDKForFarEas(String msg) {
		logClassLoader("LoadApk前");
		((PSDKApplication) getApplication()).LoadApk();
		logClassLoader("LoadApk後");
		String className = "soft_world.mycard.paymentapp.ui.billing.BillingWebViewActivity";
		try {
			Class<?> activityClass = getClassLoader().loadClass(className);
			Intent intent = new Intent(this, activityClass);
			intent.putExtra("Call_iStyle", msg);
			startActivityForResult(intent, 9999);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 印出ClassLoader
	private void logClassLoader(String msg) {
		// Walks the class loader chain from this class up through its parents, logging each one
		// with the message plus its depth as the tag, so the chain can be compared before and
		// after LoadApk.
		ClassLoader oldloader = this.getClass().getClassLoader();
		int sum = 0;
		try {
			while (oldloader != null) {
				Log.e(msg + sum, oldloader + "");
				oldloader = oldloader.getParent();
				sum++;
			}
			Log.e(msg + sum, oldloader + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void DownLoadFinish() {
		openPaymentSDK();
	}

	@Override
	public void DownLoadFailure(String msg) {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setMessage(msg);
		myAlertDialog.setCancelable(false); // 返回鍵
		myAlertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PSDKActivity.this.finish();
			}
		});
		myAlertDialog.show();
	}

	@Override
	public void DoSyncResult(int version) {
		// A true result means the saved APK is older than the server version or cannot be parsed;
		// a fresh task is needed because a task that has already run cannot be started again.
		if (DownLoadtask.CheckApkVersion(version)) {
			// 真的需要更新
			DownLoadtask = new ApkDownLoadAsync(this); // 強制一次
			DownLoadtask.deleteExternalStoragePrivateFile();
			DownLoadtask.execute();
		} else {
			// 不需要更新
			openPaymentSDK();
		}
	}

}
