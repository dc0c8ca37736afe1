/*
 * Fetches the latest APK version number from an endpoint chosen by the host Intent's isTest and
 * isBeta extras while showing a spinner, then passes it as an int to the listener's DoSyncResult.
 * A null response finishes the hosting activity and shows a toast instead.
 */
package tw.com.beltetia.paymentsdk.baseLib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import tw.com.beltetia.paymentsdk.https.CustomHttpURLConnection;

public class CheckVersionAsync extends AsyncTask<String, Integer, String> {
	String strUrl, strResult;
	private Activity act;
	private SdkManager.SDKListener listener;
	private ProgressDialog Pd;

	public CheckVersionAsync(Activity activity) {

		this.act = activity;
		this.listener = (SdkManager.SDKListener) activity;
		initProgressDialog();
	}

	private void initProgressDialog() {
		Pd = new ProgressDialog(act);
		Pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Pd.setMessage("Loading...");
		Pd.setCancelable(false);
		Pd.setCanceledOnTouchOutside(false);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		UiUtil.showProgressDialog(act, Pd);
	}

	@Override
	protected String doInBackground(String... params) {

		boolean isTest = act.getIntent().getBooleanExtra(
				Constants.ParamTitle.isTest, true);
		boolean isBeta = act.getIntent().getBooleanExtra(
				Constants.ParamTitle.isBeta, false);
		// Each URL is a server base followed by API_NAME.Ver.
		if (isTest) {
			if (isBeta)
				strUrl = Constants.CheckVerAPI.TestSvr + Constants.API_NAME.Ver;
			else
				strUrl = Constants.CheckVerAPI.CPTestSvr
						+ Constants.API_NAME.Ver;
		} else {
			if (isBeta)
				strUrl = Constants.CheckVerAPI.BetaSvr + Constants.API_NAME.Ver;
			else
				strUrl = Constants.CheckVerAPI.RealSvr + Constants.API_NAME.Ver;

		}

		try {
			// Exceptions are only printed, so strResult stays null and onPostExecute takes the
			// error branch.
			strResult = CustomHttpURLConnection.getByHttpURLConnection(strUrl,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		UiUtil.dismissProgressDialog(act, Pd);
		if (result != null) {
			// The response body must be a plain decimal integer such as "12"; any other text makes
			// parseInt throw on the UI thread.
			listener.DoSyncResult(Integer.parseInt(result));
		} else {
			act.finish();
			Toast.makeText(act, "CheckVersion_API Error", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
