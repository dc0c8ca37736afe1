/*
 * Shows the static PSDKActivity.url in a full-screen WebView with JavaScript on, and exposes this
 * activity to the page under the SDK name. When the page calls PaySdkResult, the call moves to the
 * UI thread. If isVer19ing is set, it first copies the code and data into PSDKApplication. It then
 * sets them as this activity's result and finishes.
 */
package tw.com.beltetia.paymentsdk.https;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import tw.com.beltetia.paymentsdk.PSDKActivity;
import tw.com.beltetia.paymentsdk.baseLib.Constants;
import tw.com.beltetia.sdk.libs.PSDKApplication;

/**
 * 顯示 PSDKActivity.url 的金流網頁，網頁以 JavaScript 呼叫 PaySdkResult 回傳結果
 */
public class WebViewActivity extends Activity {

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		// In the page's JavaScript, PaySdkResult is a method of the object named
		// Constants.SDKNAME.
		web.addJavascriptInterface(this, Constants.SDKNAME);
		setContentView(web);
		Log.e("MyCardSDK", "WebViewActivity.loadUrl : " + PSDKActivity.url);
		web.loadUrl(PSDKActivity.url);
	}

	@JavascriptInterface
	public void PaySdkResult(final int resultCode, final String data) {
		// JavaScript-interface methods run on a WebView thread, not the UI thread, so setting the
		// result and finishing are posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// PSDKActivityTest shows the reason for the copy: on this path PSDKActivity reads
				// the answer from PSDKApplication when it restarts, not from the result intent.
				if (PSDKActivity.isVer19ing) {
					((PSDKApplication) getApplication()).wvResult = resultCode;
					((PSDKApplication) getApplication()).dataSchema = data;
				}
				setResult(resultCode, new Intent().putExtra("PaySdkResult", data));
				finish();
			}
		});
	}
}
