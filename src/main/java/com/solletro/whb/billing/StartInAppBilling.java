/*
 * Queries the billing service on a background thread for the details of two product IDs and logs
 * each returned product ID with its price. Nothing is stored, and onPostExecute adds nothing to
 * the base call.
 */
package com.solletro.whb.billing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.solletro.whb.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class StartInAppBilling extends AsyncTask<Integer, Void, String> {

    public StartInAppBilling(){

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

        StartInAppKauf();

        return "";
    }

    private void StartInAppKauf(){


        ArrayList<String> skuList = new ArrayList<String> ();
        skuList.add("0001");
        skuList.add("0002");
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = null;
        try {
            // Uses API version 3 and the "inapp" type. A result code other than 0 skips parsing,
            // and any exception, including a malformed details string, is caught and printed.
            skuDetails = MainActivity._mService.getSkuDetails(3, MainActivity.context.getPackageName(), "inapp", querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            Log.e("START APP KAUF", "asd"+response);      if (response == 0) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");

                // Each DETAILS_LIST entry is a JSON string carrying productId and price.
                for (String thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");
                    Log.e("START APP KAUF", "asd"+sku+"  "+price);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }


    }
}
