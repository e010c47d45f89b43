/*
 * Lists the saved favourites from FavoriteStore at max600 size and shares the same list with
 * ThreadPoolAndBase.favoriteList, which getCount reads. Tapping a row opens it full screen.
 * Tapping its use button either downloads at once or asks for storage permission with code 1221,
 * and leaves the index in tappedPosition for the static download() to pick up later. A download
 * fetches the image with Volley, saves it as JPEG in an app-named folder on external storage,
 * offers it in a share chooser (request code 200), raises a local and a server-side download count
 * and scans the file into the media store.
 */
package com.solletro.whb.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solletro.whb.Fragments.frag_main_3;
import com.solletro.whb.Helper.FavoriteStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.Favorite;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class frag_main_3_adapter extends ArrayAdapter<Favorite> {


    /**
     * Static so that download() can reach it without an adapter instance; each new adapter
     * replaces it with FavoriteStore's current favourites.
     */
    static ArrayList<PicObject> list;
    /**
     * Written on every use-button tap, after getPermission has already run, and read by
     * download(); it holds the last tapped row.
     */
    public static int tappedPosition;


    public frag_main_3_adapter(Context context, int resource) {
        super(context, resource);
        list = FavoriteStore.getFavorites();
        // Both fields now refer to the same list object, so getCount and getView agree on the
        // number of rows as long as neither is reassigned.
        ThreadPoolAndBase.favoriteList = list;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflated fresh on each call, so listeners and images are never carried over from a
        // recycled row.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_main_3_content, parent, false);

        TextView use = convertView.findViewById(R.id.use);
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When permission is already granted, the download starts at once with this
                // position. Otherwise a request with code 1221 is made, and tappedPosition keeps the
                // index for download().
                getPermission(position);
                tappedPosition = position;
            }
        });

        ImageView pic = convertView.findViewById(R.id.fragment_main_3_content_cover);
        // Thumbnails use the fixed max600 base with the picture name appended, not the object's
        // getUrl that the download uses.
        Picasso.with(MainActivity.context)
                .load("http://api.example/apps/F5x281OPEX/whb/Images/max600/".concat(list.get(position).getPicName()))
                .into(pic);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThreadPoolAndBase.setShowing(list.get(position));
                ThreadPoolAndBase.contentListPosition = position;
                // Mode 2 is passed here, while the other adapters pass 0, 4 and 5.
                MainActivity.showFullScreen(2);
            }
        });
        return convertView;
    }

    private void getPermission(int pos) {
        // Only the write permission is checked, but both read and write are requested; the result
        // goes to the activity's permission callback under code 1221.
        if (ContextCompat.checkSelfPermission(MainActivity.context, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.acti, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 1221);
        } else {
            downloadImage(list.get(pos));
        }

    }


    private static void downloadImage(final PicObject obj) {
        // getUrl and getPicName are joined with no separator, so getUrl has to end with "/"; the
        // 0, 0 size limits make Volley decode the image at full size.
        ImageRequest imageRequest = new ImageRequest(obj.getUrl().concat(obj.getPicName()), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if (response != null) {
                    File imagesFolder = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name));
                    // mkdirs returns false when the folder already exists, so success is only
                    // logged and does not stop the save.
                    boolean success = imagesFolder.mkdirs();
                    Log.e("MKdiRS", "MK: " + success + " " + obj.getUrl() + response);
                    File file = new File(imagesFolder, obj.getPicName());
                    // A picture name that resolves outside the app folder, e.g. "../x.jpg", gets
                    // the not-downloaded toast and nothing is written.
                    if (!isInsideFolder(imagesFolder, file)) {
                        Toast.makeText(MainActivity.context, MainActivity.acti.getString(R.string.not_downloaded), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An earlier copy with the same name is removed first, so the new JPEG
                    // replaces it.
                    if (file.exists()) {
                        file.delete();
                    }
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // If the file cannot be opened, nothing is saved, shared or counted.
                        return;
                    }

                    // Always written as JPEG at quality 90, whatever the source format, which
                    // matches the image/jpeg type given to the share intent.
                    response.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    try {
                        out.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        out.close();

                        // The chooser starts only after close succeeds; if close throws, sharing
                        // is skipped, but the counter and media scan below still run.
                        Uri uri = Uri.fromFile(new File(file.getAbsolutePath()));
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType("image/jpeg");
                        MainActivity.acti.startActivityForResult(Intent.createChooser(intent, MainActivity.context.getString(R.string.set_as)), 200);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Counted for every file that was opened for writing, even when flush or close
                    // failed.
                    incrementCounter(obj.getId());
                    // Scanning adds the saved file to the media store so gallery apps can list it;
                    // the callback only logs.
                    MediaScannerConnection.scanFile(MainActivity.context, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
                }
            }
        }, 0, 0, null, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or decode failures only show a toast, and no file is touched.
                Toast.makeText(MainActivity.context, MainActivity.acti.getString(R.string.not_downloaded), Toast.LENGTH_SHORT).show();
            }
        });
        // Each download creates its own request queue.
        Volley.newRequestQueue(MainActivity.context).add(imageRequest);

    }

    @Override
    public int getCount() {
        // The no_favs view shows only when the list has no items.
        boolean hasFavorites = ThreadPoolAndBase.favoriteList.size() > 0;
        if (!hasFavorites) {
            frag_main_3.no_favs.setVisibility(View.VISIBLE);
        } else {
            frag_main_3.no_favs.setVisibility(View.INVISIBLE);
        }
        return ThreadPoolAndBase.favoriteList.size();
    }

    private void openFavorite(Favorite favorite) {
    }

    /**
     * The same canonical-path check as in the category adapter: true only when file resolves
     * beneath folder, and false on any IOException.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    private static void incrementCounter(int id) {

        SharedPreferences prefs = MainActivity.acti.getSharedPreferences("ADS", Context.MODE_PRIVATE);
        int count = prefs.getInt("downs", 0);
        // commit writes synchronously, so the value read back below is already the incremented
        // one, e.g. 2 becomes 3.
        prefs.edit().putInt("downs", count + 1).commit();
        int c = prefs.getInt("downs", 0);
        // Only logs whether the count is 3 or more and odd; nothing in this method acts on it.
        Log.e("SHOW ADD", "COIMT: " + c + " " + c % 2 + " " + (c >= 3 && c % 2 == 1));
        String url = "http://api.example/apps/F5x281OPEX/whb/updateDownloadCounter.php?id=" + id;
        // Sends the picture id to the server; success and error are both ignored, so the local
        // count rises even if this request fails.
        StringRequest r = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        Volley.newRequestQueue(MainActivity.context).add(r);

    }

    /**
     * Downloads the row stored in tappedPosition from the static list; the list must still hold
     * that index when this runs.
     */
    public static void download() {
        downloadImage(list.get(tappedPosition));
    }
}
