/*
 * Asks the billing service on a background thread which in-app products are owned. For each owned
 * purchase, it posts work to the UI thread that sets the plus flags in the "plus" preferences and
 * turns on plus features in MainActivity and frag_main_2. Any exception from the query or from
 * reading the bundle is printed, and the task still returns an empty string.
 */
package com.solletro.whb.billing;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.solletro.whb.Fragments.frag_main_2;
import com.solletro.whb.MainActivity;

import java.util.ArrayList;

public class CheckInAppBilling extends AsyncTask<Integer, Void, String> {

    public CheckInAppBilling(){

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);

    }

    @Override
    protected String doInBackground(Integer... params) {

        CheckInAppKauf();

        return "";
    }

    private void CheckInAppKauf(){
        Bundle ownedItems = null;

        try {
            Log.e("Check inAPp Käufe", "lg.");
            // API version 3, type "inapp" and a null continuation token ask for the first page of
            // owned items.
            ownedItems = MainActivity._mService.getPurchases(3, MainActivity.context.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");

            // 0 is the billing OK code; any other code leaves the preferences untouched.
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String>  purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String>  signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                 // One owned item is enough to enable plus; each further item posts the same
                 // writes again, and an empty list changes nothing.
                 for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);

                    MainActivity.acti.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.e("Check inAPp Käufe", "lg.1");
                        // apply() updates the in-memory preferences at once, so
                        // activatePLUSFeatures() and makePlus() after it see the new flags on the
                        // UI thread.
                        SharedPreferences sharedPrefs = MainActivity.acti.getSharedPreferences(
                                "plus", 0);
                        sharedPrefs.edit().putBoolean("plus", true).apply();
                        sharedPrefs.edit().putBoolean("plusManual", true).apply();
                        sharedPrefs.edit().putBoolean("plus_dia_post", true).apply();
                        sharedPrefs.edit().putBoolean("plus_dia_new", false).apply();

                        MainActivity.activatePLUSFeatures();
                        frag_main_2.makePlus();

                        }
                    });

                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }


    }
}
