/*
 * Shows a full-screen offer for the PLUS edition in one of three variants, "sp1", "sp2" or "sp3",
 * and unlocks PLUS after a purchase or after the user installs a list of apps. start() binds the
 * exit button of the layout already set by the caller, then picks the variant from the stored
 * "finished" flag, the stored "type" or fetched remote config. init() inflates that variant into a
 * ViewStub and binds its buttons. reset() rebuilds the base layout so init() gets a fresh stub.
 * The sp1 variant runs a 30-minute countdown from a stored start time and then swaps in the sp3
 * page. All persistent state lives in the "plus" SharedPreferences, and a static instance lets
 * listeners close the dialog.
 */
package com.solletro.whb.Helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solletro.whb.Adapter.plus_install_adapter;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.PlusApp;
import com.solletro.whb.R;
import com.hanks.htextview.rainbow.RainbowTextView;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor and onRestoreInstanceState store the object in the static field instance, so
 * close() can dismiss it from listeners whose own dialog argument is the alert, not this one.
 */
public class DialogPlus extends Dialog {

    /**
     * List of offered apps on the install page; loadApps() looks it up again in the current layout
     * on every call.
     */
    ListView listi;
    /**
     * Handle of the repeating sp1 countdown task; cancelled from inside the task once the
     * countdown reaches zero.
     */
    private ScheduledFuture<?> mScheduleFuture;
    /**
     * Most recent countdown text produced by DateUtils.formatElapsedTime, for example "19:45".
     */
    String time;
    /**
     * True while the install page is shown; onBackPressed() then returns to the offer page through
     * reset() instead of asking for confirmation.
     */
    private boolean installOn = false;
    /**
     * Root view that init() inflated from the stub; the countdown hides it when the sp3 page
     * replaces sp1.
     */
    View inflated;
    /**
     * Stub named layout_include in the current layout; inflating it removes it from the hierarchy,
     * so a second init() needs a new content view first.
     */
    ViewStub stub;
    /**
     * Current variant, set by init(); the exit and back handlers branch on it and
     * onWindowFocusChanged() passes it to loadApps().
     */
    private String type = "sp1";
    /**
     * Default prices, shown until start() overwrites them from the config response; on any failed
     * or empty response these defaults stay.
     */
    String price0002 = "1.99";
    String price0003 = "3.99";
    /**
     * Single-thread scheduler for the countdown, created by each init("sp1") call.
     */
    ScheduledExecutorService mExecutorService;
    /**
     * Assigned only in the sp1 branch of init(), just before the countdown is scheduled.
     */
    boolean active=false;

    /**
     * Registers this object for close() as soon as it exists, then calls
     * ThreadPoolAndBase.startAdRemoval().
     */
    public DialogPlus(@NonNull Context context) {
        super(context);
        instance = this;
        ThreadPoolAndBase.startAdRemoval();
    }

    /**
     * Downloads the JSON array of apps, builds one PlusApp per entry, and counts the entries whose
     * AppID is not installed. A count of zero unlocks PLUS through startFinal(); otherwise the
     * list is shown with a plus_install_adapter. Parse or network failure goes back to the offer
     * page with reset(type) and a toast. Each call creates its own request queue.
     */
    private void loadApps(final String type){

        Log.e("LOAD aPPS","LOAD");

        // onWindowFocusChanged() also calls this, so nothing is fetched unless the current layout
        // is the install page with an app_list.
        listi=(ListView) findViewById(R.id.app_list);
        if(listi==null)return;

        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://server.example/apps/F5x281OPEX/whb/getPlusapps.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        ArrayList<PlusApp> apps = new ArrayList<>();
                        int a = 0;
                        try {

                            // The body must be a top-level array; a missing key in any entry
                            // throws JSONException, which discards the whole list and resets the
                            // dialog.
                            JSONArray reader = new JSONArray(response);

                            for (int i = 0; i <reader.length() ; i++) {

                                // Each element is parsed again from its string form into its own
                                // JSONObject.
                                JSONObject con = new JSONObject(reader.get(i).toString());

                                String n1 = con.getString("AppNameDE").toString();
                                String n2 = con.getString("AppNameEN").toString();
                                String id = con.getString("AppID").toString();
                                String colst = con.getString("ColorStart").toString();
                                String colen = con.getString("ColorEnd").toString();
                                String icoUrl = con.getString("IconUrl").toString();
                                String appUrl = con.getString("AppUrl").toString();

                                // Every entry goes into the list, installed or not; only the
                                // counter below depends on install state.
                                apps.add(
                                        new PlusApp(n1,n2,id,colst,colen,icoUrl,appUrl)
                                );

                                // count the apps that still have to be installed
                                if(!appInstalledOrNot(id)){
                                    // Example: three entries, one already installed, gives a = 2
                                    // and the plural text "diese 2 Apps".
                                    a++;
                                }

                            }

                            // plus_remaining is a view of the plus_install layout set just before
                            // loadApps() is called.
                            TextView remaining = (TextView) findViewById(R.id.plus_remaining);
                            remaining.setVisibility(View.VISIBLE);
                            remaining.setText("Installiere diese " +a +" Apps noch und PLUS gehört dir!");
                            // Switches to the singular "App" when exactly one app is left.
                            if(a==1){
                                remaining.setText("Installiere diese " +a +" App noch und PLUS gehört dir!");
                            }
                            // When every listed app is installed, a is 0 and PLUS is unlocked. An
                            // empty array also gives a = 0.
                            if(a<=0){
                                remaining.setVisibility(View.GONE);
                                startFinal();
                            }else {
                                // Looks the list up in the layout that is current when the
                                // response arrives; if that layout has no app_list, no adapter is
                                // set.
                                listi = (ListView) findViewById(R.id.app_list);
                                if (listi != null) {

                                    listi.setAdapter(new plus_install_adapter(getContext(), R.layout.plus_install_content, apps));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            // A body that is not the expected array brings back the offer page of
                            // the same variant.
                            reset(type);
                            Toast.makeText(getContext(),"Momentan nicht verfügbar!",Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or HTTP errors are handled the same way as bad JSON.
                reset(type);
                Toast.makeText(getContext(),"Momentan nicht verfügbar!",Toast.LENGTH_SHORT).show();


            }
        }) ;

        // Volley delivers both listeners on the main thread, so they may touch the views directly.
        queue.add(stringRequest);

    }


    /**
     * Sets the base "plus" layout again and clears installOn. It binds the exit button to a
     * confirmation that depends on type, then calls init(type) to inflate the variant into the new
     * stub. It is the route back from the install page, from load failures and from the back key.
     */
    public void reset(final String type) {
        setContentView(R.layout.plus);
        installOn=false;

        // The Cookie font for the count text is loaded from assets on each reset.
        Typeface tfRem = Typeface.createFromAsset(getContext().getAssets(), "Cookie-Regular.ttf");
        TextView remaining = (TextView) findViewById(R.id.plus_remaining);
        remaining.setTypeface(tfRem);

        // Exit never closes sp1 or sp2 directly: sp2 offers the free install route, sp1 warns
        // about losing the discount, and any other type dismisses at once.
        findViewById(R.id.plus_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (type.equals("sp2")) {
                    createSystemDialog(getContext(), "100% kostenlos, weil du es bist!",
                            "Hol dir die PLUS edition! heute 100% kostenlos, nutze jetzt die Gelegenheit :-)",
                            "HER DAMIT", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Accepting switches to the install page. The three button
                                    // bindings below are the same as those of the pls_free button
                                    // in init().
                                    setContentView(R.layout.plus_install);
                                    // Set before loadApps(), so the back key on this page returns
                                    // to the offer.
                                    installOn = true;
                                    loadApps(type);

                                    findViewById(R.id.plus_exit).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismiss();
                                        }
                                    });

                                    findViewById(R.id.plus_back).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            reset(type);
                                        }
                                    });

                                    // Opens the help dialog full screen with a transparent window
                                    // background. requestWindowFeature must come before
                                    // setContentView, as Android requires.
                                    findViewById(R.id.plus_help).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogPlusHelp help = new DialogPlusHelp(getContext());
                                            help.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            help.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                            help.setContentView(R.layout.plus_help);
                                            help.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                            lp.copyFrom(help.getWindow().getAttributes());
                                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                                            help.getWindow().setAttributes(lp);
                                            // The help dialog can be closed with back or an
                                            // outside touch.
                                            help.setCancelable(true);
                                            // help.start() is called before show() here and in
                                            // every other place that opens DialogPlusHelp.
                                            help.start();
                                            help.show();
                                        }
                                    });


                                    // Only the alert is dismissed; the PLUS dialog stays on the
                                    // install page.
                                    dialog.dismiss();
                                }
                            }, "SCHLIEßEN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Closes the PLUS dialog itself through the static instance as
                                    // well as the alert.
                                    close();
                                }
                            }, null, null);
                } else if (type.equals("sp1")) {
                    createSystemDialog(getContext(), "Lass dir das 50% Angebot nicht entgehen!",
                            "Du hast nur noch wenige Minuten Zeit um PLUS zum halben Preis zu erwerben. Du wirst den Kauf nicht bereuen, versprochen!",
                            "BIS GLEICH", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // "BIS GLEICH" leaves the offer entirely; "ZURÜCK" below
                                    // closes only the alert and keeps the offer open.
                                    close();
                                }
                            }, "ZURÜCK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null, null);
                } else {
                    dismiss();
                }

            }
        });
        // Runs after setContentView above, so the stub it looks up belongs to the fresh layout.
        init(type);
    }

    /**
     * Object that close() acts on; set by the constructor and again after a state restore.
     */
    static DialogPlus instance;

    /**
     * Does nothing when no dialog was created or the dialog is not showing.
     */
    public static void close() {
        if (instance != null)
            if (instance.isShowing()) {
                instance.dismiss();
            }
    }

    /**
     * Records type, chooses the stub layout for it, inflates it and slides it in over 300 ms. It
     * then binds the prices, fonts and buttons of that variant. A type other than "sp1" or "sp2"
     * gets the sp3 binding, and for a value other than the three names the stub keeps the layout
     * given in XML. One second after any variant a scroll hint plays. The stub must still be
     * present in the current content view.
     */
    public void init(final String type) {
        this.type=type;

        // Null if this layout's stub was already inflated, which is why callers set a new content
        // view before calling init() again.
        stub = (ViewStub) findViewById(R.id.layout_include);


        if(type.equals("sp2")){
            stub.setLayoutResource(R.layout.plus_sp2_include);
        }else if(type.equals("sp1")){
            // Each sp1 init creates a new executor, since the countdown below is scheduled on it.
            active=true;
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
            stub.setLayoutResource(R.layout.plus_sp1_include);

        }else if(type.equals("sp3")){
            stub.setLayoutResource(R.layout.plus_sp3_include);
        }


        // Same "plus" preferences start() writes; here they are read for the countdown start time.
        final SharedPreferences prefs = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE);

        // inflate() replaces the stub with the chosen layout and returns its root; it cannot be
        // inflated a second time.
        inflated = stub.inflate();

        Animation animIn = AnimationUtils.makeInAnimation(getContext(), true);
        animIn.setDuration(300);
        inflated.startAnimation(animIn);

        // sp2 page: a purchase button plus a "free" option that leads to the install page.
        if(type.equals("sp2")){
        final TextView buy= (TextView) findViewById(R.id.plus_buy);
        final RainbowTextView free=(RainbowTextView) findViewById(R.id.plus_free);

            // Starts the pulse animation on the "free" label.
            free.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pulse));

        final TextView txt_pr_l=(TextView) findViewById(R.id.txt_pr_l);
        final TextView txt_pr_r=(TextView) findViewById(R.id.txt_pr_r);
        final TextView txt_pr_r_b=(TextView) findViewById(R.id.txt_r);
        final TextView txt_pr_l_b=(TextView) findViewById(R.id.txt_l);
        final TextView txt_pr_lh_b=(TextView) findViewById(R.id.txt_l_head);

        // price0002 is shown as today's price and price0003 as the normal price, using the values
        // from start() when its request succeeded.
        txt_pr_l_b.setText("Nur heute " + price0002);
        txt_pr_lh_b.setText("Normal " + price0003);

        Typeface tfBas = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Black.ttf");
        Typeface tfPrise = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf");

        Typeface tfBU = Typeface.createFromAsset(getContext().getAssets(), "GeosansLight.ttf");


        buy.setTypeface(tfBU);
        free.setTypeface(tfBU);

        txt_pr_l.setTypeface(tfBU);
        txt_pr_r.setTypeface(tfBU);


        txt_pr_l_b.setTypeface(tfBas);
        txt_pr_r_b.setTypeface(tfBas);
        txt_pr_lh_b.setTypeface(tfPrise);



        // Purchase on sp2 goes through buySP2(), which requests product "0001".
        inflated.findViewById(R.id.pls_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buySP2();
            }
        });

        // The free route replaces the whole content view with the install page, so this offer
        // layout and its stub are dropped until reset() runs.
        inflated.findViewById(R.id.pls_free).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentView(R.layout.plus_install);

                // installOn must be true while this page shows so the back key returns through
                // reset().
                installOn = true;
                loadApps(type);

                findViewById(R.id.plus_exit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                findViewById(R.id.plus_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reset(type);
                    }
                });

                findViewById(R.id.plus_help).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogPlusHelp help = new DialogPlusHelp(getContext());
                        help.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        help.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        help.setContentView(R.layout.plus_help);
                        help.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(help.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        help.getWindow().setAttributes(lp);
                        help.setCancelable(true);
                        help.start();
                        help.show();
                    }
                });

            }
        });

    }else if(type.equals("sp1")){


            // sp1 page: a discounted purchase with a countdown; its button also calls buySP2(),
            // the same product "0001" as sp2.
            TextView buy = (TextView) inflated.findViewById(R.id.sp1_buy);

            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buySP2();
                }
            });


            Typeface tfBU = Typeface.createFromAsset(getContext().getAssets(), "GeosansLight.ttf");
            Typeface tfPrice = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Black.ttf");

            // textView34 shows the discounted price price0002.
            TextView price = (TextView) findViewById(R.id.textView34);
            price.setText("Jetzt nur "+price0002);
            TextView priceH = (TextView) findViewById(R.id.textView19);
            priceH.setTypeface(tfPrice);
            price.setTypeface(tfPrice);

            buy.setTypeface(tfBU);


            final TextView timer = (TextView) inflated.findViewById(R.id.sp1_timer);
            // Start time written by start() when sp1 was first chosen; -1 if none was stored, and
            // then no countdown runs.
            final long start = prefs.getLong("time", -1);


            if(start!=-1) {

                // The executor thread only posts each tick to the main looper, because Android
                // views must be changed on the main thread.
                final Handler mHandler = new Handler(Looper.getMainLooper());
                if (active)
                mScheduleFuture = mExecutorService.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // 30-minute countdown of the offer, after that the sp3 page is shown
                                long now = System.currentTimeMillis();
                                // Example: opened 615 s after the stored start, pas = 615 and
                                // remaining = 1800 - 615 = 1185, shown as "19:45". Because the
                                // start time is stored, the countdown continues across openings
                                // and restarts.
                                long pas = (now - start) / 1000;
                                long remaining = 30 * 60 - pas;
                                time = DateUtils.formatElapsedTime(remaining);

                                timer.setText("Gilt noch " + time + " Minuten, danach 4 €");

                                // When the 30 minutes are over, the sp3 page is inflated into its
                                // own second stub and the sp1 view is hidden.
                                if (remaining <= 0) {

                                    // layout_include_sp3 is a different stub from layout_include,
                                    // so the sp3 page can appear while the inflated sp1 view is
                                    // still in the layout.
                                    ViewStub stub = (ViewStub) findViewById(R.id.layout_include_sp3);
                                    stub.setLayoutResource(R.layout.plus_sp3_include);
                                    final View inflatedSP3 = stub.inflate();
                                    // Same 300 ms slide-in as the first page.
                                    Animation animInsp3 = AnimationUtils.makeInAnimation(getContext(), true);
                                    animInsp3.setDuration(300);

                                    Typeface tfpr = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Black.ttf");
                                    Typeface tfb = Typeface.createFromAsset(getContext().getAssets(), "GeosansLight.ttf");

                                    TextView price = (TextView) findViewById(R.id.textView34);

                                    price.setTypeface(tfpr);
                                    TextView priceH = (TextView) findViewById(R.id.textView19);
                                    price.setTypeface(tfpr);


                                    // From here the purchase button is the sp3 one, which calls
                                    // buySP3() for product "0002".
                                    TextView buy = (TextView) findViewById(R.id.sp3_buy);
                                    buy.setTypeface(tfb);
                                    buy.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            buySP3();
                                        }
                                    });


                                    if (inflated != null) {
                                        inflated.setVisibility(View.GONE);
                                    }
                                    inflatedSP3.startAnimation(animInsp3);

                                    final SharedPreferences prefs = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE);
                                    // With "finished" stored, later start() calls open the sp3
                                    // page at once and skip the config request.
                                    prefs.edit().putBoolean("finished", true).apply();

                                    // Stops further ticks from inside the posted task;
                                    // cancel(true) may also interrupt the executor thread.
                                    mScheduleFuture.cancel(true);
                                }

                            }
                        });
                    }
                }, 1000, 1000, TimeUnit.MILLISECONDS);
            }

        }else{

            // sp3 page, also reached for any type other than "sp1" or "sp2": full price through
            // buySP3().
            inflated.findViewById(R.id.sp3_buy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buySP3();
                }
            });


            Typeface tfpr = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Black.ttf");
            Typeface tfb = Typeface.createFromAsset(getContext().getAssets(), "GeosansLight.ttf");

            TextView price = (TextView)findViewById(R.id.sp3_header);
            TextView price2 = (TextView)findViewById(R.id.sp3_txt);
            // The full price price0003 appears in the sp3 body text.
            price2.setText("Für nur "+price0003);


            TextView buy = (TextView) findViewById(R.id.sp3_buy);

            price.setTypeface(tfpr);
            price2.setTypeface(tfpr);

            buy.setTypeface(tfb);

        }



        // One second after any variant is shown, scrolls to the ScrollView's bottom edge over 1000
        // ms and back to 0 over 700 ms.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The scroll hint is skipped when the current layout has no scrl view.
                final ScrollView scrollView = (ScrollView) findViewById(R.id.scrl);


                // scroll down and back up once to hint that there is more content
                if (scrollView != null) {
                    // The target scrollY is the view's getBottom(), its bottom edge in the parent,
                    // not the content height.
                    ObjectAnimator scrollViewAnimator = ObjectAnimator.ofPropertyValuesHolder(scrollView, PropertyValuesHolder.ofInt("scrollY", scrollView.getBottom()));
                    scrollViewAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("scrollY", 0);
                            ObjectAnimator scrollViewAnimator
                                    = ObjectAnimator.ofPropertyValuesHolder(scrollView, pvhY);
                            scrollViewAnimator.setDuration(700);
                            scrollViewAnimator.start();
                        }
                    });
                    scrollViewAnimator.setDuration(1000);
                    scrollViewAnimator.start();
                }
            }
        },1000);

    }

    /**
     * Takes a package name (AppID from the app list) and reports whether the package manager knows
     * it. NameNotFoundException is the only result taken as not installed.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getContext().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * On regaining focus with the install page showing, reloads the app list. Returning from
     * installing an app therefore recounts, and if nothing is left, PLUS unlocks.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            if (findViewById(R.id.app_list) != null) {
                // type starts as "sp1" and is only set from string literals, so this check only
                // skips a null that the shown code never assigns.
                if (type != null)
                    loadApps(type);
            }
        }
    }


    /**
     * Final page after every listed app is installed. It stores the PLUS flags, including
     * "plusApps" for the install route, and tells MainActivity to turn the PLUS features on. Both
     * of its buttons just dismiss.
     */
    private void startFinal(){



            setContentView(R.layout.plus_final);




            final SharedPreferences prefs = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE);

            // Each flag is written in its own edit and applied asynchronously.
            prefs.edit().putBoolean("plus", true).apply();
            prefs.edit().putBoolean("plusApps", true).apply();
            prefs.edit().putBoolean("plus_dia_post", true).apply();
            prefs.edit().putBoolean("plus_dia_new", false).apply();

            // Called after the flags are stored, so MainActivity runs after "plus" has been set in
            // this process.
            MainActivity.activatePLUSFeatures();
            TextView plusAct=(TextView) findViewById(R.id.plus_activated);
            TextView oa=(TextView) findViewById(R.id.plus_oa);

            Typeface tf_temp = Typeface.createFromAsset(getContext().getAssets(), "GeosansLight.ttf");
            Typeface tf_cochin = Typeface.createFromAsset(getContext().getAssets(), "LondrinaSolid-Regular.otf");

            TextView ok=(TextView)findViewById(R.id.plus_final_ok);


            ok.setTypeface(tf_temp);


            plusAct.setTypeface(tf_cochin);
            oa.setTypeface(tf_cochin);


            // The OK and exit buttons both just dismiss; PLUS stays active because the flags are
            // already stored.
            findViewById(R.id.plus_final_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

                }
            });

            findViewById(R.id.plus_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

                }
            });
    }

    /**
     * Builds and shows an AlertDialog with up to three buttons; a button is added only when its
     * text is not null. Every call in this class passes a positive and a negative button and nulls
     * for the neutral one.
     */
    public void createSystemDialog(Context conte, String title, String message, String button_1_txt, DialogInterface.OnClickListener button_1, String button_2_txt, DialogInterface.OnClickListener button_2, String button_3_txt, DialogInterface.OnClickListener button_3) {
        AlertDialog.Builder builder = new AlertDialog.Builder(conte);
        if (button_1_txt != null)
            builder.setPositiveButton(button_1_txt, button_1);
        if (button_2_txt != null)
            builder.setNegativeButton(button_2_txt, button_2);
        if (button_3_txt != null)
            builder.setNeutralButton(button_3_txt, button_3);


        builder.setTitle(title);
        builder.setMessage(message);
        final AlertDialog dialog = builder.create();
        // The buttons of an AlertDialog are only available after it is shown, so their colour is
        // set in the show listener.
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
     * Stores the flags for a purchased PLUS. Unlike startFinal() it sets "plusManual" and not
     * "plusApps", and it calls no MainActivity method.
     */
    private void savePLUS(){
        final SharedPreferences prefs = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE);

        prefs.edit().putBoolean("plus", true).apply();
        prefs.edit().putBoolean("plus_dia_post", true).apply();
        prefs.edit().putBoolean("plus_dia_new", false).apply();
        prefs.edit().putBoolean("plusManual", true).apply();

    }

    /**
     * Purchase for product "0001", used by the sp2 and sp1 pages. It runs only when
     * ThreadPoolAndBase reports language "DE"; otherwise it shows a toast and the dialog stays
     * open. A missing billing service in MainActivity ends with a toast. Otherwise it asks the
     * service for an "inapp" buy intent and starts it from MainActivity.acti.
     */
    private void buySP2() {

        if (ThreadPoolAndBase.getLanguage().equals("DE")) {
            if (MainActivity._mService == null) {
                Toast.makeText(getContext(), "Das ist momentan leider nicht verfügbar!", Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle buyIntentBundle = null;

            try {

                // Arguments in order: API version 3, this app's package name, product id "0001",
                // item type "inapp", and a fixed payload string.
                buyIntentBundle = MainActivity._mService.getBuyIntent(3, MainActivity.context.getPackageName(), "0001", "inapp", "bGza+V7g/yqdXvkRqd+JTFN4uQZbPiQJo4pF9RZJ");
                // The pending purchase flow is read from the returned bundle under "BUY_INTENT";
                // null means no purchase can start now.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                if (pendingIntent == null) {
                    Toast.makeText(getContext(), "Momentan nicht möglich!", Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    // Request code 1001, so the result arrives in MainActivity.acti. The empty
                    // fill-in Intent and three zeros are the fill-in intent, flags mask, flag
                    // values and extra flags.
                    MainActivity.acti.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                }
              // Dismisses after either branch; a RemoteException or SendIntentException skips this
              // line and only logs, so the dialog stays open.
              dismiss();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "Sorry! Not available in your Country!", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Purchase for product "0002", used by the sp3 page, with the same language and service checks
     * as buySP2(). Unlike buySP2() it dismisses only when no purchase intent comes back, so the
     * offer stays open behind the purchase flow.
     */
    private void buySP3() {

        if (ThreadPoolAndBase.getLanguage().equals("DE")) {

            if (MainActivity._mService == null) {
                Toast.makeText(getContext(), "Das ist momentan leider nicht verfügbar!", Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle buyIntentBundle = null;
            try {

                buyIntentBundle = MainActivity._mService.getBuyIntent(3, MainActivity.context.getPackageName(), "0002", "inapp", "bGza+V7g/yqdXvkRqd+JTFN4uQZbPiQJo4pF9RZJ");

                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                if (pendingIntent == null) {
                    Toast.makeText(getContext(), "Momentan nicht möglich!", Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    // Same request code 1001 as buySP2(); both products return to
                    // MainActivity.acti with that code.
                    MainActivity.acti.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "Sorry! Not available in your Country!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Back on the install page returns to the offer through reset(). On sp2 it offers the free
     * install route, on sp1 it warns about the discount, and on any other variant the default back
     * behaviour runs.
     */
    @Override
    public void onBackPressed() {

        if(installOn){
           reset(type);
        }else
        if(type.equals("sp2")){
            createSystemDialog(getContext(), "100% kostenlos, weil du es bist!",
                    "Hol dir die PLUS edition! heute 100% kostenlos, nutze jetzt die Gelegenheit :-)",
                    "HER DAMIT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Same switch to the install page as elsewhere, but here the exit
                            // button below shows the confirmation again instead of dismissing
                            // directly.
                            setContentView(R.layout.plus_install);
                            installOn = true;
                            loadApps(type);

                            findViewById(R.id.plus_exit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // This check is inside the sp2 branch of onBackPressed(), and
                                    // type is only changed by init(), so at this point it normally
                                    // still holds "sp2".
                                    if (type.equals("sp2")) {
                                        createSystemDialog(getContext(), "100% kostenlos, weil du es bist!",
                                                "Hol dir die PLUS edition! heute 100% kostenlos, nutze jetzt die Gelegenheit :-)",
                                                "HER DAMIT", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        setContentView(R.layout.plus_install);
                                                        installOn = true;
                                                        loadApps(type);

                                                        findViewById(R.id.plus_exit).setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dismiss();
                                                            }
                                                        });

                                                        findViewById(R.id.plus_back).setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                reset(type);
                                                            }
                                                        });

                                                        findViewById(R.id.plus_help).setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                DialogPlusHelp help = new DialogPlusHelp(getContext());
                                                                help.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                help.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                                help.setContentView(R.layout.plus_help);
                                                                help.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                                                lp.copyFrom(help.getWindow().getAttributes());
                                                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                                                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                                                                help.getWindow().setAttributes(lp);
                                                                help.setCancelable(true);
                                                                help.start();
                                                                help.show();
                                                            }
                                                        });


                                                        dialog.dismiss();
                                                    }
                                                }, "SCHLIEßEN", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        close();
                                                    }
                                                }, null, null);
                                    } else if (type.equals("sp1")) {
                                        createSystemDialog(getContext(), "Lass dir das 50% Angebot nicht entgehen!",
                                                "Du hast nur noch wenige Minuten Zeit um PLUS zum halben Preis zu erwerben. Du wirst den Kauf nicht bereuen, versprochen!",
                                                "BIS GLEICH", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        close();
                                                    }
                                                }, "ZURÜCK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }, null, null);
                                    } else {
                                        dismiss();
                                    }

                                }
                            });

                            findViewById(R.id.plus_back).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    reset(type);
                                }
                            });

                            findViewById(R.id.plus_help).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogPlusHelp help = new DialogPlusHelp(getContext());
                                    help.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    help.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                    help.setContentView(R.layout.plus_help);
                                    help.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                    lp.copyFrom(help.getWindow().getAttributes());
                                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                                    help.getWindow().setAttributes(lp);
                                    help.setCancelable(true);
                                    help.start();
                                    help.show();
                                }
                            });

                            // Closes only the alert; the install page remains the content of this
                            // dialog.
                            dialog.dismiss();
                        }
                    }, "SCHLIEßEN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Leaves the whole PLUS dialog.
                            close();
                        }
                    }, null, null);
        } else if (type.equals("sp1")) {
                    createSystemDialog(getContext(), "Lass dir das 50% Angebot nicht entgehen!",
                            "Du hast nur noch wenige Minuten Zeit um PLUS zum halben Preis zu erwerben. Du wirst den Kauf nicht bereuen, versprochen!",
                            "BIS GLEICH", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    close();
                                }
                            }, "ZURÜCK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null, null);
                } else {
                    // For sp3 or any other type, Dialog's default back handling runs, which
                    // cancels the dialog when it is cancelable.
                    super.onBackPressed();
                }

        }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Registers the restored object for close(), as the constructor does.
        instance = this;
    }

    /**
     * Entry point after construction. It expects the current content view to contain
     * plus_remaining, plus_exit and layout_include, since it sets no layout itself. It binds the
     * exit confirmation, then either opens sp3 at once when the countdown has finished or fetches
     * the remote config, stores it and picks the variant.
     */
    public void start() {


        final SharedPreferences prefs = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE);

        Typeface tfRem = Typeface.createFromAsset(getContext().getAssets(), "Cookie-Regular.ttf");
        TextView remaining = (TextView) findViewById(R.id.plus_remaining);

        remaining.setTypeface(tfRem);


        // Same exit handling as reset(), but it reads the field type when clicked rather than a
        // parameter, so it follows whatever variant init() set last.
        findViewById(R.id.plus_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (type.equals("sp2")) {
                    createSystemDialog(getContext(), "100% kostenlos, weil du es bist!",
                            "Hol dir die PLUS edition! heute 100% kostenlos, nutze jetzt die Gelegenheit :-)",
                            "HER DAMIT", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    setContentView(R.layout.plus_install);
                                    installOn = true;
                                    loadApps(type);

                                    findViewById(R.id.plus_exit).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismiss();
                                        }
                                    });

                                    findViewById(R.id.plus_back).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            reset(type);
                                        }
                                    });

                                    findViewById(R.id.plus_help).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogPlusHelp help = new DialogPlusHelp(getContext());
                                            help.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            help.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                            help.setContentView(R.layout.plus_help);
                                            help.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                            lp.copyFrom(help.getWindow().getAttributes());
                                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                                            help.getWindow().setAttributes(lp);
                                            help.setCancelable(true);
                                            help.start();
                                            help.show();
                                        }
                                    });


                                    dialog.dismiss();
                                }
                            }, "SCHLIEßEN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    close();
                                }
                            }, null, null);
                } else if (type.equals("sp1")) {
                    createSystemDialog(getContext(), "Lass dir das 50% Angebot nicht entgehen!",
                            "Du hast nur noch wenige Minuten Zeit um PLUS zum halben Preis zu erwerben. Du wirst den Kauf nicht bereuen, versprochen!",
                            "BIS GLEICH", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    close();
                                }
                            }, "ZURÜCK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null, null);
                } else {
                    dismiss();
                }

            }
        });

        // Set when the sp1 countdown expires; once true, every later start() goes straight to the
        // full-price page.
        final boolean finished = prefs.getBoolean("finished", false);


        if (finished) {
            // No request is made on this path, so the prices stay at the field defaults.
            init("sp3");
        } else {


            RequestQueue queue = Volley.newRequestQueue(getContext());
            // Remote config: purchase triggers, download limit, the sales-page chance and trigger,
            // and both prices.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://server.example/apps/F5x281OPEX/whb/getKeyVals.php",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            // A null body stores type 1 and shows sp1 without writing a start
                            // time, so a countdown runs only if one was stored earlier.
                            if (response != null) {


                                try {
                                    JSONObject reader = new JSONObject(response);

                                    // Three ';'-separated triggers, for example "5;10;3" gives
                                    // triggerDL "5", triggerFav "10" and triggerShare "3".
                                    String[] triggers = reader.getString("AskRateDlFavShare").toString().split(";");


                                    // These three values must parse as integers.
                                    int downloads = Integer.valueOf(reader.get("DownloadLimit").toString());
                                    int salEprice = Integer.valueOf(reader.get("SalesPageChance").toString());
                                    int salEtrigegr = Integer.valueOf(reader.get("SalesPageTrigger").toString());


                                    // The prices replace the field defaults before init() runs
                                    // below, so the chosen page shows the fetched prices.
                                    price0002=reader.get("Price0002").toString();
                                    price0003=reader.get("Price0003").toString();

                                    // All fetched values are stored in "plus" so they remain
                                    // available after this dialog is gone.
                                    prefs.edit().putInt("triggerSP", salEtrigegr).apply();
                                    prefs.edit().putInt("chanceSP", salEprice).apply();
                                    prefs.edit().putString("price0002", price0002).apply();
                                    prefs.edit().putString("price0003", price0003).apply();

                                    prefs.edit().putInt("downloadLimit", downloads).apply();

                                    prefs.edit().putString("triggerDL", triggers[0]).apply();
                                    prefs.edit().putString("triggerFav", triggers[1]).apply();
                                    prefs.edit().putString("triggerShare", triggers[2]).apply();

                                    // Stored variant: 1 means sp1, 0 means sp2, and -1 means none
                                    // has been chosen yet. Once stored, the same variant is shown
                                    // on every later opening.
                                    int currentType=prefs.getInt("type", -1);


                                    Log.e("TYPE", "TYP"+salEprice + "  "+currentType);

                                    if (currentType==1) {
                                        init("sp1");
                                    }else if (currentType==0) {
                                        init("sp2");
                                    } else {
                                        // With no stored variant, SalesPageChance 1 picks sp1 and
                                        // any other value picks sp2. Example: a response with
                                        // "SalesPageChance" 1 on first opening stores type 1 and
                                        // the current time, then shows sp1 with a full 30 minutes.
                                        if (salEprice == 1) {
                                            Log.e("TYPEs", "TYP"+salEprice);
                                            prefs.edit().putInt("type", 1).apply();
                                            // The only place a countdown start time is written. It
                                            // happens only the first time sp1 is chosen, so
                                            // reopening the dialog does not restart the 30
                                            // minutes.
                                            prefs.edit().putLong("time", System.currentTimeMillis()).apply();

                                            init("sp1");

                                        } else {
                                            Log.e("TYPEf", "TYP"+salEprice);

                                            prefs.edit().putInt("type", 0).apply();
                                            init("sp2");

                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                prefs.edit().putInt("type", 1).apply();
                                init("sp1");
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // A network error gives the same result as a null body: type 1 is stored and
                    // sp1 is shown without a new start time.
                    prefs.edit().putInt("type", 1).apply();
                    init("sp1");
                }
            });

            // Each start() without the "finished" flag queues one config request on a new queue.
            queue.add(stringRequest);


        }
    }
}
