/*
 * Holds the fixed names and addresses shared by the SDK: the log tag, message codes, the extra
 * keys passed between activities, the saved APK file name, and per-environment download, version
 * check and treaty addresses.
 */
package tw.com.beltetia.paymentsdk.baseLib;

public class Constants {

	public static final String SDKNAME = "MyCardSDK";
	
	public static final class HandlerMsg{

		public static final int MSG_UNDOWN = -1, MSG_DOWNING = 0, MSG_FINISH = 1, MSG_FAILURE = 2, MSG_UPDATE = 3;
	}
	
	
	
	/**
	 * 外部需要傳入的參數TITLE
	 */
	public static final class ParamTitle {
		
		/**
		 * These keys match the extras MyCardSDK sets: "Param" plus an index, "Count", "AuthCode",
		 * "isTest" and "isBeta".
		 */
		public static final String Tag = "Param", Count = "Count", AuthCode = "AuthCode", Ver = "Ver",
								   isTest = "isTest", isBeta = "isBeta", Other = "Other";
									
	}
	
	public static final class download {
		/**
		 * The same file name is used under both the external and internal storage roots.
		 */
		public static final String FileName = "PaymentApp.apk";
		/**
		 * ApkDownLoadAsync chooses one of these four by the isTest and isBeta flags.
		 */
		public static final String TestBetaSvr= "https://test1api.payment.example/ApkDemoTest/PaymentApp.apk";
		public static final String TestRealSvr= "https://api.payment.example/ApkBeta/PaymentApp.apk";
		public static final String BetaSvr= "https://api.payment.example/ApkDemoBeta/PaymentApp.apk";
		public static final String RealSvr= "https://api.payment.example/Apk/PaymentApp.apk";
		
	}
	
	public static final class CheckVerAPI{

		/**
		 * CheckVersionAsync appends API_NAME.Ver to one of these; BetaSvr and RealSvr hold the
		 * same base address.
		 */
		public static final String TestSvr = "https://test1api.payment.example/MyBillingPaySDKAuthApi/";
		public static final String CPTestSvr = "https://testapi.payment.example/MyBillingPaySDKAuthApi/";
		public static final String BetaSvr = "https://api.payment.example/MyBillingPaySDKAuthApi/";
		public static final String RealSvr = "https://api.payment.example/MyBillingPaySDKAuthApi/";
	}
	
	public static final class TreatyAPI{
		/**
		 * A relative path that is joined onto each host below.
		 */
		public static final String MEMBERQUERYTRADE = "MemberForAPPV2/api/MemberAPI/AppTreaty/";
		public static final String MyTestSvr = "https://testapi.payment.example/" + MEMBERQUERYTRADE;
		public static final String CPTestSvr = "https://testapi.payment.example/" + MEMBERQUERYTRADE;
		public static final String BetaSvr = "https://api.payment.example/" + MEMBERQUERYTRADE;
		public static final String RealSvr = "https://api.payment.example/" + MEMBERQUERYTRADE;
		
		
	}
	
	public static final class API_NAME{

		public static final String Ver = "Ver";
	}

}
