/*
 * Shows a progress dialog only while the activity is not finishing; dismissing it is
 * unconditional.
 */
package tw.com.beltetia.paymentsdk.baseLib;

import android.app.Activity;
import android.app.ProgressDialog;

public class UiUtil {

	public static void showProgressDialog(Activity act, ProgressDialog Pd) {
		if (!act.isFinishing())
			Pd.show();
	}

	public static void dismissProgressDialog(Activity act, ProgressDialog Pd) {
		Pd.dismiss();
	}
}
