/*
 * Holds the shared-preferences file name, taken from the SDK name constant.
 */
package tw.com.beltetia.paymentsdk.baseLib;

public class Config {

	public static final String SharedPreferences_NAME = Constants.SDKNAME;
}
