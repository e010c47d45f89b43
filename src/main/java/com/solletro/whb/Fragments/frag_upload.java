/*
 * Lets the user pick one image from the device and upload it, with details, to a server. Picking
 * starts at getPermissionFile, which either asks for storage permission or calls goFurther to open
 * AlbumSelectActivity for a single image; setImages then takes the selection, checks the daily
 * count and file size, and hands it to frag_upload_placeholder.ShowDetails. encodeImagetoString
 * later decodes, compresses and Base64-encodes the file in the background, after which
 * triggerImageUpload posts it with the source, category and source-type values held by
 * frag_upload_placeholder. Steps pass data through static fields, so only one upload is tracked at
 * a time.
 */
package com.solletro.whb.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class frag_upload extends Fragment {

    /**
     * Static so that goFurther, itself static, can swap its click listener.
     */
    public static ImageView add;
    /**
     * Set by setImages to the accepted image; bitmap and encodedString hold the encode result that
     * triggerImageUpload reads.
     */
    static Image image;
    static Bitmap bitmap;
    static String encodedString = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_upload,container,false);

        add = v.findViewById(R.id.upload_add);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPermissionFile();
            }
        });


        return v;
    }

    /**
     * Returns the stored daily_upload count after resetting it to 0 when the stored two-digit day
     * of month differs from today's; only the day is compared, so a last use on the 5th of one
     * month and the next on the 5th of the following month keeps the old count.
     */
    private static int getUploadCount(){
        SharedPreferences data = MainActivity.acti.getSharedPreferences("Uploads", Context.MODE_PRIVATE);

        String day = (String) DateFormat.format("dd",   new Date());


        if(!data.getString("day","0").equals(day)){
            data.edit().putInt("daily_upload",0).apply();
        }

        // Today's day is written on every call, so the next comparison is made against it.
        data.edit().putString("day",day).apply();

        return data.getInt("daily_upload",0);
    }

    /**
     * Needs MainActivity.acti to be set; without permission it requests read and write access with
     * request code 100 and does not open the picker in this call.
     */
    public static void getPermissionFile() {
        Log.e("PERMI","PERMI 1");
        if (ContextCompat.checkSelfPermission(MainActivity.acti,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e("PERMI","PERMI 12");
            ActivityCompat.requestPermissions(MainActivity.acti,new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},100);
        }else{
            Log.e("PERMI","PERMI 13");
            goFurther();
        }

    }

    /**
     * After the first picker launch the add button's listener is replaced, so later taps open the
     * picker directly and skip the permission check.
     */
    public static void goFurther(){
        Log.e("PERMI","PERMI 22");
        Intent i = new Intent(MainActivity.context, AlbumSelectActivity.class);
        // The limit of 1 restricts AlbumSelectActivity to one selection; its result is delivered
        // to MainActivity.acti with request code 2000.
        i.putExtra("limit",1);
        // set limit for image selection
        MainActivity.acti.startActivityForResult(i, 2000);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.context, AlbumSelectActivity.class);
                i.putExtra("limit",1);
                MainActivity.acti.startActivityForResult(i, 2000);
            }
        });

    }
    /**
     * Expects a non-empty list; only the first entry is measured and kept.
     */
    public static void setImages(ArrayList<Image> images){
        Log.e("Image size"+images.get(0).toString(),getUploadCount()+"Size: "+images.get(0).path + " "+new File(images.get(0).path).length());
       // At most 30 uploads per day as counted by getUploadCount, and only files under 7,000,000
       // bytes; e.g. a 6,500,000-byte file passes, a 7,200,000-byte one is refused with a toast.
       if(getUploadCount() < 30){
           if(new File(images.get(0).path).length() < 7000000){
               // ShowDetails receives the whole list, while image keeps the first entry for the
               // later encode step.
               frag_upload_placeholder.ShowDetails(images);
               image = images.get(0);
           }
           else{
               Toast.makeText(MainActivity.acti,"Bild zu groß! Wähle eine Anderes",Toast.LENGTH_LONG).show();

           }
       }else{
           Toast.makeText(MainActivity.context,"Limit erreicht, bitte versuche es morgen nochmal",Toast.LENGTH_LONG).show();
       }

    }

    public static void encodeImagetoString(final Image image) {
        new AsyncTask<Void, Void, String>() {

            protected void onPreExecute() {

            };

            @Override
            protected String doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size above 1 makes the decoder return a bitmap smaller than the file,
                // cutting memory use and upload size.
                options.inSampleSize = 3;
                bitmap = BitmapFactory.decodeFile(image.path,
                        options);
                // A file the decoder cannot read yields null; returning null makes onPostExecute
                // show an error instead of uploading.
                if (bitmap == null) return null;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Must compress the Image to reduce image size to make upload easy
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                byte[] byte_arr = stream.toByteArray();
                // Encode Image to String
                encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                // An empty string, unlike null, signals success to onPostExecute.
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                if (msg == null) {
                    Toast.makeText(MainActivity.context,"Bild konnte nicht gelesen werden",Toast.LENGTH_LONG).show();
                    return;
                }

                Log.e("ASYNC UPLOAD ENCODE"," "+bitmap.getWidth());
                // The upload starts on the main thread after encoding has finished, so
                // encodedString is already set when getParams reads it.
                triggerImageUpload();
            }
        }.execute(null, null, null);
    }

    private static void triggerImageUpload() {

        // The server's reply body, whatever it says, is shown as a toast; failures show the Volley
        // error message instead.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://uploads.example/ImageUpload/image_upload.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Show response on activity
                        Log.w("ERROR UPLOADING", " ERROR" + s);
                        Toast.makeText(MainActivity.context,s,Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(MainActivity.context,"TEST : "+volleyError.getMessage(),Toast.LENGTH_LONG).show();

                        Log.w("ERROR UPLOADING", " ERROR" + volleyError.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Fields are built when Volley sends the request; Hashtable throws on null values,
                // so quelle must be set by then.
                Map<String, String> map = new Hashtable<String, String>();

                 map.put("image", encodedString);
                map.put("source",frag_upload_placeholder.quelle);
                // sourceIsLink carries the index of the radio button checked in
                // frag_upload_details.
                map.put("categoryId",String.valueOf(frag_upload_placeholder.cat));
                map.put("sourceIsLink",String.valueOf(frag_upload_placeholder.sourceIsALink));
                Log.w("UPLOADING INFOS"," source"+frag_upload_placeholder.quelle+" cat: "+ frag_upload_placeholder.cat+" siAL: "+frag_upload_placeholder.sourceIsALink);
                return map;
            }
        };
        // A new request queue is created for each upload.
        Volley.newRequestQueue(MainActivity.context).add(stringRequest);

    }


}
