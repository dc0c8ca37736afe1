/*
 * Unity-side bridge activity that collects payment settings into one shared Intent aimed at
 * PSDKActivity, launches that activity and reports the outcome back to a Unity game object.
 * onCreate must run first, because it stores the activity in act and builds the Intent that
 * setIsBeta, setParameter and StartPayment then fill through static calls. StartPayment records
 * the receiving object's name and starts the payment activity with request code 9999.
 * onActivityResult turns that request's result into a PayCompleted or PayCancel message.
 */
package tw.com.beltetia.paymentsdk.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import tw.com.beltetia.paymentsdk.PSDKActivity;

public class MyCardSDK extends UnityPlayerActivity{
	
    /**
     * Created once in onCreate and reused, so extras set before one payment stay on it for later
     * payments unless they are overwritten.
     */
    private static Intent intent; 
    /**
     * Name of the Unity object that receives PayCompleted or PayCancel; only StartPayment sets it.
     */
    private static String GameObject;
    static  Activity act;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act  = this;
		intent = new Intent(this, PSDKActivity.class);		
		Log.e("Unity","MyCardSDK java- onCreate");
	}
    
    /**
     * 設定是否為 Beta 環境
     * @param isBeta
     *            放入 Intent 的 isBeta 值
     */
    public static void setIsBeta(boolean isBeta) {
		Log.e("Unity","setIsBeta()aaaaaaaaaaa");
    	intent.putExtra("isBeta", isBeta);
		Log.e("Unity","setIsBeta()bbbbbbbbbbb");
	}
    
    /**
     * 用於設定參數，依序以 Count 與 Param0..n 放入 Intent
     */
	public static void setParameter(String ...param){
		Log.e("Unity","MyCardSDK java- setParameter()");
		if(param!=null){
			intent.putExtra("Count", param.length);
			for(int i=0; i<param.length; i++){
				intent.putExtra("Param"+i, param[i]);
			}
		}
	}

	public static void CreateWebViewTest() {
		Log.e("Unity","MyCardSDK java- CreateWebViewTest()");
		act.runOnUiThread(new Runnable() {
			public void run() {
				WebView webView = new WebView(act);
			}
		});
	}
	
	public static void StartPayment(String gameobj, boolean isTest, String AuthCode) {
		Log.e("Unity","MyCardSDK java- StartPayment()");
		GameObject = gameobj;
		Log.e("Unity","MyCardSDK GameObject："+GameObject);
	    intent.putExtra("AuthCode",  AuthCode);
	    intent.putExtra("isTest", isTest);
		Log.e("Unity","MyCardSDK startActivityForResult start");
		// Request code 9999 must match the check in onActivityResult, otherwise the result is
		// never forwarded to Unity.
		act.startActivityForResult(intent, 9999);
		Log.e("Unity","MyCardSDK startActivityForResult End");
	}
	
	@Override
	public void onStart(){
		super.onStart();
		Log.e("Unity","MyCardSDK java- onStart()");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.e("Unity","MyCardSDK java- onActivityResult Call");
		Log.e("Unity","requestCode = "+requestCode);
		Log.e("Unity","resultCode = "+resultCode);
		if (requestCode == 9999) {
			// Every result code other than RESULT_OK is reported to Unity as PayCancel with the
			// fixed text "Pay Cancel".
			if (resultCode == Activity.RESULT_OK) {
				Log.e("Unity", "PaySdkResult = "+data.getStringExtra("PaySdkResult"));
				UnityPlayer.UnitySendMessage(GameObject, "PayCompleted", data.getStringExtra("PaySdkResult"));
			} else {
				Log.e("Unity", "取消交易等... " );
				UnityPlayer.UnitySendMessage(GameObject, "PayCancel", "Pay Cancel");
			}
		}
		
	}

	public static void ShowDialog(final String ApiName, final String message) {
		Log.e("Unity","MyCardSDK java- ShowDialog Call");
    	// The dialog is built and shown on the UI thread, since these static methods may be called
    	// from other threads.
    	act.runOnUiThread(new Runnable() {
	        public void run() {
	        	
	        	// The OK button's listener does nothing, so pressing it only dismisses the dialog.
	        	class DialogClickListener implements DialogInterface.OnClickListener {
	        		
	        	    public void onClick(DialogInterface dialog, int which) {
	        	    }
	        	}
	        	
	    		new AlertDialog.Builder(act)
	    		.setMessage(message)
	    		.setPositiveButton("OK", new DialogClickListener())
	    	    .create()
	    	    .show();
	        }
	    });
	}

	@Override
	public void onDestroy(){

		super.onDestroy();

	}

}
