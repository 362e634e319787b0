package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

/**
 * STAND-IN for the carrier billing SDK, which is not part of this project and charges nothing.
 * Only the members MainActivity calls are here. Every order answers unpaid, unless a test has set
 * billingCode to a paid code (102 or 104).
 */
public class Purchase {
	/**
	 * Code order() reports; not a paid code, so the purchase check stays in force.
	 */
	public static final int NOT_PAID = 401;

	/**
	 * Set only by a test that wants order() to answer paid.
	 */
	public static int billingCode = NOT_PAID;

	private static final Purchase instance = new Purchase();

	public static Purchase getInstance() {
		return instance;
	}

	/**
	 * There is no billing server to identify the app to.
	 */
	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(0);
	}

	/**
	 * Answers at once through onBillingFinish, with the pay code under "Paycode".
	 */
	public void order(Context context, String payCode, OnPurchaseListener listener) {
		HashMap result = new HashMap();
		result.put("Paycode", payCode);
		listener.onBillingFinish(billingCode, result);
	}
}
