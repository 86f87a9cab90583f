// Stand-in for the store's billing service, bound by the host for the app's bind intent. It owns
// nothing until a test's own call to Purchase records a purchase; the buy intent opens the store's
// purchase screen, which nothing here answers.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreBillingService extends IInAppBillingService.Stub {

	private final Context Context;
	private final ArrayList<String> Purchases = new ArrayList<String>();

	public StoreBillingService(Context context) {
		Context = context;
	}

	public void Purchase(String packageName, String sku) throws JSONException {
		JSONObject row = new JSONObject();
		row.put("packageName", packageName);
		row.put("productId", sku);
		row.put("purchaseState", 0);
		Purchases.add(row.toString());
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent intent = new Intent("com.android.vending.billing.PURCHASE");
		intent.putExtra("sku", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(Context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Purchases));
		return bundle;
	}
}
