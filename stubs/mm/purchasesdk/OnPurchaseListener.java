package mm.purchasesdk;

import java.util.HashMap;

/**
 * STAND-IN for the carrier billing SDK's listener interface, which is not part of this project.
 * It declares only the callbacks MainActivity implements.
 */
public interface OnPurchaseListener {

	void onBeforeApply();

	void onAfterApply();

	void onBeforeDownload();

	void onAfterDownload();

	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap result);

	void onQueryFinish(int code, HashMap result);

	void onUnsubscribeFinish(int code);
}
