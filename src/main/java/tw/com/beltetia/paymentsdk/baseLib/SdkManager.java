/*
 * Holds only the nested SDKListener interface; nothing in this file implements its three
 * callbacks.
 */
package tw.com.beltetia.paymentsdk.baseLib;

public class SdkManager {

	/**
	 * 下載與版本確認的結果，由 PSDKActivity 實作
	 */
	public interface SDKListener {

		void DownLoadFinish();

		void DownLoadFailure(String msg);

		void DoSyncResult(int version);
	}
}
