package daily.telugu.calendar.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Billing stand-in: no store is reachable, so it answers as for a user who has not paid. A
 * purchase or subscription fails and an expiry query says not subscribed. Only a test's own call
 * to setPaidForTest makes it answer paid.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int EXPIRY_SUBSCRIBED = 2;
	public static final int EXPIRY_NOT_SUBSCRIBED = -1;

	private static boolean paidForTest = false;

	public IabHelper(Context context, String base64PublicKey) {
	}

	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// The listener runs before startSetup returns, unlike the billing helper, which waits for
		// the billing service to connect.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public int queryExpiry() {
		return paidForTest ? EXPIRY_SUBSCRIBED : EXPIRY_NOT_SUBSCRIBED;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		finishPurchase(sku, listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		finishPurchase(sku, listener);
	}

	private void finishPurchase(String sku, OnIabPurchaseFinishedListener listener) {
		if (paidForTest) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
					"Billing is not available"), null);
		}
	}

	/**
	 * No purchase flow waits for an activity result here.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeToken(String token, String sku) throws IabException {
		if (!paidForTest) {
			throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Nothing to consume: " + sku));
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(IabResult result, Purchase purchase);
	}
}
