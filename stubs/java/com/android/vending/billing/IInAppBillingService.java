// Stand-in for Play billing's AIDL interface: it comes from Google's billing sample, built by
// the SDK's aidl tool, and no registry here serves it. No billing service binds on this host.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    abstract class Stub {

        // No binder here is a billing service, so every caller is left with null.
        public static IInAppBillingService asInterface(IBinder binder) {
            return null;
        }
    }
}
