/*
 * Holds the app's shared picture and category state in static fields and runs the background
 * loading that fills it. The constructor builds an eight-thread pool. init, loadTop50,
 * loadNewcomer and getAllImages either restore a list serialized under the app folder's .Offline
 * directory, when the "offline" preference is set, or queue a loader task on that pool. They then
 * notify the splash screen or a fragment on the main looper. Category, discover and unseen lists
 * are built by filtering mainList, and getPrev/getNext move contentListPosition through
 * contentList to set showing. Where mainList is empty, several methods schedule the splash screen
 * through AlarmManager and end the process.
 */
package com.solletro.whb.Helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solletro.whb.Fragments.frag_fullscreen;
import com.solletro.whb.Fragments.frag_main_1_placeholder;
import com.solletro.whb.Fragments.frag_main_2;
import com.solletro.whb.Fragments.frag_newcomer;
import com.solletro.whb.Fragments.frag_top50;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.Category_simple;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.R;
import com.solletro.whb.Splashscreen;
import com.solletro.whb.Threads.LoadAllPicturesThread;
import com.solletro.whb.Threads.NewcomerLoadThread;
import com.solletro.whb.Threads.Top50LoadThread;
import com.solletro.whb.Threads.getIndexListThread;
import com.solletro.whb.billing.StartInAppBilling;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * All fields are static, so every caller shares one set of lists and one pool; getInstance returns
 * whichever instance was constructed or set last.
 */
public class ThreadPoolAndBase {

    public static boolean AdsEnabled = true;
    /**
     * When true, getPrev and getNext move discover_position by the same step as
     * contentListPosition.
     */
    public static boolean discover_on;

    public static int discover_position;
    public static int AdCount = 3;
    public static int mainListPosition;
    public static int currentCategoryPosition;
    /**
     * Index of showing within contentList; getPrev and getNext only move it to valid indexes, and
     * fetchNext prefetches the entry after it.
     */
    public static int contentListPosition;

    /**
     * Set by loadUnseen to a shuffled, category-filtered list of unseen pictures; null until then.
     */
    public static ArrayList<PicObject> unseenList;
    public static ArrayList<PicObject> newImages;
    /**
     * Null until a restore or loader thread sets them; getTop50List and getNewcomerList hand out
     * an empty list instead of null.
     */
    public static ArrayList<PicObject> top50List;
    public static ArrayList<PicObject> newcomerList;
    /**
     * Full picture catalogue; getMainList and getShowing treat an empty list as lost state and
     * restart the app.
     */
    public static ArrayList<PicObject> mainList = new ArrayList<>();
    public static ArrayList<PicObject> contentList = new ArrayList<>();
    /**
     * Replaced by createCategoryList with the newest-first pictures of the selected category.
     */
    public static ArrayList<PicObject> currentCategoryList = new ArrayList<>();
    public static ArrayList<PicObject> favoriteList = new ArrayList<>();
    public static ArrayList<PicObject> pic_day = new ArrayList<>();
    /**
     * Replaced wholesale by createUserCategories and copied by the discover and unseen builders
     * before filtering.
     */
    public static ArrayList<Category_simple> user_categories = new ArrayList<>();


    public static Category_simple currentCategory;


    /**
     * Picture currently displayed; getShowing falls back to the first mainList entry while it is
     * null.
     */
    public static PicObject showing;
    public static PicObject pic_of_day;


    /**
     * Overwritten by the constructor and by setsInstance.
     */
    static ThreadPoolAndBase sInstance;
    /**
     * Core and maximum sizes are equal, so the pool never grows past 8 threads and extra tasks
     * wait in the unbounded queue; the one-second keep-alive only applies to threads above the
     * core size, which this pool never creates.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_TIME = 1;

    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * Replaced together with mThreadPool whenever a new pool is built.
     */
    private static BlockingQueue<Runnable> mWorkQueue;

    /**
     * Shared by the static loaders and the instance methods; null until the constructor or one of
     * the loaders builds it.
     */
    private static ThreadPoolExecutor mThreadPool;

    /**
     * Created by LadeDialogWirdGeladen and handed out by getDialogWirdGeladen.
     */
    static dialog_load _dialogWirdGeladen;

    /**
     * Keyed by integer category id; replaced by the restored index in init and read by
     * createUserCategories and getColor.
     */
    public static HashMap<Integer,Category_simple> categories = new HashMap<>();

    /**
     * Last Snackbar from getPrev or getNext, kept so the next successful move can dismiss it.
     */
    public static Snackbar snackbar;

    public static String Link = "http://content.example/apps/F5x281OPEX/whb/";

    /**
     * Returns mainList when it has entries. A null or empty list means the process lost its state:
     * with a context, a Splashscreen launch is scheduled 100 ms ahead and the process exits; the
     * return after System.exit is not reached, because exit does not return normally.
     */
    public static ArrayList<PicObject> getMainList(Context context) {
        if (mainList == null || mainList.size() == 0) {
            // Without a context no alarm can be set, so the process just exits.
            if (context == null) {
                System.exit(0);
            }
            // Restart the app through the splash screen when the list is lost
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 123456, new Intent(context, Splashscreen.class), PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC, unlike RTC_WAKEUP, does not wake a sleeping device; the launch then waits until
            // the device is awake.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
            return new ArrayList<PicObject>();
        }
        return mainList;
    }


    /**
     * Returns the active network, or null when none is active.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } else {
            Toast.makeText(context, "FATAL ERROR 0", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * True once the int "triggerSP" in the "plus" preferences exceeds 25; a missing key reads as
     * 5, so a fresh install is not excluded.
     */
    public static boolean isPLUSexcluded(Context context) {
        SharedPreferences settings = context.getSharedPreferences("plus", 0);
        return settings.getInt("triggerSP", 5) > 25;
    }

    public static boolean isPLUSActivated(Context context) {
        SharedPreferences settings = context.getSharedPreferences("plus", 0);
        return settings.getBoolean("plus", false);
    }
    public static boolean isPLUSManualActivated(Context context) {
        SharedPreferences settings = context.getSharedPreferences("plus", 0);
        return settings.getBoolean("plusManual", false);
    }
    public static boolean isPLUSAppsActivated(Context context) {
        SharedPreferences settings = context.getSharedPreferences("plus", 0);
        return settings.getBoolean("plusApps", false);
    }
    /**
     * Counts only the three stored flags, so an exclusion through triggerSP does not count here.
     */
    public static boolean isAnyRealPlusActivated(Context context) {
        return isPLUSManualActivated(context)||isPLUSAppsActivated(context)||isPLUSActivated(context);
    }
    /**
     * Also accepts the exclusion threshold: with all three flags false and triggerSP 26, this
     * returns true while isAnyRealPlusActivated returns false.
     */
    public static boolean isAnyPlusActivated(Context context) {
        return isPLUSManualActivated(context)||isPLUSAppsActivated(context)||isPLUSActivated(context)||isPLUSexcluded(context);
    }

    /**
     * False both when no network is active and when the active one is not connected yet.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo netInfo = getNetworkInfo(context);
        return netInfo != null && netInfo.isConnected();
    }


    /**
     * Returns showing, or the first mainList entry when nothing has been set. An empty mainList
     * first triggers the same delayed restart and exit as getMainList.
     */
    public static PicObject getShowing(Context context) {
        if (mainList == null || mainList.size() == 0) {
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 123456, new Intent(context, Splashscreen.class), PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
            return null;
        }
        if (showing != null) {
            return showing;
        } else {
            // Each getMainList call re-checks the list and would itself restart and exit if the
            // list had become empty.
            if (getMainList(context) != null && getMainList(context).size() > 0) {
                if (getMainList(context).size() > 0) {
                    return getMainList(context).get(0);
                } else {
                    PendingIntent mPendingIntent = PendingIntent.getActivity(context, 123456, new Intent(context, Splashscreen.class), PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    System.exit(0);
                }
            } else {
                MainActivity.acti.finish();
            }
        }
        return null;
    }

    /**
     * Needs a non-null picture, because the log line reads its id and name.
     */
    public static void setShowing(PicObject showing) {
        ThreadPoolAndBase.showing = showing;
        Log.e("SET SHOWING", "SHOWING: " + showing.getId() + " " + showing.getPicName());
    }

    /**
     * Rebuilds user_categories from the categories map. A category is kept when
     * FavoriteStore.isCatinList is true for its id, and the result is sorted by sortvalue. The
     * NSFW flag comes from the "settings" preferences of MainActivity's context, else from the
     * splash activity. It stays true when neither is available or the key is missing.
     */
    public static void createUserCategories() {
        ArrayList<Category_simple> result = new ArrayList<>();
        Context con;
        boolean showNsfw = true;
        if (MainActivity.context != null) {
            con = MainActivity.context;
            SharedPreferences sp = con.getSharedPreferences("settings", Context.MODE_PRIVATE);
            showNsfw = sp.getBoolean("NSFW", true);
        } else if (Splashscreen.acti != null) {
            con = Splashscreen.acti;
            SharedPreferences sp = con.getSharedPreferences("settings", Context.MODE_PRIVATE);
            showNsfw = sp.getBoolean("NSFW", true);
        }
        for (Category_simple cat : categories.values()) {
            if (FavoriteStore.isCatinList(cat.getID())) {
                // Category 11 is only shown when NSFW content is allowed
                if (showNsfw || cat.getID() != 11) {
                    result.add(cat);
                }
            }
        }
        // Subtraction comparator, ascending: sortvalues 2 and 7 give -5, so 2 comes first.
        // Collections.sort is stable, so ties keep the HashMap iteration order of categories.
        Collections.sort(result, new Comparator<Category_simple>() {
            @Override
            public int compare(Category_simple o1, Category_simple o2) {
                return o1.getSortvalue() - o2.getSortvalue();
            }

        });
        // A new list is assigned rather than the old one changed, so copies the discover and
        // unseen builders already took are unaffected.
        user_categories = result;
    }

    /**
     * Changes what getInstance returns without building a pool.
     */
    @SuppressWarnings("unused")
    public static void setsInstance(ThreadPoolAndBase sIns) {
        sInstance = sIns;
    }

    /**
     * Registers itself as sInstance and replaces the static pool and queue, so a second
     * construction drops the static reference to the earlier pool.
     */
    public ThreadPoolAndBase() {
        sInstance = this;

        mWorkQueue = new LinkedBlockingQueue<Runnable>();
        mThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mWorkQueue
        );
    }

    /**
     * Never returns null; before loading, callers get a fresh empty list, and anything added to it
     * is not kept.
     */
    public static ArrayList<PicObject> getTop50List() {
        if (top50List == null) {
            return new ArrayList<PicObject>();
        } else {
            return top50List;
        }
    }

    /**
     * Reads the category map from .Offline/IndexList.desire under the folder named after the app
     * on external storage. The app name comes from Splashscreen.acti, so the splash activity must
     * exist. A missing file, read error, rejected class or unknown class is printed and yields
     * null, which init treats as the cue to download.
     */
    public HashMap<Integer,Category_simple> restoreIndexList() {

        File folder = new File(Environment.getExternalStorageDirectory(), Splashscreen.acti.getString(R.string.app_name) + "/.Offline/");
        File f = new File(folder, "IndexList.desire");
        // try-with-resources closes the stream whether reading succeeds or throws.
        try (ObjectInputStream ois = openOfflineList(f)) {
            // The cast only checks the outer HashMap type at runtime; key and value types are not
            // verified.
            @SuppressWarnings("unchecked") HashMap<Integer,Category_simple> catlist = (HashMap<Integer,Category_simple>) ois.readObject();
            return catlist;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Same restore for ContentList.desire, used by getAllImages as the source for mainList; it
     * also needs Splashscreen.acti for the folder name.
     */
    public static ArrayList<PicObject> restoreContentList() {
        File folder = new File(Environment.getExternalStorageDirectory(), Splashscreen.acti.getString(R.string.app_name) + "/.Offline/");
        File f = new File(folder, "ContentList.desire");
        try (ObjectInputStream ois = openOfflineList(f)) {
            @SuppressWarnings("unchecked") ArrayList<PicObject> contentList = (ArrayList<PicObject>) ois.readObject();
            return contentList;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the app name from the given context rather than Splashscreen.acti; the restored list
     * becomes top50List in loadTop50.
     */
    public static ArrayList<PicObject> restoreTop250List(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/.Offline/");
        File f = new File(folder, "Top250List.desire");
        try (ObjectInputStream ois = openOfflineList(f)) {
            @SuppressWarnings("unchecked") ArrayList<PicObject> list = (ArrayList<PicObject>) ois.readObject();
            return list;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Restores NewcomerList.desire the same way; loadNewcomer stores the result in newcomerList.
     */
    public static ArrayList<PicObject> restoreNewcomerList(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/.Offline/");
        File f = new File(folder, "NewcomerList.desire");
        try (ObjectInputStream ois = openOfflineList(f)) {
            @SuppressWarnings("unchecked") ArrayList<PicObject> list = (ArrayList<PicObject>) ois.readObject();
            return list;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a stream whose resolveClass accepts only names that isOfflineListClass allows, so
     * reading stops with InvalidClassException before any other class is resolved. Array
     * descriptors are unwrapped first, so an array of an allowed class passes, and arrays of
     * primitives pass without a check.
     */
    private static ObjectInputStream openOfflineList(File f) throws IOException {
        return new ObjectInputStream(new FileInputStream(f)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // Array descriptor names start with one '[' per dimension; stripping them all
                // handles nested arrays, e.g. "[[I" becomes "I".
                boolean array = name.startsWith("[");
                while (name.startsWith("[")) {
                    name = name.substring(1);
                }
                // Object element types are written as L...;, e.g. "[Ljava.lang.String;" becomes
                // "java.lang.String" before the allow-list check.
                if (array && name.startsWith("L") && name.endsWith(";")) {
                    name = name.substring(1, name.length() - 1);
                } else if (array && name.length() == 1) {
                    return super.resolveClass(desc);
                }
                if (!isOfflineListClass(name)) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in offline list");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Allows the app's Objects package by prefix and the listed JDK types by exact name.
     * java.lang.Number is needed because the serialized form of a boxed number also carries its
     * Number superclass descriptor, which passes through resolveClass too.
     */
    private static boolean isOfflineListClass(String name) {
        return name.startsWith("com.solletro.whb.Objects.")
                || name.equals("java.util.ArrayList") || name.equals("java.util.HashMap")
                || name.equals("java.util.Date") || name.equals("java.lang.String")
                || name.equals("java.lang.Number") || name.equals("java.lang.Integer")
                || name.equals("java.lang.Long") || name.equals("java.lang.Double")
                || name.equals("java.lang.Float") || name.equals("java.lang.Boolean");
    }

    /**
     * Loads the category index. With the "offline" preference set, a separate thread tries
     * restoreIndexList and falls back to queuing getIndexListThread; otherwise the download is
     * queued directly. Unlike the static loaders, it does not build a pool, so it relies on the
     * constructor having run.
     */
    public void init(final Context context) {

        {
            boolean cat_offline = context.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false);
            if (cat_offline) {
                // Restoring reads a file, so it runs off the calling thread; a restored map
                // replaces categories and is reported through handleState.
                new Thread(new Runnable() {
                    public void run() {
                        HashMap<Integer, Category_simple> catlist = restoreIndexList();
                        if (catlist == null) {
                            mThreadPool.execute(new getIndexListThread());
                        } else {
                            categories = catlist;
                            handleState("INDEX_DOWNLOAD_COMPLETED");
                        }

                    }
                }).start();

            } else {
                mThreadPool.execute(new getIndexListThread());
            }
        }
    }

    /**
     * Turns a loader state into a message for the splash screen handler; only
     * "INDEX_DOWNLOAD_COMPLETED" is mapped, to "INDEX_READY". Other states, or a missing handler,
     * only log. sendMessage queues the message on the handler's looper, so worker threads can call
     * this.
     */
    public void handleState(String state) {
        Log.i(state, "FINISHED" + MainActivity.handler + state);

        if (Splashscreen.handler != null) {
            Message msg = new Message();
            switch (state) {
                case "INDEX_DOWNLOAD_COMPLETED":
                    msg.obj = "INDEX_READY";
                    Splashscreen.handler.sendMessage(msg);
                    break;
            }
        }
    }

    /**
     * Returns null until an instance has been constructed or set.
     */
    public static ThreadPoolAndBase getInstance() {
        return sInstance;
    }

    /**
     * Collects the mainList pictures tagged with the name of frag_main_1_placeholder.category_,
     * newest first. It stores them in currentCategoryList and resets currentCategoryPosition to 0.
     * A null mainList or a missing selected category leads to the same delayed restart and exit as
     * getMainList.
     */
    public static ArrayList<PicObject> createCategoryList(final Context context) {
        // A new formatter per call, because SimpleDateFormat keeps parse state and is not meant to
        // be shared between threads; dates must match year-month-day hour:minute:second.
        final SimpleDateFormat dateFormatDateAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (getMainList(context) == null) {
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 123456, new Intent(context, Splashscreen.class), PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
            return new ArrayList<>();
        } else {
            ArrayList<PicObject> categoryPics;

            if (frag_main_1_placeholder.category_ == null) {
                PendingIntent mPendingIntent = PendingIntent.getActivity(context, 123456, new Intent(context, Splashscreen.class), PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);
                return new ArrayList<>();
            }
            currentCategoryPosition = 0;
            categoryPics = new ArrayList<>();

            for (PicObject obj : getMainList(context)) {
                // Each matching tag adds the picture again, so a picture whose tag list holds the
                // category name twice appears twice.
                for (String cat : obj.getCategory()) {
                    if (cat.equals(frag_main_1_placeholder.category_.getName())) {
                        categoryPics.add(obj);
                    }
                }
            }
            // Sorts oldest first by parsed date; the reverse below turns this into newest first.
            Collections.sort(categoryPics, new Comparator<PicObject>() {
                Date startDateTime1 = null;
                Date startDateTime2 = null;

                @Override
                public int compare(PicObject o1, PicObject o2) {
                    try {
                        startDateTime1 = dateFormatDateAndTime.parse(o1.getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        startDateTime2 = dateFormatDateAndTime.parse(o2.getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return (startDateTime1.compareTo(startDateTime2));
                }

            });
            // Because the sort is stable, pictures with equal dates keep their mainList order and
            // then end up in reverse of it.
            Collections.reverse(categoryPics);
            currentCategoryList = categoryPics;
            return categoryPics;
        }
    }

    /**
     * @param obj the object of the image which should be downloaded
     *            downloads an image of the given Pic-Object
     */
    public static void downloadPic(final PicObject obj) {
        // Requests url plus picName as a bitmap; 0, 0 means no downscaling. Volley runs both
        // listeners on the main thread, which lets them update frag_fullscreen's views directly.
        ImageRequest req = new ImageRequest(obj.getUrl().concat(obj.getPicName()), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                File folder = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name));
                // mkdirs also returns false when the folder already exists, so the result is only
                // logged.
                boolean mk = folder.mkdirs();
                Log.e("MKdiRS", "MK: " + mk);

                File f = new File(folder, obj.getPicName());

                // A previous file with the same name is removed so the new encoding replaces it.
                if (f.exists()) {
                    f.delete();
                }
                try {

                    FileOutputStream outputStream = new FileOutputStream(f);

                    // Always writes JPEG at quality 90, whatever format the server sent, so the
                    // saved bytes differ from the original.
                    response.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    try {
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                    try {
                        outputStream.close();
                        // The save dialog appears only after the stream closes without error; a
                        // flush failure is printed but does not prevent it.
                        frag_fullscreen.showSaveDialog(new File(f.getAbsolutePath()));
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                } catch (FileNotFoundException e) {

                    e.printStackTrace();
                }
                // Progress and the save button are reset whether or not writing succeeded, and the
                // download is counted in either case.
                frag_fullscreen.fs_progress.setVisibility(View.INVISIBLE);
                frag_fullscreen.save.setEnabled(true);
                incrementCounter(obj.getId());

                // Asks the media scanner to index the file so gallery apps list it; the callback
                // only logs.
                MediaScannerConnection.scanFile(MainActivity.context, new String[]{f.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);

                    }
                });
            }
        }, 0, 0, null, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the button is re-enabled and a toast is shown; no download is
                // counted.
                frag_fullscreen.fs_progress.setVisibility(View.INVISIBLE);
                frag_fullscreen.save.setEnabled(true);
                Toast.makeText(MainActivity.context, MainActivity.acti.getString(R.string.not_downloaded), Toast.LENGTH_SHORT).show();
            }
        });


        // A new request queue is created for each download instead of reusing one.
        Volley.newRequestQueue(MainActivity.context).add(req);
	}
    /**
     * Increments the persisted "downs" count in the "ADS" preferences, may show an interstitial,
     * then reports the picture id to the remote download counter without handling the reply.
     */
    private static void incrementCounter(int id) {
        SharedPreferences prefs = MainActivity.acti.getSharedPreferences("ADS", Context.MODE_PRIVATE);
        int count = prefs.getInt("downs", 0);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the next read already sees count + 1.
        prefs.edit().putInt("downs", count + 1).apply();
        // Worked case: stored 4 becomes 5, and 5 >= 3 with 5 % 2 == 1 shows an interstitial; the
        // next download makes 6, which does not.
        count = prefs.getInt("downs", 0);
        Log.e("SHOW ADD", "COIMT: " + count + " " + count % 2 + " " + (count >= 3 && count%2==1));
        // Show an interstitial on every second download from the third one on
        if (count >= 3 && count%2==1) {
            frag_fullscreen.showInterstitial();
        }

        // The id goes into the query string; both listeners ignore the result, so a failed report
        // is lost.
        String URL = "http://counter.example/apps/F5x281OPEX/whb/updateDownloadCounter.php?id=" + id;
        RequestQueue queue = Volley.newRequestQueue(MainActivity.context);
        StringRequest stringRequest = new StringRequest(Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        queue.add(stringRequest);
    }
    /**
     * Same fire-and-forget GET as the download counter, for favourites, with no local count and no
     * ad.
     */
    public static void incrementFavCounter(int id) {
        String URL = "http://counter.example/apps/F5x281OPEX/whb/updateFavoritesCounter.php?id=" + id;
        RequestQueue queue = Volley.newRequestQueue(MainActivity.context);
        StringRequest stringRequest = new StringRequest(Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        queue.add(stringRequest);
    }
    /**
     * Same fire-and-forget GET for shares; share calls it before anything is shared.
     */
    public static void incrementShareCounter(int id) {
        String URL = "http://counter.example/apps/F5x281OPEX/whb/updateSharesCounter.php?id=" + id;
        RequestQueue queue = Volley.newRequestQueue(MainActivity.context);
        StringRequest stringRequest = new StringRequest(Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        queue.add(stringRequest);
    }

    /**
     * In offline mode, a worker thread tries restoreTop250List; a restored list becomes top50List
     * and frag_top50.refresh is posted to the main looper. Otherwise, or when online, a
     * Top50LoadThread is queued. The pool is built here if it is still null, so this works even
     * when no instance has been constructed.
     */
    public static void loadTop50(final Context context) {
        boolean offline = context.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false);
        if (offline) {
            new Thread(new Runnable() {
                public void run() {
                    ArrayList<PicObject> list = restoreTop250List(context);
                    if (list == null) {
                        // Both branches queue the same task; the null check only decides whether a
                        // pool must be built first.
                        if (mThreadPool == null) {
                            mWorkQueue = new LinkedBlockingQueue<>();
                            mThreadPool = new ThreadPoolExecutor(
                                    CORE_POOL_SIZE,
                                    MAXIMUM_POOL_SIZE,
                                    KEEP_ALIVE_TIME,
                                    KEEP_ALIVE_TIME_UNIT,
                                    mWorkQueue
                            );
                            mThreadPool.execute(new Top50LoadThread());
                        } else {
                            mThreadPool.execute(new Top50LoadThread());
                        }
                    } else {
                        top50List = list;
                        // The refresh touches views, so it is posted to the main looper instead of
                        // running on this worker thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                frag_top50.refresh();
                            }
                        });
                    }
                }
            }).start();
        } else {
            if (mThreadPool == null) {
                mWorkQueue = new LinkedBlockingQueue<>();
                mThreadPool = new ThreadPoolExecutor(
                        CORE_POOL_SIZE,
                        MAXIMUM_POOL_SIZE,
                        KEEP_ALIVE_TIME,
                        KEEP_ALIVE_TIME_UNIT,
                        mWorkQueue
                );
                mThreadPool.execute(new Top50LoadThread());
            } else {
                mThreadPool.execute(new Top50LoadThread());
            }
        }
    }

    /**
     * Mirrors loadTop50 with restoreNewcomerList, newcomerList, NewcomerLoadThread and
     * frag_newcomer.refresh.
     */
    public static void loadNewcomer(final Context context) {

        boolean offline = context.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false);
        if (offline) {
            new Thread(new Runnable() {
                public void run() {
                    ArrayList<PicObject> list = restoreNewcomerList(context);
                    if (list == null) {
                        if (mThreadPool == null) {
                            mWorkQueue = new LinkedBlockingQueue<>();
                            mThreadPool = new ThreadPoolExecutor(
                                    CORE_POOL_SIZE,
                                    MAXIMUM_POOL_SIZE,
                                    KEEP_ALIVE_TIME,
                                    KEEP_ALIVE_TIME_UNIT,
                                    mWorkQueue
                            );
                            mThreadPool.execute(new NewcomerLoadThread());
                        } else {
                            mThreadPool.execute(new NewcomerLoadThread());
                        }
                    } else {
                        newcomerList = list;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                frag_newcomer.refresh();
                            }
                        });
                    }
                }
            }).start();
        } else {
            if (mThreadPool == null) {
                mWorkQueue = new LinkedBlockingQueue<>();
                mThreadPool = new ThreadPoolExecutor(
                        CORE_POOL_SIZE,
                        MAXIMUM_POOL_SIZE,
                        KEEP_ALIVE_TIME,
                        KEEP_ALIVE_TIME_UNIT,
                        mWorkQueue
                );
                mThreadPool.execute(new NewcomerLoadThread());
            } else {
                mThreadPool.execute(new NewcomerLoadThread());
            }
        }
    }

    /**
     * Rebuilds unseenList; with entries it shows frag_main_2's unseen view and calls
     * MainActivity.showFullScreen(3), otherwise it only shows the no_unseen toast. It touches
     * views, so it must run on the main thread.
     */
    public static void loadUnseen() {
        unseenList = createRandomUnseenWithCategories();

        if (unseenList.size() <= 0) {
            Toast.makeText(MainActivity.context, MainActivity.acti.getString(R.string.no_unseen), Toast.LENGTH_SHORT).show();
        } else {
            frag_main_2.unseen.setVisibility(View.VISIBLE);
            MainActivity.showFullScreen(3);
        }
    }

    /**
     * Runs the billing task on AsyncTask's shared pool, not on this class's pool.
     */
    public static void startAdRemoval() {
        StartInAppBilling mAsyncTask = new StartInAppBilling();
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Moves back only from position 1 up to size - 1; at 0 it shows wrong_direction. The Snackbar
     * is kept in snackbar so the next move can dismiss it.
     */
    public void getPrev(Context context) {
        Log.e("GET PREV", "sd" + contentList.size() + " | " + contentListPosition);
        // The size check also rejects a position left past the end of a shorter list, e.g. size 3
        // with position 5.
        if (contentList.size() > contentListPosition && contentListPosition - 1 >= 0) {
            if (snackbar != null) {
                snackbar.dismiss();
            }
            showing = contentList.get(contentListPosition - 1);
            contentListPosition--;
            // discover_position moves only while discover_on is set; otherwise it stays where it
            // was.
            if(discover_on){
                discover_position--;
            }
        } else {
            if (frag_fullscreen.mainView != null) {
                // Falls back to a toast when the full-screen view is gone.
                snackbar = Snackbar.make(frag_fullscreen.mainView, context.getString(R.string.wrong_direction), Snackbar.LENGTH_LONG);
                snackbar.setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                }).setActionTextColor(Color.RED).show();
            } else {
                Toast.makeText(context, context.getString(R.string.wrong_direction), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Advances while position + 1 is a valid index: with 5 entries, positions 0 to 3 advance and 4
     * shows end_list. The position + 1 > 0 test rejects -1 and below. After a move, fetchNext
     * prefetches the entry after the new one.
     */
    public void getNext(Context context) {
        Log.e("GET Next", "sd" + contentList.size() + " | " + contentListPosition);
        if (contentList.size() > contentListPosition + 1 && contentListPosition + 1 > 0) {
            if (snackbar != null) {
                snackbar.dismiss();
            }
            showing = contentList.get(contentListPosition + 1);
            contentListPosition++;
            if(discover_on){
                discover_position++;
            }
            fetchNext();
        } else {
            if (frag_fullscreen.mainView != null) {
                snackbar = Snackbar.make(frag_fullscreen.mainView, context.getString(R.string.end_list), Snackbar.LENGTH_LONG);
                snackbar.setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                }).setActionTextColor(Color.RED).show();

            } else {
                Toast.makeText(context, context.getString(R.string.end_list), Toast.LENGTH_SHORT).show();
            }

        }
    }

    // Prefetches the next image (plain and blurred) in a size that fits the API level
    public static void fetchNext() {
        // quality is a path segment between url and file name. API 20 (KITKAT_WATCH) and below get
        // "/max600/", API 21 and 22 get "/max1000/", and API 23 (M) and above get none. For
        // example, API 22 loads url + "/max1000/" + name.
        String quality = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            quality = "";
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            quality = "/max600/";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            quality = "/max1000/";
        }
        // Nothing is prefetched at the last entry. The blurred version is fetched as its own
        // request because Picasso keeps a transformed image as a separate cache entry.
        if (contentListPosition + 1 < contentList.size()) {
            Picasso.with(MainActivity.context).load(contentList.get(contentListPosition+1).getUrl().concat(quality).concat(contentList.get(contentListPosition + 1).getPicName()))
                    .fetch();
            Picasso.with(MainActivity.context).load(contentList.get(contentListPosition+1).getUrl().concat(quality).concat(contentList.get(contentListPosition + 1).getPicName())).transform(new BlurTransformation(MainActivity.context)).fetch();
            Log.e("FETCH NEXT", "FEX" + contentList.get(contentListPosition+1).getUrl().concat(quality).concat(contentList.get(contentListPosition + 1).getPicName()));
        }
    }

    public static void refreshFavList() {
        favoriteList = FavoriteStore.getFavorites();
    }

    /**
     * Same flow as loadTop50 for the full list. On a successful restore, mainList is set before
     * Splashscreen.onPicturesLoaded is posted to the main looper.
     */
    public static void getAllImages(final Context context) {
        boolean offline = context.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false);
        if (offline) {
            new Thread(new Runnable() {
                public void run() {
                    ArrayList<PicObject> list = restoreContentList();
                    if (list == null) {
                        if (mThreadPool == null) {
                            mWorkQueue = new LinkedBlockingQueue<>();
                            mThreadPool = new ThreadPoolExecutor(
                                    CORE_POOL_SIZE,
                                    MAXIMUM_POOL_SIZE,
                                    KEEP_ALIVE_TIME,
                                    KEEP_ALIVE_TIME_UNIT,
                                    mWorkQueue
                            );
                            // LoadAllPicturesThread receives the context, unlike the top-50 and
                            // newcomer loaders.
                            mThreadPool.execute(new LoadAllPicturesThread(context));
                        } else {
                            mThreadPool.execute(new LoadAllPicturesThread(context));
                        }
                    } else {
                        Handler handler = new Handler(context.getMainLooper());
                        mainList = list;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Splashscreen.onPicturesLoaded();
                            }
                        });
                    }
                }
            }).start();
        } else {
            if (mThreadPool == null) {
                mWorkQueue = new LinkedBlockingQueue<>();
                mThreadPool = new ThreadPoolExecutor(
                        CORE_POOL_SIZE,
                        MAXIMUM_POOL_SIZE,
                        KEEP_ALIVE_TIME,
                        KEEP_ALIVE_TIME_UNIT,
                        mWorkQueue
                );
                mThreadPool.execute(new LoadAllPicturesThread(context));
            } else {
                mThreadPool.execute(new LoadAllPicturesThread(context));
            }
        }
    }

    public static ArrayList<PicObject> getNewcomerList() {
        if (newcomerList == null) {
            Log.e("GET", "NUZLL");
            return new ArrayList<>();
        } else {
            return newcomerList;
        }
    }

    /**
     * Counts the share, then shares the bitmap currently in frag_fullscreen.cover. The bitmap is
     * inserted into MediaStore and the returned content URI goes into an ACTION_SEND chooser with
     * a text. If insertImage returns null (the insert failed), the delayed restart and exit
     * follow. A cover without a drawable only shows a retry toast.
     */
    public static void share(Context context, int id) {
        incrementShareCounter(id);
        Drawable d = frag_fullscreen.cover.getDrawable();

        if (d != null) {
            // Requires the cover to hold a BitmapDrawable; any other drawable type fails the cast.
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, MainActivity.context.getString(R.string.app_name), null);
            if (path != null) {
                Uri imageUri = Uri.parse(path);
                if (imageUri != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    intent.setType("image/*");
                    String extra = MainActivity.context.getString(R.string.share_add);
                    // The text is share_add by default; half of the time it is replaced by a fixed
                    // promotional line, German when getLanguage returns "DE" and English
                    // otherwise.
                    if(getLanguage().equals("DE")){
                        if(new Random().nextBoolean()){
                            extra = "Diesen und noch viele mehr coole Hintergründe findest du in der App »CORE Hintergründe für WhatsApp« (Zur App: https://link.example/whb)";
                        }
                    }else{
                        if(new Random().nextBoolean()){
                            extra = "You can find this and many other cool wallpapers in the app »CORE Wallpapers for WhatsApp« (App: https://link.example/whb)";
                        }
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, extra);
                    // Without MainActivity.acti nothing is started, although the image has already
                    // been inserted and the share counted.
                    if (MainActivity.acti != null) {
                        MainActivity.acti.startActivity(Intent.createChooser(intent, "Share"));
                    }
                } else {
                    PendingIntent mPendingIntent = PendingIntent.getActivity(context, 123456, new Intent(context, Splashscreen.class), PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    System.exit(0);
                }

            } else {
                PendingIntent mPendingIntent = PendingIntent.getActivity(context, 123456, new Intent(context, Splashscreen.class), PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);
            }
        } else {
            Toast.makeText(context, "Bitte später versuchen!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new loading dialog on each call, replacing the stored one: no title, transparent
     * background, wrap-content size, not cancellable, then dialog_load's own init.
     */
    public static void LadeDialogWirdGeladen(Context context) {
        _dialogWirdGeladen = new dialog_load(context);
        // Android requires requestWindowFeature before setContentView and throws otherwise.
        _dialogWirdGeladen.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialogWirdGeladen.setContentView(R.layout.dia_load);
        _dialogWirdGeladen.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Copies the current window attributes so only width and height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(_dialogWirdGeladen.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        _dialogWirdGeladen.getWindow().setAttributes(lp);
        _dialogWirdGeladen.setCancelable(false);
        _dialogWirdGeladen.init();
    }

    /**
     * Opens the link with ACTION_VIEW; when no installed app can handle it, the not_downloaded
     * toast is shown instead.
     */
    public static void ShowInPlaystore(Context context, String link) {
        Uri uri = Uri.parse(link);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(
                    context,
                    MainActivity.acti.getString(R.string.not_downloaded),
                    Toast.LENGTH_LONG).show();

        }
    }

    public static dialog_load getDialogWirdGeladen() {
        return _dialogWirdGeladen;
    }

    /**
     * Deletes the app's cache directory on the pool. It does nothing when no pool exists yet or
     * the context is null, and any exception is swallowed.
     */
    public static void deleteCache(final Context context) {
        if (mThreadPool != null && context != null) {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        File dir = context.getCacheDir();
                        deleteDir(dir);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Deletes depth-first and stops at the first child that fails, returning false without trying
     * the rest. The directory itself goes last because File.delete only removes empty directories.
     * Null, or a path that is neither file nor directory (such as a missing one), returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Returns a shuffled copy of the mainList pictures that carry at least one user_categories
     * name, matched exactly and case-sensitively. A picture appears once even when several of its
     * tags match. With no user categories the result is empty.
     */
    public static ArrayList<PicObject> createRandomDiscoverAllWithCategories() {
        ArrayList<PicObject> list = new ArrayList<>(getMainList(MainActivity.acti));
        ArrayList<PicObject> result = new ArrayList<>();

        ArrayList<Category_simple> categories = new ArrayList<>(user_categories);

        ArrayList<String> categories_string = new ArrayList<>();
        for (Category_simple cat : categories) {
            categories_string.add(cat.getName());
        }

        // contains scans the name list, so the cost grows with pictures times tags times chosen
        // categories.
        for (PicObject obj : list) {
            boolean should_add = false;
            for (String category : obj.getCategory()) {
                if (categories_string.contains(category)) {
                    if (!should_add) {
                        should_add = true;
                    }
                }
            }
            if (should_add) {
                result.add(obj);
            }
        }
        Collections.shuffle(result);
        return result;
    }

    /**
     * Same filter and shuffle as the discover list, but it starts from SeenStore.getUnseenList
     * over mainList instead of the whole of mainList.
     */
    public static ArrayList<PicObject> createRandomUnseenWithCategories() {
        ArrayList<PicObject> list = new ArrayList<>(SeenStore.getUnseenList(getMainList(MainActivity.acti)));
        ArrayList<PicObject> result = new ArrayList<>();

        ArrayList<Category_simple> categories = new ArrayList<>(user_categories);

        ArrayList<String> categories_string = new ArrayList<>();
        for (Category_simple cat : categories) {
            categories_string.add(cat.getName());
        }

        for (PicObject obj : list) {
            boolean should_add = false;
            for (String category : obj.getCategory()) {
                if (categories_string.contains(category)) {
                    if (!should_add) {
                        should_add = true;
                    }
                }
            }
            if (should_add) {
                result.add(obj);
            }
        }
        Collections.shuffle(result);
        return result;
    }

    /**
     * Looks up a category by name, ignoring case, and returns its color string, or "#000000" when
     * none matches. When two categories share a name, the HashMap iteration order decides which
     * color wins.
     */
    public static String getColor(String catName) {
        Log.e("COLOR TPB", "name" + catName);

        for (Category_simple cat : categories.values()) {
            if (cat.getName().equalsIgnoreCase(catName)) {
                Log.e("COLOR TPB", "COL" + cat.getColor());
                return cat.getColor();
            }
        }

        return "#000000";
    }
    /**
     * Any German locale, whatever its country, gives "DE"; every other language gives "EN".
     */
    public static String getLanguage() {
        Locale current = Locale.getDefault();
        if (current.getLanguage().equals(new Locale("de").getLanguage())) {
            return "DE";
        } else {
            return "EN";
        }
    }
}
