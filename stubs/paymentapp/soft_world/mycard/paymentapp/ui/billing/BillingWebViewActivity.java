// Stand-in for the payment app's billing web activity, which PSDKActivity loads by this class name with
// Call_iStyle: it answers as the stand-in MainActivity does, unpaid unless a test's own call set the answer.
package soft_world.mycard.paymentapp.ui.billing;

import soft_world.mycard.paymentapp.ui.MainActivity;

public class BillingWebViewActivity extends MainActivity {
}
