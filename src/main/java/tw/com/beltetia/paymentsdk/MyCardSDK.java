/*
 * Collects payment launch settings as extras on one Intent aimed at PSDKActivity, then starts that
 * Intent for a result with request code 9999, either from the wrapped activity or from a support
 * fragment. The setters must run before StartPayActivityForResult, because each launch sends the
 * same Intent with every extra added so far.
 */
package tw.com.beltetia.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.WebView;

public class MyCardSDK {

	private Intent intent;
	private Activity activity;

	public MyCardSDK(Activity activity) {

		this.activity = activity;
		this.intent = new Intent(activity, PSDKActivity.class);
	}

	public void setIsBeta(boolean isBeta)
	{
		intent.putExtra("isBeta", isBeta);
	}

	/**
	 * Stores the argument count under "Count" and each value under "Param" plus its index, so two
	 * values give Count=2, Param0 and Param1; a later call with fewer values lowers Count but
	 * leaves older higher-index extras on the Intent.
	 */
	public void setParameter(String... param) {

		intent.putExtra("Count", param.length);
		for (int i = 0; param.length > i; i++) {
			intent.putExtra("Param" + i, param[i]);
		}
	}

	public void CreateWebViewTest() {
		Log.e("Unity", "MyCardSDK java- CreateWebViewTest()");
		@SuppressWarnings("unused")
		WebView web = new WebView(activity);
	}

	public void StartPayActivityForResult(boolean isTest, String AuthCode) {

		// Only the private (boolean, String) overload fits these arguments, since a boolean cannot
		// match the public String varargs version.
		setParameter(isTest, AuthCode);
		this.activity.startActivityForResult(this.intent, 9999);
	}

	public void StartPayActivityForResult(Fragment fragment, boolean isTest,
			String AuthCode) {

		setParameter(isTest, AuthCode);
		fragment.startActivityForResult(this.intent, 9999);
	}

	private void setParameter(boolean isTest, String AuthCode) {

		intent.putExtra("AuthCode", AuthCode);
		intent.putExtra("isTest", isTest);
	}

}
