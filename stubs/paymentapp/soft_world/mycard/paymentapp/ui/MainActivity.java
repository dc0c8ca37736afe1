// Stand-in for the payment app's main activity, which PSDKActivity loads by this class name: it finishes at once
// with the answer that a test's own call set, unpaid (RESULT_CANCELED) when none was set.
package soft_world.mycard.paymentapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {

	/** The payment app's answer; only a test's own call changes it. */
	public static int resultCode = RESULT_CANCELED;
	public static Intent resultData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(resultCode, resultData);
		finish();
	}
}
