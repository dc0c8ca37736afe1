/*
 * Downloads the payment APK on a background thread into one fixed file in app-specific storage,
 * shows a horizontal progress dialog, and reports success or failure to the hosting activity
 * through SdkManager.SDKListener. The server is chosen from the host Intent's isTest and isBeta
 * extras. The same object also checks the saved file: whether it exists, deleting it, and reading
 * its version info through PackageManager. Each download needs a new instance, because an
 * AsyncTask can only be executed once.
 */
package tw.com.beltetia.paymentsdk.baseLib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import tw.com.beltetia.paymentsdk.https.CustomHttpURLConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownLoadAsync extends AsyncTask<ContentValues, Integer, Boolean> {

	private SdkManager.SDKListener listener;
	private Activity act;
	private File saveFilePath = null;
	private ProgressDialog Pd;
	private String downloadurl;
	String msg;

	public ApkDownLoadAsync(Activity activity) {

		this.act = activity;
		// The hosting activity must implement SdkManager.SDKListener, or this cast throws
		// ClassCastException.
		this.listener = (SdkManager.SDKListener) activity;
		Pd = new ProgressDialog(act);
		Pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		Pd.setMessage("Loading...");
		Pd.setMax(100);
		Pd.setIndeterminate(false);
		Pd.setCancelable(false);

		// Prefers external app-specific storage and falls back to internal storage; if both are
		// null, saveFilePath stays null.
		if (act.getExternalFilesDir(null) != null) {
			saveFilePath = new File(act.getExternalFilesDir(null),
					Constants.download.FileName);
		} else if (act.getFilesDir() != null) {
			saveFilePath = new File(act.getFilesDir(),
					Constants.download.FileName);
		}
	}

	protected Boolean doInBackground(ContentValues... params) {
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		boolean result = false;

		int fileSize = -1;
		int downFileSize = 0;
		int progress = 0;
		boolean isTest = act.getIntent().getBooleanExtra("isTest", true);
		boolean isBeta = act.getIntent().getBooleanExtra("isBeta", false);

		// Maps the two flags onto four servers: test plus beta, test only, beta only, or neither.
		if (isTest && isBeta) {
			downloadurl = Constants.download.TestBetaSvr;
			Log.e("下載啥版>>>>>>>>>", "Test");
		} else if (isTest && !isBeta) {
			downloadurl = Constants.download.TestRealSvr;
			Log.e("下載啥版>>>>>>>>>", "CPTest");
		} else if (!isTest && isBeta) {
			downloadurl = Constants.download.BetaSvr;
			Log.e("下載啥版>>>>>>>>>", "Beta");
		} else {
			downloadurl = Constants.download.RealSvr;
			Log.e("下載啥版>>>>>>>>>", "Real");
		}

		try {
			URL url = new URL(downloadurl);

			conn = (HttpURLConnection) url.openConnection();
			if (conn == null)
				return false;
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			// The file is written only on HTTP 200; any other status leaves the previous file as
			// it was.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fileSize = conn.getContentLength();
				is = conn.getInputStream();
				fos = new FileOutputStream(saveFilePath);
				byte buffer[] = new byte[1024];
				int i = 0; // 記錄IO的返回
				int tempProgress = -1;
				while ((i = is.read(buffer)) != -1) {
					downFileSize += i;
					// Multiplying as a double keeps large byte counts from overflowing an int; for
					// example, 512000 of 1024000 bytes gives 50.
					progress = (int) (downFileSize * 100D / fileSize);
					fos.write(buffer, 0, i);
					// Progress is published only when the whole percent changes, and never for the
					// chunk that completes the file.
					synchronized (this) { // 最後一個MSG不顯示更新
						if (downFileSize == fileSize
								|| tempProgress == progress) {
							continue;
						} else {
							tempProgress = progress;
							this.publishProgress(progress);
						}
					}
				}
				fos.flush();
				fos.close();
				is.close();
				result = true;
			} else {
				// Builds the failure text from the status and any error body, for example "(404)"
				// followed by the body text.
				msg = "(" + conn.getResponseCode() + ")"
						+ (conn.getErrorStream() == null ? "" : CustomHttpURLConnection
								.readString(conn.getErrorStream()));
				result = false;
			}
		} catch (Exception e) {
			msg = e.getMessage();
			result = false;
			e.printStackTrace();
		} finally {
			// Closes the stream and file and disconnects on every path, including after an
			// exception.
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
		return result;
	}

	protected void onProgressUpdate(Integer... progress) {
		Pd.setProgress(progress[0]);

	}

	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * Runs on the UI thread: it dismisses the dialog first, then calls the matching listener
	 * method, passing msg on failure.
	 */
	protected void onPostExecute(Boolean result) {

		UiUtil.dismissProgressDialog(act, Pd);
		if (result) {
			Log.e("downSuc", "MSG_FINISH");
			listener.DownLoadFinish();
		} else {
			Log.e("downSuc", "MSG_FAILURE");
			listener.DownLoadFailure(msg);
		}

	}

	protected void onPreExecute() {
		UiUtil.showProgressDialog(act, Pd);
	}

	public boolean fileIsExists() {
		if (!saveFilePath.exists()) {
			Log.e("AppFileDownUtils", "File not exists");
			return false;
		}
		Log.e("AppFileDownUtils", "File exists");
		return true;
	}

	public void deleteExternalStoragePrivateFile() {
		if (saveFilePath != null) {
			saveFilePath.delete();
		}
	}

	/**
	 * Returns true when the saved APK's versionCode is below the server version or the file cannot
	 * be parsed, so local 5 against server 6 gives true and 6 against 6 gives false.
	 */
	public boolean CheckApkVersion(int intVersion) {
		PackageManager pm = act.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(
				saveFilePath.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
		if (info != null)
			return info.versionCode < intVersion;
		return true;
	}

	/**
	 * Returns an empty string when the saved file cannot be read as a package.
	 */
	public String getApkVersion() {
		String localVersion = "";
		PackageManager pm = act.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(
				saveFilePath.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
		if (info != null) {
			localVersion = info.versionName;
		}

		return localVersion;
	}
}
