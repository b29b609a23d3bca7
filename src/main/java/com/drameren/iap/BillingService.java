package com.drameren.iap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.security.SecureRandom;

/**
 * Binds the store's billing service and sends it billing requests. The store answers the
 * requests with broadcasts that BillingReceiver gets.
 */
public class BillingService implements ServiceConnection {

    private static final String TAG = "BillingService";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static IMarketBillingService mService;
    private static Context mContext;

    /**
     * Asks to bind the store's billing service; onServiceConnected runs once it is bound
     */
    public void bind(Context context) {
        mContext = context;
        Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "Could not bind to the billing service");
        }
    }

    public void unbind() {
        mContext.unbindService(this);
        mService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    /**
     * Asks the store for the purchases of a notification, with a fresh nonce
     */
    public static void getPurchaseInformation(String notifyId) {
        Bundle request = new Bundle();
        request.putStringArray("NOTIFY_IDS", new String[] { notifyId });
        request.putLong("NONCE", RANDOM.nextLong());
        sendRequest("GET_PURCHASE_INFORMATION", request);
    }

    /**
     * Tells the store that the purchases of a notification were handed on
     */
    public static void confirmNotification(String notificationId) {
        Bundle request = new Bundle();
        request.putStringArray("NOTIFY_IDS", new String[] { notificationId });
        sendRequest("CONFIRM_NOTIFICATIONS", request);
    }

    /**
     * Sends a request to the store. While the store is not bound the request is dropped.
     */
    private static void sendRequest(String method, Bundle request) {
        if (mService == null) {
            Log.w(TAG, method + " dropped: the billing service is not bound");
            return;
        }
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 2);
        request.putString("PACKAGE_NAME", mContext.getPackageName());
        try {
            Bundle response = mService.sendBillingRequest(request);
            Log.i(TAG, method + " RESPONSE_CODE=" + response.getInt("RESPONSE_CODE")
                    + " REQUEST_ID=" + response.getLong("REQUEST_ID"));
        } catch (RemoteException e) {
            Log.e(TAG, method + " failed " + e);
        }
    }
}
