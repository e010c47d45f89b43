/*
 * Downloads the top-50 picture list from the server and publishes it for the top-50 fragment.
 * run() builds the request URL from the language code, reads the NSFW setting into showNsfw and
 * queues a Volley request. The success listener turns each entry of the "images" object into a
 * PicObject, drops NSFW entries when they are hidden, replaces ThreadPoolAndBase.top50List and
 * then calls frag_top50.refresh(). The error listener only logs and shows a toast.
 */
package com.solletro.whb.Threads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solletro.whb.Fragments.frag_top50;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.Splashscreen;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Top50LoadThread implements Runnable {

/**
 * Stays false when MainActivity.acti is null, so entries marked NSFW are then filtered out;
 * otherwise it holds the saved "NSFW" setting, which defaults to true.
 */
boolean showNsfw;

@Override
public void run() {

	String urlRequest = "http://server.example/apps/YOUR_APP_PATH/whb/getTop50.php?countryCode="+ThreadPoolAndBase.getLanguage();
    if(MainActivity.acti != null){
        Context context = MainActivity.acti;
        // With any plus option active the URL gains limit=251; without one, no limit parameter is
        // sent.
        if(ThreadPoolAndBase.isAnyPlusActivated(context)){
        	 urlRequest = "http://server.example/apps/YOUR_APP_PATH/whb/getTop50.php?countryCode="+ThreadPoolAndBase.getLanguage()+"&limit=251";         
        }
        
        SharedPreferences sharedPreferences = MainActivity.acti.getSharedPreferences("settings", Context.MODE_PRIVATE);
        showNsfw = sharedPreferences.getBoolean("NSFW", true);
        
    }
    Log.e("CATE Top 50", "ss " +urlRequest);
    
    JsonObjectRequest request = new JsonObjectRequest
    (Request.Method.GET, urlRequest, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
                  
        	ArrayList<PicObject> picList = new ArrayList<PicObject>();

        	JSONObject obj_images = null;
        	try {
			 // A missing "images" key or a value that is not an object throws JSONException and
			 // lands in the catch below.
			 obj_images = new JSONObject(response.get("images").toString()); 
        	} catch (JSONException e) {
        		e.printStackTrace();
        		// No list to read: it is shown empty, with the reload button.
        		obj_images = new JSONObject();
        	} 
        	
        	// Each value is parsed on its own; an entry that is not a JSON object is skipped by
        	// continue, so one bad entry does not drop the whole list.
        	Iterator<String> keys = obj_images.keys();
        	        while( keys.hasNext() ) {
        	            String key = keys.next();
        	            ArrayList<String> catArray = new ArrayList<String>();
        	    	    JSONObject obj_image = null;
        	            try {
        	        	   obj_image = new JSONObject(obj_images.get(key).toString());
        	            } catch (JSONException e) {
        	                e.printStackTrace();
        	                continue;
        	            }
        	        
        	            //----append categories
        	            try {
        					// If Categories is missing or not a JSON array, catArray stays empty
        					// and the picture is still added.
        					JSONArray cats = new JSONArray(obj_image.getString("Categories"));
                            for(int i = 0;i < cats.length();i++) {
                            	catArray.add(cats.get(i).toString());
                           	}
        		        } catch (JSONException e) {
        		            e.printStackTrace();
        		        }
        	               	                
        	    		// nsfw defaults to 0, so an entry whose flag is missing or not an integer
        	    		// counts as safe and is kept even when NSFW is hidden. For example, "1"
        	    		// parses to 1 and is dropped, while "yes" leaves 0.
        	    		int nsfw = 0;
        	    		try {
        	    			nsfw = Integer.parseInt(obj_image.get("NSFW").toString());
        	    		}catch (JSONException | NumberFormatException e) {
        		            e.printStackTrace();
        		            FirebaseCrash.report(e);
        		        }  

        	       	            
        				
        	           String imagename = null;
        	           try {
        	        	   imagename = obj_image.get("Filename").toString();         
        	           } catch (JSONException e) {
     		            e.printStackTrace();
     		           }
        	           String imagepath = null;
      	        	   try {
      	        		   imagepath = obj_image.get("Imagepath").toString();         
      	        	   } catch (JSONException e) {
      		               e.printStackTrace();
      		           }
      	        	 String source = null;
      	        	   try {
      	        		 source = obj_image.get("Source").toString();         
      	        	   } catch (JSONException e) {
      		               e.printStackTrace();
      		           }
        				int imageID = 0;
        	        	try {
        	        		imageID = Integer.parseInt(obj_image.get("ImageID").toString());
        	     		}catch (JSONException | NumberFormatException e) {
        	                e.printStackTrace();
        	             }
        	        
        	        	// Only the exact string form "1" marks vip; "true", 1.0 or a missing key
        	        	// leave it false.
        	        	boolean vip = false;
        	      		 try {
        	      			String plusString = obj_image.get("vip").toString();
        	    			if("1".equals(plusString)){
        	    			vip = true;
        	    			}
        	    		} catch (JSONException e) {
        	    		    e.printStackTrace();
        	    		    FirebaseCrash.report(e);
        	    		}
        	     		
        	     		 String timestamp = null;
        	      		 try {
        	      			timestamp = obj_image.get("Timestamp").toString();
        	    		} catch (JSONException e) {
        	    		    e.printStackTrace();
        	    		}
        	       
        	            // When showNsfw is true every parsed entry is added; otherwise only
        	            // entries whose nsfw is not 1.
        	            if(showNsfw){
        	            picList.add(new PicObject(imageID,imagepath,imagename,catArray,source,timestamp,vip,0,0));
        	            }else{
        	            if(nsfw != 1){
        	            picList.add(new PicObject(imageID,imagepath,imagename,catArray,source,timestamp,vip,0,0));
        	            }
        	            }
        	        }

            	// The list is replaced, not merged, before the refresh; a response with no usable
            	// entries still leaves an empty list.
            	ThreadPoolAndBase.top50List = picList;
        		frag_top50.refresh();     
               
       		
            }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        	Log.e("TOP 50 error", "ERROR"+error);
            Toast toast = Toast.makeText(MainActivity.context, "Timeout! Trying again....", Toast.LENGTH_LONG);
            toast.show();
            
        }
    });
    
    
    // 5000 ms first timeout, up to 3 retries, backoff multiplier 2: timeouts grow 5000, 15000,
    // 45000, 135000 ms before the error listener runs.
    request.setRetryPolicy(new DefaultRetryPolicy(5000,
            3, 2));
    
    // Prefers the main activity's queue and falls back to the splash screen's queue while the main
    // one is not set.
    if(MainActivity.queue != null){
    MainActivity.queue.add(request);
    }else{
    Splashscreen.queue.add(request);	
    }
}

}
