// Stand-in for the store app's billing service (the store is not in this repo), which BillingService
// binds through IMarketBillingService. It records each request and answers as the store does, with
// broadcasts to the app. It answers unpaid: it holds no purchase and signs nothing unless a test's
// own calls record a purchase and hand it a private key.
package host;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IMarketBillingService;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store extends IMarketBillingService.Stub {
    public final List<Bundle> requests = new ArrayList<>();
    private final List<JSONObject> purchases = new ArrayList<>();
    private final Context context;
    private PrivateKey signingKey;
    private long lastRequestId;

    public Store(Context context) {
        this.context = context;
    }

    /** A test's own call: records a purchase for the app. */
    public void purchase(String productId, String orderId, String notificationId, String developerPayload,
            int purchaseState, long purchaseTime) throws Exception {
        purchases.add(new JSONObject().put("productId", productId).put("packageName", context.getPackageName())
                .put("orderId", orderId).put("notificationId", notificationId).put("developerPayload", developerPayload)
                .put("purchaseState", purchaseState).put("purchaseTime", purchaseTime));
    }

    /** A test's own call: the key that purchase data is signed with from now on. */
    public void signWith(PrivateKey key) {
        signingKey = key;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        requests.add(request);
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        response.putLong("REQUEST_ID", ++lastRequestId);
        List<String> ids = Arrays.asList(request.getStringArray("NOTIFY_IDS"));
        String method = request.getString("BILLING_REQUEST");
        try {
            if (method.equals("GET_PURCHASE_INFORMATION")) {
                broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
                        .putExtra("request_id", lastRequestId).putExtra("response_code", 0));
                JSONArray orders = new JSONArray();
                for (JSONObject purchase : purchases) {
                    if (ids.contains(purchase.getString("notificationId"))) {
                        orders.put(purchase);
                    }
                }
                String signedData = new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", orders).toString();
                Intent changed = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                        .putExtra("inapp_signed_data", signedData);
                if (signingKey != null) {
                    Signature signature = Signature.getInstance("SHA1withRSA");
                    signature.initSign(signingKey);
                    signature.update(signedData.getBytes());
                    changed.putExtra("inapp_signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
                }
                broadcast(changed);
            } else if (method.equals("CONFIRM_NOTIFICATIONS")) {
                purchases.removeIf(purchase -> ids.contains(purchase.optString("notificationId")));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return response;
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
