/*
 * Runs the app's main screen: a three-page pager for categories, discover and favorites, a toolbar
 * menu, and two kinds of layer on top of the pager. The layers are a reusable fullscreen image
 * fragment and optional extra screens, both managed through one shared FragmentManager. Much of
 * the state sits in static fields (the current instance, context, menu, fragment manager and
 * screen flags), so fragments and helpers can call the static methods here to switch screens, hide
 * ads or refresh favorites. On creation it binds the billing service and fetches remote limits.
 * That answer chooses a light PLUS mode or a check that every app in a fetched list is installed,
 * which grants or revokes PLUS and shows the matching dialog. Back and home presses close the
 * topmost layer first, and permission and activity results go back to the component that asked for
 * them.
 */
package com.solletro.whb;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solletro.whb.Adapter.frag_main_3_adapter;
import com.solletro.whb.Fragments.frag_category_detail;
import com.solletro.whb.Fragments.frag_disclaimer_placeholder;
import com.solletro.whb.Fragments.frag_fullscreen;
import com.solletro.whb.Fragments.frag_main_1_placeholder;
import com.solletro.whb.Fragments.frag_main_2;
import com.solletro.whb.Fragments.frag_main_2_placeholder;
import com.solletro.whb.Fragments.frag_main_3;
import com.solletro.whb.Fragments.frag_upload;
import com.solletro.whb.Fragments.frag_upload_placeholder;
import com.solletro.whb.Helper.DesignStore;
import com.solletro.whb.Helper.DialogPlus;
import com.solletro.whb.Helper.DialogPlusMember;
import com.solletro.whb.Helper.FavoriteStore;
import com.solletro.whb.Helper.NetworkChangeReceiver;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.Helper.dialog_rate_simple;
import com.solletro.whb.Objects.CustomViewPager;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.Objects.PlusApp;
import com.solletro.whb.billing.CheckInAppBilling;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import io.realm.Realm;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {


    /**
     * Cleared by the exit dialog's negative button.
     */
    private boolean exitShowing = false;
    /**
     * Set to true by loadPostMember and loadLimits when PLUS is taken away. onCreateOptionsMenu
     * reads it so the ads item is shown only when PLUS is off and one of those paths has already
     * run.
     */
    private boolean showads = false;
    /**
     * Static so static helpers such as changeTabs and the tab header listeners can lock or unlock
     * swiping between pages.
     */
    private static CustomViewPager mViewPager;
    /**
     * True while the fullscreen fragment is visible. showFullScreen sets it; removeFullScreen and
     * showAdditionalScreen clear it. Home and back presses read it to decide which layer to close.
     */
    public static boolean isFullScreenOn = false;
    /**
     * The one fullscreen fragment, created on first use in showFullScreen and then hidden and
     * shown instead of being rebuilt. reload sets it back to null so that a fresh one is created.
     */
    public static frag_fullscreen fs_frag = null;
    /**
     * Volley queue built in onCreate and exposed for other classes; loadLimits and loadApps each
     * build their own queue instead.
     */
    public static RequestQueue queue;
    /**
     * Application context, assigned at the start of onCreate so that static methods can show
     * toasts and read preferences.
     */
    public static Context context;
    /**
     * Main-looper handler built in onCreate. Its switch calls obj.toString(), so every message
     * posted to it needs a non-null obj.
     */
    public static Handler handler;
    /**
     * Set in onCreateOptionsMenu. It is null until the menu has been created, which is why the
     * PLUS and ad methods check it before touching items.
     */
    public static Menu menu;
    public static LayoutInflater inflater;
    static dialog_rate_simple _dialogBewerten;
    /**
     * Fragment most recently added by showAdditionalScreen; removeAdditionalScreen removes this
     * same instance.
     */
    static Fragment addFrag;
    /**
     * True while an extra screen from showAdditionalScreen covers the pager. Back presses test it
     * before the fullscreen flag.
     */
    private static boolean additionalIsShowing = false;
    /**
     * The activity's support FragmentManager, assigned in onCreate. Every fullscreen and
     * extra-screen transaction goes through it.
     */
    static FragmentManager fr;
    public static TabLayout tabLayout;
    /**
     * Header shown in place of the tab strip while a category detail is open. changeTabs fills it,
     * and the back arrow and category area hide it again.
     */
    public static LinearLayout tab_special;
    public static RelativeLayout tab_container;
    public static TextView tab_special_name;
    public static TextView tab_special_desc;
    public static LinearLayout tab_special_cat;
    public static ImageView tab_special_back;
    /**
     * Chooses which placeholder's back stack the header buttons pop: 0 for the first tab's
     * placeholder, 1 for the second. Any other value makes those buttons do nothing.
     */
    public static int tabType;
    /**
     * Wall-clock time in milliseconds at which onCreate started.
     */
    private static long startTime;
    /**
     * The live instance, reassigned on every onCreate. Static helpers use it for the action bar,
     * strings, the package manager and to finish the activity.
     */
    public static MainActivity acti;
    public static ProgressDialog gift_load;
    public static IInAppBillingService _mService;
    ServiceConnection _mServiceConn;
    /**
     * Cached shuffled discover list, built on first use by showFullScreen option 1 so that
     * discover positions stay stable across openings. reload rebuilds it only if it already
     * exists.
     */
    static ArrayList<PicObject> random;
    /**
     * The "fav_count" preferences, holding the share, fav and downloads counters plus the
     * send_rating and wss flags. onCreate sets it, and it must be set before removeFullScreen or
     * shouldShowRate runs.
     */
    static SharedPreferences count;
    /**
     * Menu item that EntferneWerbung hides whenever this field is non-null.
     */
    static MenuItem ad;
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Analytics instance obtained in onCreate.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Receives connectivity-change broadcasts. It is registered at the end of onCreate and
     * unregistered in onDestroy, so the two must stay paired.
     */
    private final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();


    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds the whole screen. The static fields context, acti and count are set early because
     * later steps, and static methods called from callbacks, dereference them. Billing binding and
     * the remote limits request both finish asynchronously, so their effects on the menu land
     * after this method has returned.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        startTime = System.currentTimeMillis();
        acti = this;
        // From KitKat on, the window is laid out under the system bars with a translucent
        // navigation bar. This is why a spacer sized to the soft-key bar is added below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Counters file read by shouldShowRate and removeFullScreen; it has to exist before the
        // first fullscreen close.
        count = acti.getSharedPreferences("fav_count", Context.MODE_PRIVATE);

        queue = Volley.newRequestQueue(this);

        this.inflater = getLayoutInflater();
        // Pads the bottom container so content doesn't sit under the translucent navigation bar.
        // For example, a real height of 1920 px and a usable height of 1794 px give a 126 px
        // spacer. Devices without soft keys get 0, and the container keeps its layout size.
        if (getSoftButtonsBarHeight() > 0) {
            final LinearLayout content = findViewById(R.id.SoftKeyContainer);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            //add empty space according to soft keys height.
            params.height = getSoftButtonsBarHeight();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            content.setLayoutParams(params);
        }

        // Binding is asynchronous. _mService stays null until onServiceConnected runs, and buyPlus
        // called before that only shows a toast.
        InitializeInAppBilling();
        // Starts the remote config request. Its response decides PLUS state, so menu changes may
        // come before or after onCreateOptionsMenu.
        loadLimits();


        // Android 8 and later need a notification channel before notifications posted to it can
        // appear, so the "WHB" channel is created here on each launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            NotificationChannel notificationChannel = new NotificationChannel("WHB", "WHB", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);


        }

        tab_special = findViewById(R.id.tab_special);
        tab_special_name = findViewById(R.id.tab_special_name);
        tab_special_desc = findViewById(R.id.tab_special_desc);
        tab_special_desc.setTypeface(DesignStore.getTypeFaces(getApplicationContext(), "geosans"));
        tab_special_name.setTypeface(DesignStore.getTypeFaces(getApplicationContext(), "geosans"));
        tab_special_cat = findViewById(R.id.tab_special_cat);
        tab_special_back = findViewById(R.id.tab_special_back);
        // The category area and the back arrow both pop the back stack of the placeholder chosen
        // by tabType, then bring back the tab strip and swiping. This undoes changeTabs.
        tab_special_cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (tabType) {
                    case 0: {
                        frag_main_1_placeholder.fr.popBackStack();
                        tabLayout.setVisibility(View.VISIBLE);
                        tab_special.setVisibility(View.INVISIBLE);
                        mViewPager.setPagingEnabled(true);
                        break;
                    }
                    case 1: {
                        frag_main_2_placeholder.fr.popBackStack();
                        tabLayout.setVisibility(View.VISIBLE);
                        tab_special.setVisibility(View.INVISIBLE);
                        mViewPager.setPagingEnabled(true);
                        break;
                    }
                }
            }
        });
        tab_special_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the fullscreen, extra-screen and tabType state before the pop.
                Log.e("HOME", "PARAMETERS_ " + isFullScreenOn + " | " + additionalIsShowing + " | " + tabType);

                switch (tabType) {
                    case 0: {
                        frag_main_1_placeholder.fr.popBackStack();
                        tabLayout.setVisibility(View.VISIBLE);
                        tab_special.setVisibility(View.INVISIBLE);
                        mViewPager.setPagingEnabled(true);
                        break;
                    }
                    case 1: {
                        frag_main_2_placeholder.fr.popBackStack();
                        tabLayout.setVisibility(View.VISIBLE);
                        tab_special.setVisibility(View.INVISIBLE);
                        mViewPager.setPagingEnabled(true);
                        break;
                    }
                }

            }
        });

        // Adapter supplying the three page fragments; see SectionsPagerAdapter for the order.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Realm is initialised before the adapter is attached, so the page fragments that the
        // pager creates can use it.
        Realm.init(this);

        mViewPager =  findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = findViewById(R.id.tabs);
        // Tab labels come from SectionsPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
        fr = getSupportFragmentManager();

        try {
            // A ParseException from the category refresh is only logged, and startup continues.
            frag_category_detail.refresh();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ThreadPoolAndBase.LadeDialogWirdGeladen(MainActivity.this);

        // subscribe only to the topic matching the chosen notification threshold (4, 8, 16, 32 or 64 images)
        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {

                // Drops all five threshold topics first so that only one stays subscribed: 4 *
                // round(2^i) for i = 0..4 gives 4, 8, 16, 32 and 64. The stored "noti" index
                // defaults to 1, so 4 * 2^1 = 8 subscribes to the topic ending in 8, and index 4
                // gives 64. This runs off the main thread.
                for (int i = 0; i < 5; i++)
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("whb_new_imgdata_" + 4 * Math.round(Math.pow(2, i)));
                int index = getSharedPreferences("sort", Context.MODE_PRIVATE).getInt("noti", 1);
                int imageCount = (int) (4 * Math.pow(2, index));
                Log.e("ssdd", index + "ds" + imageCount + "whb_new_imgdata_" + imageCount);
                FirebaseMessaging.getInstance().subscribeToTopic("whb_new_imgdata_" + imageCount);
                return null;
            }
        }.execute();


        // All three page callbacks are empty; page changes trigger nothing here.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Bound to the main looper, so its work runs on the UI thread whichever thread posts.
        handler = new Handler(Looper.getMainLooper()) {

            // The "INDEX_READY" case only breaks, and other strings fall through the switch.
            @Override
            public void handleMessage(Message inputMessage) {
                super.handleMessage(inputMessage);

                switch (inputMessage.obj.toString()) {
                    case "INDEX_READY": {
                        break;
                    }
                }

            }
        };
        // Hides the ad views at startup when the ad-disabled state is already set.
        if (FavoriteStore.isAdDisabled()) {
            EntferneWerbung();
        }
        getSharedPreferences("gift", Context.MODE_PRIVATE);
        // Listens for connectivity changes for as long as the activity lives.
        registerReceiver(networkChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Starts the PLUS purchase for the "DE" language only. It needs a bound billing service. It
     * asks the billing API version 3 for a buy intent for the in-app SKU "0001" and launches it
     * with request code 1001, so onActivityResult receives the outcome. Remote and send failures
     * are only logged, with no message to the user.
     */
    public static void buyPlus() {
        if (ThreadPoolAndBase.getLanguage().equals("DE")) {

            if (_mService != null) {
                try {
                    Bundle request = _mService.getBuyIntent(3, MainActivity.context.getPackageName(),
                            "0001", "inapp", "bGza+V7g/yqdXvkRqd+JTFN4uQZbPiQJo4pF9RZJ");
                    PendingIntent pendingIntent = request.getParcelable("BUY_INTENT");
                    MainActivity.acti.startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                            Integer.valueOf(0));
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else {

                Toast.makeText(MainActivity.context, "Das ist momentan leider nicht verfügbar!", Toast.LENGTH_SHORT).show();


            }

        } else {
            Toast.makeText(acti, "Sorry! Not available in your Country!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callback for loadApps. After a successful parse, exactly one of the two methods runs,
     * depending on whether every listed app is installed.
     */
    interface PlusHelper {
        void allInstalled();

        void notAllInstalled();
    }

    /**
     * Turns PLUS on right away. The congratulation dialog appears only for "DE" and only while
     * "plus_dia_new" is still true (its default). The flag is cleared before the dialog shows, so
     * it appears once until another path sets the flag again. Its button opens the member dialog,
     * and the menu is swapped to show myPlus instead of ads.
     */
    public void loadNewMember() {
        SharedPreferences pluscheck = getSharedPreferences("plus", 0);
        boolean isNewMember = pluscheck.getBoolean("plus_dia_new", true);
        activatePLUSFeatures();
        if (isNewMember && ThreadPoolAndBase.getLanguage().equals("DE")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("DANKE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    loadMemberDialog();
                    dialog.dismiss();
                }
            });
            pluscheck.edit().putBoolean("plus_dia_new", false).apply();
            builder.setTitle("Glückwunsch!");
            builder.setMessage("Da du alle unsere Apps installiert hast, schenken wir dir die „PLUS“ Version der App.");
            final AlertDialog dialog = builder.create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                }
            });
            dialog.show();
            if (menu != null) {
                Log.e("MEN", "Me");
                menu.findItem(R.id.ads).setVisible(false);
                menu.findItem(R.id.myPlus).setVisible(true);
            }

        }

    }

    /**
     * Handles losing app-based PLUS, for "DE" users who are not excluded and have no manual PLUS.
     * Ads are shown again and the ads menu item comes back. The flags are cleared and
     * deActivatePLUSFeatures runs only when "plus_dia_post" is still set. The notice dialog is
     * then shown once, offering the sales dialog or a plain dismiss.
     */
    public void loadPostMember() {
        if (ThreadPoolAndBase.getLanguage().equals("DE") && !ThreadPoolAndBase.isPLUSexcluded(this)) {
            Log.e("POST MEMBER", "POST");

            final SharedPreferences pluscheck = getSharedPreferences("plus", 0);
            Boolean plus_manual=pluscheck.getBoolean("plusManual",false);
            if(plus_manual){
                return;
            }
            boolean isPostMember = pluscheck.getBoolean("plus_dia_post", true);
            showads = true;
            if (menu != null) {
                menu.findItem(R.id.ads).setVisible(true);
                menu.findItem(R.id.myPlus).setVisible(false);
            }

            if (isPostMember) {

                pluscheck.edit().putBoolean("plus_dia_post", false).apply();
                pluscheck.edit().putBoolean("plusApps", false).apply();
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setPositiveButton("ICH WILL PLUS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DialogPlus _dialogPlus = new DialogPlus(MainActivity.this);
                        _dialogPlus.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        _dialogPlus.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        _dialogPlus.setContentView(R.layout.plus);
                        _dialogPlus.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        // Re-arms the congratulation dialog, so that regaining PLUS later shows it
                        // again.
                        pluscheck.edit().putBoolean("plus_dia_new", true).apply();
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(_dialogPlus.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        _dialogPlus.getWindow().setAttributes(lp);
                        _dialogPlus.setCancelable(true);
                        _dialogPlus.start();
                        _dialogPlus.show();

                    }
                });
                builder.setNegativeButton("IST OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setTitle("Schade! PLUS wurde deaktiviert.");

                deActivatePLUSFeatures();

                builder.setMessage("Es sind nicht mehr alle unsere Apps installiert, damit gibt kein gratis Zugang mehr zu den PLUS Funktionen:\n \n-100 % werbefrei\n-Lade täglich unbegrenzt Bilder runter\n-Lade VIP Hintergründe runter\n-Sortiere in Kategorien nach „beliebt“\n-Top 250 + Trends 250\n-Noch ein paar Kleinigkeiten\n");
                final AlertDialog dialog = builder.create();

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Grants or revokes PLUS according to the installed-app list, for "DE", non-excluded,
     * non-manual users. wasPLUS is read before the request, and the callbacks compare against it.
     * Example: plus was false and all apps are installed, so the flags become true and
     * loadNewMember shows the congratulation once. If plus was true and an app is now missing,
     * plus becomes false, the sort mode is set to 3 and loadPostMember shows the notice.
     */
    public void checkAllInstalls() {
        if (ThreadPoolAndBase.getLanguage().equals("DE") && !ThreadPoolAndBase.isPLUSexcluded(this)) {
            final SharedPreferences pluscheck = getSharedPreferences("plus", 0);
            Boolean plus_manual=pluscheck.getBoolean("plusManual",false);
            if(plus_manual){
                return;
            }
            final boolean wasPLUS = pluscheck.getBoolean("plus", false);


            loadApps(new PlusHelper() {
                @Override
                public void allInstalled() {
                    Log.e("ALL INSTALLEd", "ALL");
                    if (!wasPLUS) {

                        // A stored "type" of 1 keeps the install check from granting PLUS.
                        if(MainActivity.this.getSharedPreferences("plus",0).getInt("type",-1)==1) {
                            return;
                        }
                        SharedPreferences pluscheck1 = getSharedPreferences("plus", 0);

                        pluscheck1.edit().putBoolean("plus", true).apply();
                        pluscheck1.edit().putBoolean("plus_dia_post", true).apply();
                        pluscheck1.edit().putBoolean("plus_dia_new", true).apply();
                        pluscheck1.edit().putBoolean("plusApps", true).apply();
                        loadNewMember();
                    } else {
                        // Already PLUS and still complete: the loss notice is re-armed for a later
                        // change, and the congratulation is suppressed.
                        SharedPreferences pluscheck1 = getSharedPreferences("plus", 0);

                        pluscheck1.edit().putBoolean("plus_dia_post", true).apply();
                        pluscheck1.edit().putBoolean("plus_dia_new", false).apply();
                        // new member wird nur gezeigt wenn es vorher nicht mehr aktiv war
                    }
                }

                @Override
                public void notAllInstalled() {

                    if (wasPLUS) {
                        final SharedPreferences pluscheck1 = getSharedPreferences("plus", 0);

                        pluscheck1.edit().putBoolean("plus", false).apply();
                        pluscheck1.edit().putBoolean("plus_dia_post", true).apply();
                        pluscheck1.edit().putBoolean("plus_dia_new", true).apply();
                        // Sort mode 3 is written when PLUS is lost, replacing whatever sort the
                        // user had chosen.
                        final SharedPreferences sortPref = getSharedPreferences("sort", 0);
                        int sortMode = 3;
                        sortPref.edit().putInt("sortmode", sortMode).apply();
                        loadPostMember();
                    } else {
                        // Never PLUS and still incomplete: no loss notice is due, and a later
                        // grant may show the congratulation.
                        final SharedPreferences pluscheck1 = getSharedPreferences("plus", 0);

                        pluscheck1.edit().putBoolean("plus_dia_post", false).apply();
                        pluscheck1.edit().putBoolean("plus_dia_new", true).apply();

                    }
                }
            });

        }

    }

    /**
     * Keeps the menu in a static field so that later asynchronous results can toggle items.
     * Visibility is also rebuilt from the stored flags here, because the network answers may come
     * before the menu exists. In offline mode the rate item is hidden. With PLUS, the problem and
     * myPlus items are shown and ads is hidden. Without PLUS, ads is shown only if showads has
     * already been set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MainActivity.menu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SharedPreferences plus = getSharedPreferences("plus", 0);
        boolean isPlusActive = plus.getBoolean("plus", false);
        MenuItem problem_liop = menu.findItem(R.id.problem);
        SharedPreferences offline = context.getSharedPreferences("offline", Context.MODE_PRIVATE);
        if (offline.getBoolean("offline", false)) {
            MenuItem item_rate = menu.findItem(R.id.rate);

            if (item_rate != null) {
                item_rate.setVisible(false);
            }
        }

        if (isPlusActive) {
            MenuItem myPlus = menu.findItem(R.id.myPlus);
            MenuItem ad1 = menu.findItem(R.id.ads);
            if (problem_liop != null) {
                problem_liop.setVisible(true);
            }
            if (myPlus != null) {
                myPlus.setVisible(true);
            }
            if (ad1 != null) {
                ad1.setVisible(false);
            }
        } else {
            MenuItem ad1 = menu.findItem(R.id.ads);


            if (showads) {
                if (ad1 != null) {
                    ad1.setVisible(true);
                }
            }
        }

        return true;
    }

    /**
     * Fetches remote key values when a connection is available, unless PLUS was granted manually.
     * The values are stored in the "plus" preferences for other classes: trigger strings, the
     * daily download limit, the sales chance and trigger, and two prices. Network errors are
     * ignored, so the stored values from an earlier run stay in place.
     */
    private void loadLimits() {
        final SharedPreferences pluscheck = getSharedPreferences("plus", 0);
        Boolean plus_manual=pluscheck.getBoolean("plusManual",false);
        if(plus_manual){
            return;
        }
        if (ThreadPoolAndBase.isConnected(this)) {

            RequestQueue queue1 = Volley.newRequestQueue(this);
            final SharedPreferences prefs = getSharedPreferences("plus", 0);
            String url = "http://config.example/apps/F5x281OPEX/whb/getKeyVals.php";
            StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    if (response != null) {
                        try {

                            JSONObject res_json = new JSONObject(response);
                            // "AskRateDlFavShare" is a semicolon-separated list whose first three
                            // parts go to the download, favorite and share triggers in that order.
                            // For example "3;2;2" stores "3", "2" and "2".
                            String[] downloadSet = res_json.getString("AskRateDlFavShare").toString().split(";");
                            Integer daily_max_download = Integer.valueOf(res_json.get("DownloadLimit").toString());
                            Integer sales_chance =Integer.valueOf(res_json.get("SalesPageChance").toString());
                            Integer sales_PLUS_Trigger =Integer.valueOf(res_json.get("SalesPageTrigger").toString());

                            prefs.edit().putInt("triggerSP",sales_PLUS_Trigger).apply();
                            prefs.edit().putInt("chanceSP", sales_chance).apply();
                            prefs.edit().putInt("downloadLimit", daily_max_download).apply();
                            prefs.edit().putString("triggerDL", downloadSet[0]).apply();
                            prefs.edit().putString("triggerFav", downloadSet[1]).apply();
                            prefs.edit().putString("triggerShare", downloadSet[2]).apply();
                            // A sales trigger above 25 switches to the light PLUS look without any
                            // install check. For example, 30 takes this branch, while 25 or 10
                            // runs checkAllInstalls. That check answers later, so the test below
                            // uses the flags as they were before its response.
                            if (sales_PLUS_Trigger > 25 ) {
                                activatePLUSFeaturesLight();

                            } else {
                                checkAllInstalls();
                                // Neither manual nor app-based PLUS: the plus flag is cleared, the
                                // ads item is shown and ad features are turned back on.
                                if(!ThreadPoolAndBase.isPLUSManualActivated(getApplicationContext())&&!ThreadPoolAndBase.isPLUSAppsActivated(getApplicationContext())) {
                                    pluscheck.edit().putBoolean("plus",false).apply();
                                    if(menu!=null)
                                        menu.findItem(R.id.ads).setVisible(true);
                                    deActivatePLUSFeatures();
                                    showads=true;
                                }
                            }
                            // prefs and pluscheck refer to the same "plus" file, so this log shows
                            // the value just written.
                            Log.e("LOAD LIMITS","PLUS"+sales_PLUS_Trigger+menu+" "+!pluscheck.getBoolean("plus",false));
                            String price0002 = res_json.get("Price0002").toString();
                            String price0003 = res_json.get("Price0003").toString();
                            prefs.edit().putString("price0002", price0002).apply();
                            prefs.edit().putString("price0003", price0003).apply();
                            Log.e("LIMIT", "SPT" + sales_PLUS_Trigger +"  "+ThreadPoolAndBase.isPLUSexcluded(getApplicationContext()) );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            queue1.add(sr);
        }
    }

    /**
     * Downloads the list of apps that count toward free PLUS and counts how many of their package
     * IDs are installed. Reaching the list size calls allInstalled, otherwise notAllInstalled. An
     * empty array gives 0 >= 0, which counts as all installed. Offline, on a network error or on
     * malformed JSON, neither callback runs and the PLUS state stays as it was.
     */
    private void loadApps(final PlusHelper help) {


        if (ThreadPoolAndBase.isConnected(this)) {

            RequestQueue queue1 = Volley.newRequestQueue(this);
            String url = "http://apps.example/apps/F5x281OPEX/whb/getPlusapps.php";
            StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    ArrayList<PlusApp> plusApps = new ArrayList<>();

                    try {

                        JSONArray img_json = new JSONArray(response);
                        int counter = 0;
                        for (int i = 0; i < img_json.length(); i++) {

                            JSONObject app_json = new JSONObject(img_json.get(i).toString());
                            String AppNameDE = app_json.getString("AppNameDE").toString();
                            String AppNameEN = app_json.getString("AppNameEN").toString();
                            String AppID = app_json.getString("AppID").toString();
                            String ColorStart = app_json.getString("ColorStart").toString();
                            String ColorEnd = app_json.getString("ColorEnd").toString();
                            String IconUrl = app_json.getString("IconUrl").toString();
                            String AppUrl = app_json.getString("AppUrl").toString();

                            plusApps.add(new PlusApp(AppNameDE, AppNameEN, AppID, ColorStart, ColorEnd, IconUrl, AppUrl));

                            if (appInstalledOrNot(AppID)) counter++;
                        }

                        if (counter >= plusApps.size()) help.allInstalled();
                        else help.notAllInstalled();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
            queue1.add(sr);


        }
    }

    /**
     * Shows the member dialog full-screen with a transparent background and no title. init() runs
     * before show() so the content is prepared before it appears.
     */
    public void loadMemberDialog() {
        DialogPlusMember _dialogMember = new DialogPlusMember(MainActivity.this);
        _dialogMember.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialogMember.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        _dialogMember.setContentView(R.layout.plus_member);
        _dialogMember.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(_dialogMember.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        _dialogMember.getWindow().setAttributes(lp);
        _dialogMember.setCancelable(true);
        _dialogMember.init();
        _dialogMember.show();

    }

    /**
     * Swaps the menu so that myPlus shows and ads hides; it does nothing before the menu exists.
     */
    public static void EntferneMenu() {
        if (menu != null) {
            menu.findItem(R.id.ads).setVisible(false);
            menu.findItem(R.id.myPlus).setVisible(true);
        }

    }

    /**
     * Full PLUS activation: hides the ad views, swaps the menu, switches the discover tab text to
     * its PLUS form, hides the fullscreen ads and disables ads in FavoriteStore. Each menu step
     * checks that the menu and the item exist, because this can run before onCreateOptionsMenu.
     */
    public static void activatePLUSFeatures() {


        EntferneWerbung();
        EntferneMenu();
        frag_main_2.changeTextToPlus();
        frag_fullscreen.hideAds();
        FavoriteStore.disableAds();
        if (menu != null && menu.findItem(R.id.myPlus) != null) {
            menu.findItem(R.id.myPlus).setVisible(true);
        }

        if (menu != null && menu.findItem(R.id.ads) != null) {
            menu.findItem(R.id.ads).setVisible(false);


        }

    }

    /**
     * Light mode changes the discover text and hides both the myPlus and ads items. It leaves the
     * ad views and FavoriteStore unchanged.
     */
    public static void activatePLUSFeaturesLight() {
        if (menu != null && menu.findItem(R.id.myPlus) != null) {
            menu.findItem(R.id.myPlus).setVisible(false);
        }
        frag_main_2.changeTextToPlus();

        if (menu != null && menu.findItem(R.id.ads) != null) {
            menu.findItem(R.id.ads).setVisible(false);

        }

    }


    /**
     * Reverses activatePLUSFeatures for the discover text, the fullscreen ads and FavoriteStore,
     * and shows the ads item. It doesn't change myPlus visibility.
     */
    private void deActivatePLUSFeatures() {
        Log.e("DA", "DA");
        frag_main_2.changeTextToNonPlus();
        frag_fullscreen.showAds();
        FavoriteStore.enableAds();

        if (menu != null && menu.findItem(R.id.ads) != null) {

            menu.findItem(R.id.ads).setVisible(true);
        }

    }

    /**
     * Home closes the top layer in this order: fullscreen, then the extra screen (or, inside the
     * disclaimer, its details view), then one fragment back-stack entry. Every branch finally
     * returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                if (isFullScreenOn) {
                    removeFullScreen();
                } else if (additionalIsShowing) {
                    if (frag_disclaimer_placeholder.detailsOn) {
                        frag_disclaimer_placeholder.showDisclaimer();
                    } else {
                        removeAdditionalScreen();
                    }
                } else {
                    fr.popBackStack();
                }
                break;

            case R.id.ads:
            case R.id.myPlus:
                // Users with real PLUS get the member dialog; everyone else gets the full-screen
                // sales dialog.
                if (ThreadPoolAndBase.isAnyRealPlusActivated(getBaseContext())) {
                    loadMemberDialog();
                } else {
                    DialogPlus _dialogPlus = new DialogPlus(this);
                    _dialogPlus.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    _dialogPlus.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    _dialogPlus.setContentView(R.layout.plus);
                    _dialogPlus.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(_dialogPlus.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    _dialogPlus.getWindow().setAttributes(lp);
                    _dialogPlus.setCancelable(true);
                    _dialogPlus.start();
                    _dialogPlus.show();
                }
                break;
            case R.id.apps:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/apps"));
                startActivity(browserIntent);
                break;
            case R.id.disclaimer:
                showAdditionalScreen(new frag_disclaimer_placeholder(), "Infos zur App & Rechtliches");
                break;
            case R.id.upload:
                showAdditionalScreen(new frag_upload_placeholder(), getString(R.string.sendImage));
                break;


            case R.id.noti:
                // The threshold dialog stores the chosen index and re-subscribes to a single
                // topic, 4 * 2^which, so choosing the third entry (which = 2) subscribes to 16.
                CharSequence[][] arr = new CharSequence[1][1];
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                if (ThreadPoolAndBase.getLanguage().equals("DE")) {
                    arr[0] = new CharSequence[]{"4 Stück", "8 Stück", "16 Stück", "32 Stück", "64 Stück"};
                    builder.setTitle("Bei wie vielen neuen Bildern sollen wir dich informieren?");
                } else {
                    arr[0] = new CharSequence[]{"4 Pictures", "8 Pictures", "16 Pictures", "32 Pictures", "64 Pictures"};
                    builder.setTitle("Notify on number of new images?");
                }
                final SharedPreferences sortPref = getSharedPreferences("sort", Context.MODE_PRIVATE);
                // A one-element array so the click listener can update the selected index while
                // the variable itself stays effectively final.
                final int[] notiIndex = {sortPref.getInt("noti", 1)};
                builder.setSingleChoiceItems(arr[0], notiIndex[0], new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        notiIndex[0] = which;
                        getSharedPreferences("sort", Context.MODE_PRIVATE).edit().putInt("noti",notiIndex[0]).apply();
                        dialog.dismiss();
                        // Same unsubscribe-all loop as in onCreate, so that a change of choice
                        // leaves only the new topic active.
                        for (int i = 0; i < 5; i++)
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("whb_new_imgdata_" + 4 * Math.round(Math.pow(2, i)));
                        int imageCount = (int) (4 * Math.pow(2, which));
                        FirebaseMessaging.getInstance().subscribeToTopic("whb_new_imgdata_" + imageCount);
                        Log.e("sd","sd+"+which+"  s "+""+(which+2^2));

                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case R.id.rate:
                LadeDialogBewerten();
                break;

            case R.id.share:
                String shareBody = getResources().getString(R.string.chooser_share);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
                break;
            case R.id.problem:
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@mail.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Problem mit 'Hintergründe für Whatsapp'");
                intent.putExtra(Intent.EXTRA_TEXT, "Hallo, mir ist Folgendes aufgefallen:");
                startActivity(Intent.createChooser(intent, "Email-App..."));
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides an open fullscreen fragment first and clears its flag, keeping that hide on the back
     * stack. It then adds the given fragment over the pager with an up arrow and the given title.
     * commitAllowingStateLoss lets this run even after the activity state has been saved.
     */
    public void showAdditionalScreen(Fragment fragment, String additionalTitle) {

        if (fr != null && fs_frag != null) {
            isFullScreenOn = false;

            fr.beginTransaction().addToBackStack("FS").hide(fs_frag).commitAllowingStateLoss();
        }
        acti.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        acti.getSupportActionBar().setTitle("" + additionalTitle);
        if (fr != null) {
            addFrag = fragment;
            additionalIsShowing = true;
            fr.beginTransaction().addToBackStack("ADS").add(R.id.additional_replace_container, addFrag).commitAllowingStateLoss();
        }
    }

    /**
     * Restores the app title, turns the up arrow off (the switch has only a default case) and
     * removes addFrag without adding a back-stack entry. addFrag must have been set by
     * showAdditionalScreen first.
     */
    public static void removeAdditionalScreen() {
        acti.getSupportActionBar().setTitle(acti.getString(R.string.app_name));
        switch (MainActivity.mViewPager.getCurrentItem()) {
            default:
                acti.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                break;
        }
        if (fr != null) {
            additionalIsShowing = false;
            fr.beginTransaction().remove(addFrag).commitAllowingStateLoss();
        }
    }

    /**
     * Refreshes the shared favorite list, then gives the favorites list view a new adapter, if
     * that view exists, so it shows the refreshed data.
     */
    public static void fav_refresh() {
        ThreadPoolAndBase.refreshFavList();
        if (frag_main_3.frag_main_3_listview != null) {
            frag_main_3.frag_main_3_listview.setAdapter(new frag_main_3_adapter(MainActivity.context, R.layout.fragment_main_3_content));
        }
    }

    /**
     * Restarts the activity with its original intent after dropping the fullscreen fragment, then
     * resets all list positions to 0 so that the new instance starts at the top. The discover list
     * is rebuilt only if one was already cached.
     */
    public static void reload() {
        fs_frag = null;
        acti.finish();//Stop the activity
        acti.startActivity(acti.getIntent());//Start again
        ThreadPoolAndBase.contentListPosition = 0;
        ThreadPoolAndBase.discover_position = 0;
        ThreadPoolAndBase.mainListPosition = 0;
        ThreadPoolAndBase.currentCategoryPosition = 0;
        if (random != null) {
            random = ThreadPoolAndBase.createRandomDiscoverAllWithCategories();
        }


    }

    //helper for fs_fragment
    public static void showFullScreen(int option) {
        // Picks the list and title for option 0 to 7 (category, discover, favorites, unseen,
        // newcomers, top list, new images, picture of the day) and publishes the list in
        // ThreadPoolAndBase.contentList. An attached fragment (getId() != 0) receives the list and
        // is shown and refreshed with the title. Otherwise a new fragment is created with a
        // "Title" argument and replaces the main container.
        ArrayList<PicObject> contentList = new ArrayList<>();
        ThreadPoolAndBase.discover_on = false;
        Log.e("FULLSCREEN DEBUG","PARAMETER: "+fr+fs_frag+isFullScreenOn+option);

        switch (option) {
            case 0: {
                contentList = ThreadPoolAndBase.currentCategoryList;
                acti.getSupportActionBar().setTitle(ThreadPoolAndBase.currentCategory.getName());
                break;
            }
            case 1: {
                ThreadPoolAndBase.discover_on = true;
                if (random == null) {
                    random = ThreadPoolAndBase.createRandomDiscoverAllWithCategories();
                }
                contentList = random;
                // Keeps the discover position in range before picking the shown image. With 10
                // images, -2 becomes 0; 12 falls back to 0 without changing the shown image.
                if (ThreadPoolAndBase.discover_position < 0) ThreadPoolAndBase.discover_position = 0;
                if (ThreadPoolAndBase.discover_position < contentList.size()) {
                    ThreadPoolAndBase.showing = contentList.get(ThreadPoolAndBase.discover_position);
                } else {
                    ThreadPoolAndBase.discover_position = 0;
                }
                ThreadPoolAndBase.contentListPosition = ThreadPoolAndBase.discover_position;
                if (acti.getSupportActionBar() != null)
                    acti.getSupportActionBar().setTitle(acti.getString(R.string.discover_all));
                break;
            }
            case 2: {
                contentList = ThreadPoolAndBase.favoriteList;
                if (acti.getSupportActionBar() != null)
                    acti.getSupportActionBar().setTitle(acti.getString(R.string.favorites));

                break;
            }
            case 3: {
                contentList = ThreadPoolAndBase.unseenList;
                // An empty unseen list only shows a toast; the fullscreen still opens with that
                // empty list below.
                if (contentList != null) {
                    if (contentList.size() > 0) {
                        ThreadPoolAndBase.setShowing(contentList.get(0));
                        ThreadPoolAndBase.contentListPosition = 0;
                        acti.getSupportActionBar().setTitle(acti.getString(R.string.unseen_small));
                    } else {
                        Toast.makeText(context, "Alles gesehen.", Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            }

            case 4: {
                contentList = ThreadPoolAndBase.getNewcomerList();
                if (acti.getSupportActionBar() != null)
                    acti.getSupportActionBar().setTitle("Hot Newcomer");

                break;
            }

            case 5: {
                contentList = ThreadPoolAndBase.getTop50List();
                if (acti.getSupportActionBar() != null) {
                    // The top list title reads 250 or 50 depending on whether any PLUS mode is
                    // active.
                    if (ThreadPoolAndBase.isAnyPlusActivated(acti))
                        acti.getSupportActionBar().setTitle(acti.getString(R.string.top250));
                    else acti.getSupportActionBar().setTitle(acti.getString(R.string.top50));
                }

                break;
            }
            case 6: {
                // Without new-image data, the activity is finished.
                if (ThreadPoolAndBase.newImages != null) {
                    contentList = ThreadPoolAndBase.newImages;
                    if (acti.getSupportActionBar() != null)
                        acti.getSupportActionBar().setTitle(acti.getString(R.string.newImages));
                } else {
                    if (acti != null) {
                        acti.finish();
                    } else
                        System.exit(0);
                }
                break;
            }
            case 7: {

                if (acti.getSupportActionBar() != null) {
                    acti.getSupportActionBar().setTitle(acti.getString(R.string.pic_day));
                }
                contentList = ThreadPoolAndBase.pic_day;
                break;
            }
            default: {
                contentList = ThreadPoolAndBase.getMainList(acti);
                break;
            }

        }

        // Every option leaves the up arrow enabled, so home can close the fullscreen.
        acti.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ThreadPoolAndBase.contentList = contentList;
        if (fr != null && fs_frag != null&& fs_frag.getId()!=0) {
            frag_fullscreen.setContentList(contentList);
            isFullScreenOn = true;
            fr.beginTransaction().show(fs_frag).commitAllowingStateLoss();
            Log.e("FULLSCREEN DEBUG SHOW","PARAMETER: "+fr+fs_frag+isFullScreenOn+option+fs_frag.getId()+(fs_frag.getId()==0));

            frag_fullscreen.refresh(acti.getSupportActionBar() != null ? acti.getSupportActionBar().getTitle() : null);
        }
        if ((fr != null && fs_frag == null)||fs_frag.getId()==0) {
            isFullScreenOn = true;
            CharSequence title = (acti.getSupportActionBar() != null ? acti.getSupportActionBar().getTitle() : null);
            Bundle arguments_frag = new Bundle(1);
            arguments_frag.putString("Title", String.valueOf(title));
            fs_frag = new frag_fullscreen();
            fs_frag.setArguments(arguments_frag);
            Log.e("FULLSCREEN DEBUG CREATE","PARAMETER: "+fr+fs_frag+isFullScreenOn+option+fs_frag.getId()+(fs_frag.getId()==0));
            fr.beginTransaction().replace(R.id.main_replace_container, fs_frag).commit();
        }
        Log.e("FULLSCREEN DEBUG AFTER ","PARAMETER: "+fr+fs_frag+isFullScreenOn+option+" ID : "+fs_frag.getId());

    }


    /**
     * Before hiding the fullscreen it resets the action bar and may show the rating dialog and,
     * once only, the companion-app dialog. The share count is read before shouldShowRate, because
     * that call can reset it to 0. The hide goes onto the back stack as "FS".
     */
    public static void removeFullScreen() {
        Log.e("REMOVE FS", "remove");
        acti.getSupportActionBar().setTitle(acti.getString(R.string.app_name));
        acti.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        int share_counter = count.getInt("share", 0);
        if (shouldShowRate()) {
            LadeDialogBewerten();
        }
        // The companion dialog needs at least two shares and an unused "wss" flag, and it clears
        // the flag so it is shown once.
        if (share_counter >= 2) {
            if (count.getBoolean("wss", true)){
                showWSSDialog();
                count.edit().putBoolean("wss", false).apply();

            }
        }

        if (fr != null && fs_frag != null) {
            isFullScreenOn = false;

            fr.beginTransaction().addToBackStack("FS").hide(fs_frag).commitAllowingStateLoss();
        }
    }

    /**
     * Returns false once a rating has been sent. Otherwise it returns true when downloads reach 3
     * or more, or favorites or shares reach 2 or more, and then resets all three counters so the
     * next prompt needs fresh activity. Example: downloads 3, favorites 0, shares 1 gives true,
     * and all three counters become 0.
     */
    public static boolean shouldShowRate() {
        int share_counter = count.getInt("share", 0);
        int fav_counter = count.getInt("fav", 0);
        int download_counter = count.getInt("downloads", 0);
        boolean ratingSent = count.getBoolean("send_rating", false);
        Log.e("ShouldShowRate", "shares: " + share_counter + " FAVS: " + fav_counter + "downs: " + download_counter+" "+ratingSent);


        if (ratingSent) return false;
        if (download_counter < 3 && fav_counter < 2 && share_counter < 2) return false;
        count.edit().putInt("share", 0).apply();
        count.edit().putInt("fav", 0).apply();
        count.edit().putInt("downloads", 0).apply();
        return true;
    }


    /**
     * Clears the cache and unregisters the connectivity receiver. The billing service is unbound
     * only when it is connected.
     */
    @Override
    protected void onDestroy() {

        ThreadPoolAndBase.deleteCache(MainActivity.this.getApplicationContext());
        unregisterReceiver(networkChangeReceiver);

        super.onDestroy();
        //Unbind the inapp Service
        if (_mService != null) {
            unbindService(_mServiceConn);
        }

    }

    /**
     * Back closes the top layer first: the extra screen (or the disclaimer details), then the
     * fullscreen. On the pager it moves favorites to discover and discover to categories, popping
     * any placeholder back stack first. The exit dialog comes only from the categories page with
     * an empty stack.
     */
    @Override
    public void onBackPressed() {

        Log.e("back press", "additional is on" + additionalIsShowing);

        if (additionalIsShowing) {

            if (frag_disclaimer_placeholder.detailsOn) {
                frag_disclaimer_placeholder.showDisclaimer();

            } else removeAdditionalScreen();
        } else if (isFullScreenOn) removeFullScreen();
        else {
            switch (mViewPager.getCurrentItem()) {
                case 2: {
                    mViewPager.setCurrentItem(1);
                    break;
                }
                case 0:
                    if (frag_main_1_placeholder.fr.getBackStackEntryCount() > 0) {
                        frag_main_1_placeholder.fr.popBackStack();
                        tabLayout.setVisibility(View.VISIBLE);
                        tab_special.setVisibility(View.INVISIBLE);
                        mViewPager.setPagingEnabled(true);
                    } else {
                        showExitDialog();

                    }
                    break;

                case 1:
                    if (frag_main_2_placeholder.fr.getBackStackEntryCount() > 0) {
                        frag_main_2_placeholder.fr.popBackStack();
                        tabLayout.setVisibility(View.VISIBLE);
                        mViewPager.setPagingEnabled(true);
                        tab_special.setVisibility(View.INVISIBLE);
                    } else {
                        mViewPager.setCurrentItem(0);
                    }
                    break;
            }
        }
    }

    /**
     * Asks for confirmation before closing. Yes clears the cache and finishes the activity; no
     * dismisses the dialog. Without a live instance the process exits at once.
     */
    private void showExitDialog() {
        if (!(acti == null || acti.isDestroyed())) {

            createSystemDialog(MainActivity.this, getString(R.string.closeapp), getString(R.string.exit_dialog), getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    ThreadPoolAndBase.deleteCache(MainActivity.this.getApplicationContext());
                    MainActivity.this.finish();
                }
            }, getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    exitShowing = false;
                }
            }, null, null);

        } else
            System.exit(0);

    }

    /**
     * Each button is added only when its label is non-null, and the negative and positive buttons
     * are colored blue once the dialog is shown.
     */
    public static void createSystemDialog(Context context, String title, String message, String p_button_label, DialogInterface.OnClickListener onPositivHandler, String n_button_label, DialogInterface.OnClickListener onNegativHandler, String button_label_neutral, DialogInterface.OnClickListener onOptionNeutralHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (p_button_label != null) {
            builder.setPositiveButton(p_button_label, onPositivHandler);

        }
        if (n_button_label != null) {
            builder.setNegativeButton(n_button_label, onNegativHandler);

        }
        if (button_label_neutral != null) {
            builder.setNeutralButton(button_label_neutral, onOptionNeutralHandler);

        }
            builder.setTitle(title);
            builder.setMessage(message);
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                }
            });
            dialog.show();

    }


    /**
     * A package counts as installed when its application info resolves; NameNotFoundException
     * means it is not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Only for "DE" users without the companion package. It shows a custom transparent dialog with
     * a close button and a store button. The store intent needs FLAG_ACTIVITY_NEW_TASK because it
     * is started from the application context. A missing store app leads to a toast.
     */
    public static void showWSSDialog() {

        if ("DE".equals(ThreadPoolAndBase.getLanguage()) && !isAppInstalled(context, "com.solletro.statussprueche")) {
            final Dialog dialog_wss = new Dialog(acti);

            View dialogView = inflater.inflate(R.layout.dia_wss, null, false);
            ImageView close_wss = dialogView.findViewById(R.id.wss_close);
            LinearLayout download_wss = dialogView.findViewById(R.id.wss_playstore);
            close_wss.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog_wss.dismiss();

                }
            });
            download_wss.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("market://details?id=com.solletro.statussprueche");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                    goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, acti.getString(R.string.playstore_not), Toast.LENGTH_LONG).show();

                    }
                    dialog_wss.dismiss();
                }
            });

            dialog_wss.setContentView(dialogView);
            dialog_wss.getWindow().setBackgroundDrawable(new
                    ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog_wss.show();
        }

    }

    /**
     * Replaces the tab strip with the special header and locks swiping. catType is stored so the
     * header buttons know which placeholder's back stack to pop.
     */
    public static void changeTabs(String title, String desc, int catType) {
        MainActivity.tabType = catType;

        MainActivity.tab_special_name.setText(title);
        MainActivity.tab_special_desc.setText(desc);
        mViewPager.setPagingEnabled(false);
        tab_special.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Creates a new rating dialog on every call and shows it full-screen with a transparent
     * background; init() runs before show().
     */
    public static void LadeDialogBewerten() {

        _dialogBewerten = new dialog_rate_simple(acti);
        _dialogBewerten.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialogBewerten.setContentView(R.layout.dia_rate_simple);
        _dialogBewerten.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(_dialogBewerten.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        _dialogBewerten.getWindow().setAttributes(lp);
        _dialogBewerten.setCancelable(true);
        _dialogBewerten.init();

        _dialogBewerten.show();


    }


    /**
     * Sends each granted permission back to the action that asked for it: 0 saves the fullscreen
     * image, 231 and 232 download or delete member data, 1 shares the shown image, 100 continues
     * the upload and 1221 starts the favorites download. An empty result array means the request
     * was cancelled and is treated as denied; only code 0 tells the user.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 232:
            case 231:
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == 0) {
                        Log.e("chekc permis", "CEC 6");
                        frag_fullscreen.saveImage();
                    } else {
                        if (requestCode == 231) {
                            DialogPlusMember.downloadData();
                        }
                        if (requestCode == 232) {
                            DialogPlusMember.deleteData();
                        }
                    }
                } else {
                    if (requestCode == 0) {
                        Toast.makeText(context, acti.getString(R.string.not_downloaded), Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            }

            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ThreadPoolAndBase.share(getApplicationContext(), ThreadPoolAndBase.getShowing(getBaseContext()).getId());
                }
                break;
            }
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    frag_upload.goFurther();
                }
                break;
            }
            case 1221:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    frag_main_3_adapter.download();
                break;
            default:
                break;
        }
    }

    /**
     * getMetrics reports the height without the navigation bar and getRealMetrics the full height,
     * so the difference is the soft-key bar. Below API 17, or when the two heights are equal, it
     * returns 0.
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

    /**
     * Binds the Play billing service by explicit package. On connection _mService is set, and on
     * the very first connection CheckInAppBilling runs on the thread pool. The "first" flag is
     * cleared before that starts, so it runs once per install. On disconnection _mService becomes
     * null, and buyPlus falls back to its toast.
     */
    private void InitializeInAppBilling() {
        _mServiceConn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                _mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                _mService = IInAppBillingService.Stub.asInterface(service);
                SharedPreferences pref = getSharedPreferences("AD_FIRST", 0);
                boolean first = pref.getBoolean("first", true);
                pref.edit().putBoolean("first", false).apply();

                if (first)
                    new CheckInAppBilling().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };
        Intent ibean = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        ibean.setPackage("com.android.vending");

        bindService(ibean, _mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Code 2000 passes picked images to the upload screen. Code 1001 handles the purchase launched
     * by buyPlus. On success, ads are disabled and PLUS is activated on the UI thread with plus,
     * plusApps and plus_dia_post set and plus_dia_new cleared. Unreadable purchase data shows its
     * error text, and any other result shows a billing error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Log.e("result acttivity", "result");

                    frag_upload.setImages(data.getParcelableArrayListExtra("images"));
                }
            }
        }
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    FavoriteStore.disableAds();
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            activatePLUSFeatures();
                            SharedPreferences pluscheck = getSharedPreferences("plus", 0);

                            pluscheck.edit().putBoolean("plus", true).apply();
                            pluscheck.edit().putBoolean("plusApps", true).apply();
                            pluscheck.edit().putBoolean("plus_dia_post", true).apply();
                            pluscheck.edit().putBoolean("plus_dia_new", false).apply();
                            Toast.makeText(MainActivity.this, acti.getString(R.string.no_ads_anymore), Toast.LENGTH_SHORT).show();


                        }
                    });


                } catch (JSONException e) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    });
                    e.printStackTrace();
                }
            } else
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, acti.getString(R.string.error_billing), Toast.LENGTH_SHORT).show();

                    }
                });


        }
    }

    /**
     * Hides each ad view and menu item that currently exists; the ones not yet created are
     * skipped.
     */
    public static void EntferneWerbung() {
        if (MainActivity.ad != null) {
            ad.setVisible(false);
        }
        if (frag_category_detail.mAdView != null) {
            frag_category_detail.mAdView.setVisibility(View.GONE);
        }
        if (frag_fullscreen.mAdView != null) {
            frag_fullscreen.mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Same check as isAppInstalled, but through the live activity's package manager and with
     * activity info requested. A missing package gives false.
     */
    private static boolean appInstalledOrNot(String uri) {
        PackageManager pm = acti.getPackageManager();
        boolean app_installed = false;
        try {
            PackageInfo info = pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return app_installed;
    }

    /**
     * Maps pager positions to pages: 0 is the first tab placeholder, 1 the second, 2 the favorites
     * fragment. Any other position returns null.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new frag_main_1_placeholder();
                    break;
                case 1:
                    fragment = new frag_main_2_placeholder();
                    break;
                case 2:
                    fragment = new frag_main_3();

                    break;
            }
            return fragment;
        }


        @Override
        public int getCount() {
            // Show 3 total pages.

            return 3;

        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Position 1 uses the fixed label "Discover"; the other two come from string
            // resources.
            CharSequence title = null;
            switch (position) {
                case 0:
                    title = acti.getString(R.string.categories);
                    break;
                case 1:
                    title = "Discover";
                    break;
                case 2:
                    title = acti.getString(R.string.favorites);
                    break;
            }
            return title;


        }
    }

    /**
     * Simple fragment that inflates fragment_main.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // Stores the section number as the "section_number" argument.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }
    }
}
