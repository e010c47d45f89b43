/*
 * Runs the startup screen: it initialises Realm and a Volley queue, shows frag_splash and checks
 * the internet permission and connectivity. It then either starts ThreadPoolAndBase.init or shows
 * frag_noconnection. Progress comes back through the static handler, whose "INDEX_READY" message
 * starts image loading, and through onPicturesLoaded, which shrinks the progress bar and then
 * opens MainActivity. Static fields acti, fr, queue and handler carry the activity and its
 * fragment manager to the static methods, so onCreate must run before any of them is used.
 */
package com.solletro.whb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solletro.whb.Fragments.frag_closeapp;
import com.solletro.whb.Fragments.frag_noconnection;
import com.solletro.whb.Fragments.frag_splash;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.Objects.Category;

import io.realm.Realm;

import java.util.ArrayList;

public class Splashscreen extends AppCompatActivity {
    public static ArrayList<String> cat_temp_list = new ArrayList();
    public static ArrayList<Category> cat_temp_list_raw = new ArrayList();
    /**
     * The running splash activity, used as the context by the static methods here.
     */
    public static Activity acti;

    /**
     * Null until onCreate runs; showCloseApp exits the process when it is null.
     */
    static FragmentManager fr;
    private boolean _readyToFinish;
    public static RequestQueue queue;
    public static Handler handler;


    /**
     * Replaces the splash content with frag_closeapp. If the transaction throws
     * IllegalStateException, it schedules Splashscreen to start again 100 ms later through
     * AlarmManager and then ends the process.
     */
    public static void showCloseApp() {
        try {
            if (fr != null) {
                fr.beginTransaction().replace(R.id.spash_container, new frag_closeapp()).commitAllowingStateLoss();
            } else {
                System.exit(0);
            }
        } catch (IllegalStateException e) {
            Intent mStartActivity = new Intent(acti, Splashscreen.class);
            int mPendingIntentId = 123456;
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code
            // before creating this one.
            PendingIntent mPendingIntent = PendingIntent.getActivity(acti, mPendingIntentId, mStartActivity,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) acti.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Realm must be initialised before anything opens a Realm, so this comes early in
        // onCreate.
        Realm.init(getApplicationContext());
        queue = Volley.newRequestQueue(this);
        // On KitKat and later the window may draw behind a translucent navigation bar, which is
        // why the soft-key spacer below is sized to that bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_splash_screen);
        // The spacer is resized only when the bar height is above zero; otherwise it keeps its
        // layout height.
        if (getSoftButtonsBarHeight() > 0) {
            LinearLayout softKeyContainer = findViewById(R.id.SoftKeyContainer);
            ViewGroup.LayoutParams params = softKeyContainer.getLayoutParams();
            params.height = getSoftButtonsBarHeight();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            softKeyContainer.setLayoutParams(params);
        }

        acti = this;
        fr = getSupportFragmentManager();
        fr.beginTransaction().replace(R.id.spash_container, new frag_splash()).commit();
        // Runs on the main thread and switches on msg.obj's text, so every message must carry a
        // non-null obj.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                Log.e("MESSAGE SPLASH", "asd" + msg.obj);
                super.handleMessage(msg);

                switch (msg.obj.toString()) {
                    case "INDEX_READY":
                        SharedPreferences pref = acti.getSharedPreferences("START", Context.MODE_PRIVATE);
                        // The first_2 flag is cleared once; later runs find it already false.
                        if (pref.getBoolean("first_2", true)) {
                            pref.edit().putBoolean("first_2", false).apply();
                        }
                        ThreadPoolAndBase.getAllImages(getApplicationContext());
                        break;
                }
            }
        };


        getPermissionsInternet();
        ThreadPoolAndBase.deleteCache(getApplicationContext());
    }


    /**
     * Builds the user categories, then after 700 ms shrinks the splash progress bar to nothing
     * over 100 ms. MainActivity is started and the splash finished only when that animation ends,
     * so this needs frag_splash.progressBar to be set.
     */
    public static void onPicturesLoaded() {
        final Intent intent = new Intent(acti, MainActivity.class);
        ThreadPoolAndBase.createUserCategories();
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                final Animation shrink = new ScaleAnimation(
                        1f, 0f, // Start and end values for the X axis scaling
                        1f, 0f, // Start and end values for the Y axis scaling
                        Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                        Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
                shrink.setFillAfter(true); // Needed to keep the result of the animation
                shrink.setDuration(100);


                shrink.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        acti.startActivity(intent);
                        acti.finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                if (frag_splash.progressBar != null) {
                    frag_splash.progressBar.startAnimation(shrink);
                }


            }
        }, 700);
    }


    /**
     * If INTERNET is granted, goes straight to checkConnections. Otherwise it requests INTERNET
     * and ACCESS_NETWORK_STATE with request code 1, unless a rationale should be shown, in which
     * case nothing further happens here.
     */
    public static void getPermissionsInternet() {


        if (ContextCompat.checkSelfPermission(acti, android.Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(acti,
                    android.Manifest.permission.INTERNET)) {

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(acti,
                        new String[]{android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE},
                        1);


            }
        } else {
            checkConnections();

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0) {
                    int n = grantResults[0];
                }
                break;
            }
            // Only a grant of the first permission, INTERNET, continues to checkConnections.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkConnections();

                }
                break;
            }
        }
    }


    /**
     * When offline and offline mode is off, shows frag_noconnection after 1 s;
     * commitAllowingStateLoss avoids a throw if state was saved meanwhile. When online, or in
     * offline mode, starts ThreadPoolAndBase.init.
     */
    private static void checkConnections() {
        if (!ThreadPoolAndBase.isConnected(acti) && !acti.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    fr.beginTransaction().replace(R.id.spash_container, new frag_noconnection()).commitAllowingStateLoss();
                }
            }, 1000);

        } else {
            // In offline mode this path is taken even without a connection.
            new ThreadPoolAndBase().init(acti);

        }
    }

    /**
     * Puts frag_splash back and reruns the permission and connection checks from the start.
     */
    public static void refresh() {
        fr.beginTransaction().replace(R.id.spash_container, new frag_splash()).commit();
        getPermissionsInternet();
    }

    /**
     * Returns the navigation bar height as real minus usable display height, e.g. 1920 real and
     * 1794 usable give 126 px; below API 17 it returns 0.
     */
    @SuppressLint("NewApi")
    private int getSoftButtonsBarHeight() {
        // getRealMetrics is only available with API 17 and +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }

}
