/*
 * Shows one picture full screen with a blurred copy behind it. The user steps through the current
 * list with buttons, taps on either half of the screen, or horizontal swipes, and can save, share
 * and favorite the picture. The picture, the list and the position all live in ThreadPoolAndBase:
 * navigation calls getPrev or getNext on it, then refresh repaints every view from getShowing. The
 * views are held in static fields assigned in onCreateView, so refresh, saveImage, showSaveDialog
 * and the ad helpers act on the views of the most recently created page. Save and share go through
 * checkPermission; in the DE language build they are first gated by a VIP check and a daily limit
 * for users without PLUS, with counters kept in the fav_count preferences.
 */
package com.solletro.whb.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solletro.whb.Helper.DesignStore;
import com.solletro.whb.Helper.DialogPlus;
import com.solletro.whb.Helper.FavoriteStore;
import com.solletro.whb.Helper.SeenStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.Helper.category_dialog;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.labo.kaji.fragmentanimations.MoveAnimation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * The lint check on fragment constructors is silenced; the class still keeps a public no-argument
 * constructor, which is what the system uses to recreate a fragment.
 */
@SuppressLint("ValidFragment")
public class frag_fullscreen extends Fragment {

    /**
     * Made visible by nextPic, prevPic and saveImage; refresh hides it right after queuing the
     * image loads, and showSaveDialog hides it after a save.
     */
    public static ProgressBar fs_progress;
    /**
     * Sharp picture; cover_big below gets the same source with a blur transformation as the
     * backdrop.
     */
    public static ImageView cover;
    public static ImageView cover_big;
    private static ArrayList<PicObject> ContentList;
    /**
     * Obtained once when the class loads; every lookup of the showing picture, every navigation
     * step and every download in this class goes through it.
     */
    static ThreadPoolAndBase mThreadPool = ThreadPoolAndBase.getInstance();
    /**
     * Static, so each new instance overwrites the heading kept by the previous one.
     */
    private static CharSequence title;
    public static TextView desc;
    public static TextView save;
    /**
     * Star icon that refresh, saveImage and the favorite click keep in step with FavoriteStore.
     */
    static ImageView addToFav;
    /**
     * Badge shown while the current picture has not yet been marked seen in SeenStore.
     */
    static ImageView neu;
    static ImageView next;
    static ImageView prev;
    static TextView info;
    /**
     * Root of the last created page, assigned at the end of onCreateView.
     */
    public static View mainView;
    /**
     * Rank number flashed briefly, only when the current list is the top-50 or newcomer list.
     */
    static TextView count_text;
    /**
     * Replaced by a new instance on every showInterstitial call.
     */
    public static InterstitialAd mInterstitial;
    static TextView vip;

    /**
     * Banner that onCreateView loads after a one-second delay unless a plus is active; hideAds and
     * showAds only toggle its visibility.
     */
    public static AdView mAdView;

    /**
     * The fav_count preferences hold one per-day save tally under a date key, plus running totals
     * under "share", "fav" and "downloads".
     */
    static SharedPreferences count;


    /**
     * All setup happens in onCreate and onCreateView, so recreation by the system needs nothing
     * here.
     */
    public frag_fullscreen() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is dereferenced directly, so the fragment has to be created with an
        // arguments bundle; only the Title entry may be absent.
        title = getArguments().getString("Title");

        if (title == null)
            title = getString(R.string.app_name);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fullscreen,
                container, false);

        fs_progress = view.findViewById(R.id.fs_progress);

        info = view.findViewById(R.id.fs_info);



        count = getActivity().getSharedPreferences("fav_count", Context.MODE_PRIVATE);

        cover = view.findViewById(R.id.fs_cover);
        cover_big = view.findViewById(R.id.fs_cover_big);
        ImageView share = view.findViewById(R.id.fs_share);
        vip = view.findViewById(R.id.fs_vip);

        // Initial VIP badge state; when nothing is showing yet, the badge stays hidden.
        if (ThreadPoolAndBase.getShowing(getContext()) != null) {

            if(ThreadPoolAndBase.getShowing(getContext()).isVip())
            vip.setVisibility(View.VISIBLE);
            else
                vip.setVisibility(View.GONE);

        } else {
            vip.setVisibility(View.GONE);
        }

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on each tap, so a PLUS purchase takes effect without recreating the page.
                boolean isPlus = MainActivity.acti.getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false);

                // The VIP and daily limit checks only apply to the German version
                if (!ThreadPoolAndBase.getLanguage().equals("DE")) {
                    // Outside DE there is no VIP gate and no daily limit; the share goes straight
                    // to the permission check.
                    checkPermission(1);
                } else {


                    // A VIP picture without PLUS is never shared; the user gets a toast and the
                    // full-screen PLUS dialog, and the method returns.
                    if (ThreadPoolAndBase.getShowing(getContext()).isVip() && !isPlus) {

                        if(isPlus) return;

                        Toast.makeText(getContext(), "Für VIP Bilder musst du auf PLUS upgraden!", Toast.LENGTH_LONG).show();
                        // DialogPlus is made borderless and full screen: no title, a translucent
                        // status bar, a transparent background and MATCH_PARENT width and height,
                        // with start called before show.
                        DialogPlus dia = new DialogPlus(getContext());
                        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dia.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        dia.setContentView(R.layout.plus);
                        dia.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dia.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        dia.getWindow().setAttributes(lp);
                        dia.setCancelable(true);

                        dia.start();
                        dia.show();
                        return;
                    } else if(!isPlus) {


                        // The key is today's date as year-month-day digits, so the tally starts
                        // again at zero on each new calendar day.
                        String currentDateandTime = new SimpleDateFormat("yyyyMMdd").format(new Date());

                        int heute = count.getInt(currentDateandTime, 0);

                        // Falls back to 6 when no downloadLimit has been stored.
                        int maximum = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE).getInt("downloadLimit", 6);

                        Log.e("SHARE", maximum + "  " + heute);

                        // heute counts today's saves, because this share branch never adds to that
                        // key. With the default limit 6 and five saves made today, 5 + 1 >= 6
                        // blocks sharing as well.
                        if(heute + 1 >= maximum  && !isPlus) {

                            AlertDialog.Builder popDialog = new AlertDialog.Builder(getContext());
                            popDialog.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    dialogInterface.dismiss();
                                }
                            });

                            popDialog.setTitle("Heutiges Limit erreicht!");

                            popDialog.setMessage("Um noch weitere Bilder runterzuladen ist es notwendig auf PLUS umzustellen. Mit PLUS hast noch einige zusätzliche Vorteile!");

                            final AlertDialog dialog = popDialog.create();

                            // The positive button exists only once the dialog is shown, so its
                            // colour is set in onShow rather than right after create.
                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                                @Override
                                public void onShow(DialogInterface dialogInterface) {

                                    Button b = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);

                                    b.setTextColor(Color.BLUE);
                                }
                            });

                            dialog.show();
                        } else {
                            checkPermission(1);
                            // This adds to a running share total, not to today's date key read
                            // above.
                            count.edit().putInt("share", count.getInt("share", 0) + 1).apply();
                        }
                    } else {
                        // PLUS users share without any limit check.
                        checkPermission(1);
                        count.edit().putInt("share", count.getInt("share", 0) + 1).apply();
                    }
                }


            }
        });

        desc = view.findViewById(R.id.fs_desc);

        count_text = view.findViewById(R.id.count);
        // The rank number uses the "cookie" typeface from DesignStore.
        count_text.setTypeface(DesignStore.getTypeFaces(MainActivity.context, "cookie"));

        prev = view.findViewById(R.id.fs_prev);
        next = view.findViewById(R.id.fs_next);

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prevPic();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextPic();
            }
        });

        // The left area navigates back, the right area forward.
        FrameLayout leftArea = view.findViewById(R.id.left_fs_click);
        FrameLayout rightArea = view.findViewById(R.id.right_fs_click);

        // A plain click on the left half steps back; the touch listener attached further down also
        // handles taps and swipes on this area.
        leftArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                prevPic();

            }
        });

        neu = view.findViewById(R.id.fs_new);

        // Only switches the badge on; refresh later sets both states.
        if (!SeenStore.isPicObjSeen(ThreadPoolAndBase.getShowing(getContext()))) {
            neu.setVisibility(View.VISIBLE);
        }
        info.setTypeface(DesignStore.getTypeFaces(getContext(), "roboto"));

        rightArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextPic();
            }
        });

        save = view.findViewById(R.id.save_fs);

        save.setTypeface(DesignStore.getTypeFaces(getContext(), "geosans"));

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same structure as share: a language check, then the VIP gate, then the daily
                // limit for users without PLUS.
                boolean isPlus = MainActivity.acti.getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false);

                if (!ThreadPoolAndBase.getLanguage().equals("DE")) {
                    checkPermission(0);
                } else {

                    // VIP pictures need PLUS to save; the upgrade dialog is shown and nothing is
                    // downloaded.
                    if (ThreadPoolAndBase.getShowing(getContext()).isVip() && !isPlus) {
                        if (isPlus) return;

                        Toast.makeText(getContext(), "Für VIP Bilder musst du auf PLUS upgraden!", Toast.LENGTH_LONG).show();
                        DialogPlus dia = new DialogPlus(getContext());
                        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dia.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        dia.setContentView(R.layout.plus);
                        dia.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dia.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        dia.getWindow().setAttributes(lp);
                        dia.setCancelable(true);

                        dia.start();
                        dia.show();
                        return;
                    }

                    // Downloads are counted per day and limited for non-PLUS users
                    String currentDateandTime = new SimpleDateFormat("yyyyMMdd").format(new Date());

                    // Saves made today; 0 when nothing has been saved since midnight.
                    int heute = count.getInt(currentDateandTime, 0);

                    int maximum = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE).getInt("downloadLimit", 6);

                    // With the default limit 6, saves pass while heute is 0 through 4 (each one
                    // adds 1), and the sixth attempt sees 5 + 1 >= 6, so five saves per day get
                    // through.
                    if(heute + 1 >= maximum  && !isPlus) {

                        if(isPlus) return;

                        // When the limit is reached, the full-screen PLUS dialog and the limit
                        // alert below are both shown, the alert on top.
                        DialogPlus dia = new DialogPlus(getContext());
                        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dia.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        dia.setContentView(R.layout.plus);
                        dia.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dia.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        dia.getWindow().setAttributes(lp);
                        dia.setCancelable(true);

                        dia.start();
                        dia.show();

                        AlertDialog.Builder popDialog = new AlertDialog.Builder(getContext());
                        popDialog.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                dialogInterface.dismiss();




                            }
                        });

                        popDialog.setTitle("Heutiges Limit erreicht!");

                        popDialog.setMessage("Um noch weitere Bilder runterzuladen ist es notwendig auf PLUS umzustellen. Mit PLUS hast noch einige zusätzliche Vorteile!");

                        final AlertDialog dialog = popDialog.create();

                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialogInterface) {

                                Button b = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);

                                b.setTextColor(Color.BLUE);
                            }
                        });

                        dialog.show();
                    } else {
                        // The tally goes up before the permission check, so a tap that ends in a
                        // permission prompt still counts against today's limit.
                        count.edit().putInt(currentDateandTime, heute + 1).apply();
                        checkPermission(0);
                    }
                }
            }
        });

        // Sizes the spacer to the status bar height so that the content below it clears the status
        // bar area.
        LinearLayout heighti = view.findViewById(R.id.heighti);
        ViewGroup.LayoutParams lp = heighti.getLayoutParams();
        lp.height = getStatusBarHeight();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        heighti.setLayoutParams(lp);

        view.findViewById(R.id.menu_fs).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup is anchored to desc inside showPopup, not to the tapped menu view.
                showPopup(v);
            }
        });

        view.findViewById(R.id.tab_special_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Navigates back through the activity's own back handling, which pops this page.
                if (MainActivity.acti != null)
                    MainActivity.acti.onBackPressed();
            }
        });


        view.findViewById(R.id.settings_fs).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MainActivity.acti != null) {

                    // Spins the icon 0 to 270 degrees around its centre over 1000 ms at constant
                    // speed; without fillAfter it snaps back when done, while the category dialog
                    // opens.
                    RotateAnimation rotate = new RotateAnimation(0, 270,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                            0.5f);

                    rotate.setDuration(1000);
                    rotate.setInterpolator(new LinearInterpolator());

                    v.startAnimation(rotate);

                    category_dialog cdia = new category_dialog();
                    // Shown through the activity's platform FragmentManager, not this fragment's
                    // support manager.
                    cdia.show(MainActivity.acti.getFragmentManager(), "sdss");
                }
            }
        });


        mAdView = view.findViewById(R.id.adView);


        //Dont show Ads on any plus
        if (!ThreadPoolAndBase.isAnyRealPlusActivated(getContext())) {

            // The Handler is created on the main thread, so the delayed banner load runs there,
            // one second after the view is built.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdView.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest.Builder().build();

                    mAdView.loadAd(adRequest);
                }
            }, 1000);
        } else {
            // With a plus active the banner keeps its layout space but is hidden.
            if (mAdView != null)
                mAdView.setVisibility(View.INVISIBLE);
        }

        // title is set in onCreate and falls back to the app name, so the heading is always filled
        // at this point.
        if (title != null)
            desc.setText(title);

        desc.setTypeface(DesignStore.getTypeFaces(getContext(), "geosans"));

        // Everything that depends on the showing picture is set up only when the pool exists.
        if (mThreadPool != null) {
            addToFav = view.findViewById(R.id.fs_fav);
            addToFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Toggles membership. Adding also raises the "fav" total, but removing never
                    // lowers it, so the total counts additions, not current favorites.
                    if (FavoriteStore.isPicFavorite(mThreadPool.getShowing(getContext()))) {
                        FavoriteStore.removePicFromFavorites(mThreadPool.getShowing(getContext()));
                        addToFav.setImageResource(R.drawable.fav_off);
                    } else {
                        FavoriteStore.addPicToFavorites(mThreadPool.getShowing(getContext()));
                        int fav = count.getInt("fav", 0);
                        count.edit().putInt("fav", fav + 1).apply();
                        addToFav.setImageResource(R.drawable.fav_on);
                    }

                    // MainActivity is notified after either change.
                    MainActivity.fav_refresh();

                }
            });


            if (FavoriteStore.isPicFavorite(mThreadPool.getShowing(getContext()))) {
                addToFav.setImageResource(R.drawable.fav_on);
            } else {
                addToFav.setImageResource(R.drawable.fav_off);
            }


            // Picks a server size folder by platform level: API 20 and below gets "/max600/",
            // 21–22 gets "/max1000/", and 23 and up gets no suffix (the full picture).
            String sizeSuffix = "";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                sizeSuffix = "";

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
                sizeSuffix = "/max600/";

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                sizeSuffix = "/max1000/";

            // In offline mode the picture is read from external storage under <app
            // name>/.Offline/GeneralContent/<picName>, not from the network.
            if(getContext().getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false))
            {
                File file;
                file = Environment.getExternalStorageDirectory();
                final String storagePath = getContext().getString(R.string.app_name) + "/.Offline/GeneralContent/";
                file = new File(file, storagePath);

                // Creates the folder if it is missing; a missing file just makes Picasso fail, and
                // no error image is set on this path.
                file.mkdirs();

                file = new File(file, mThreadPool.getShowing(MainActivity.acti).getPicName());

                Picasso.with(getContext()).load(file).into(cover);

                RequestCreator creator_big = Picasso.with(getContext()).load(file);

                creator_big.transform(new BlurTransformation(getContext())).into(cover_big);
            } else {
                MainActivity.acti.getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false);

                // Base URL + size folder + file name; on API 21 this is getUrl() + "/max1000/" +
                // picName.
                String picUrl = mThreadPool.getShowing(MainActivity.acti).getUrl().concat(sizeSuffix).concat(mThreadPool.getShowing(MainActivity.acti).getPicName());

                RequestCreator creator_small;
                creator_small = Picasso.with(getContext()).load(picUrl);

                Log.e("LOAD", "IRL: " + picUrl);


                // The error image depends on the language, so a failed load shows the DE or EN
                // placeholder.
                if (ThreadPoolAndBase.getLanguage().equals("DE")) {

                    creator_small.error(R.drawable.picview_error_de).into(cover);

                } else {
                    creator_small.error(R.drawable.picview_error_en).into(cover);
                }

                RequestCreator creator_big;

                // Blurred background version of the same picture
                creator_big = Picasso.with(MainActivity.context).load(picUrl);

                if (ThreadPoolAndBase.getLanguage().equals("DE")) {
                    // Both callbacks are empty; the blurred load only gets the language-specific
                    // error image.
                    creator_big.transform(new BlurTransformation(getContext())).error(R.drawable.picview_error_de).into(cover_big, new Callback() {
                        @Override
                        public void onSuccess() {


                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else {
                    creator_big.transform(new BlurTransformation(getContext())).error(R.drawable.picview_error_en).into(cover_big, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });

                }
            }

            // The same text doubles as a link: the click below opens it only when URLUtil accepts
            // it as a URL.
            info.setText(mThreadPool.getShowing(getContext()).getText());

            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(URLUtil.isValidUrl(mThreadPool.getShowing(getContext()).getText()))
                    {
                        Uri uri = Uri.parse(mThreadPool.getShowing(getContext()).getText());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Opens the link with ACTION_VIEW; text that is not a valid URL makes the
                        // tap do nothing.
                        startActivity(intent);
                    }
                }
            });

            mThreadPool.fetchNext();
        }

        // An empty listener makes the root clickable, so taps on blank areas are consumed by this
        // page and do not reach views behind it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        // Hides next on the last item; with 10 pictures at position 9, 10 <= 10 hides it.
        if (ThreadPoolAndBase.contentList.size() <= ThreadPoolAndBase.contentListPosition + 1) {
            next.setVisibility(View.INVISIBLE);
        }

        // Hides prev on the first item; refresh re-evaluates both arrows after every step.
        if (ThreadPoolAndBase.contentListPosition <= 0) {
            prev.setVisibility(View.INVISIBLE);
        }



        // Left half: a single tap steps back, and horizontal swipes move in either direction.
        GestureDetector.SimpleOnGestureListener leftGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return true;
            }
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Steps back on the first tap-up, without waiting for the double-tap timeout that
                // onSingleTapConfirmed would need.
                prevPic();
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Distances are in pixels and velocity in pixels per second.
                float SWIPE_MIN_DISTANCE = 120;
                float SWIPE_MAX_OFF_PATH = 250;
                float SWIPE_THRESHOLD_VELOCITY = 200;
                try {
                    // Moving from x=400 to x=200 gives diff = 200 > 120; at velocityX −900, |−900|
                    // > 200, so nextPic runs.
                    float diffAbs = Math.abs(e1.getY() - e2.getY());
                    float diff = e1.getX() - e2.getX();

                    // A fling that drifts more than 250 px vertically is treated as vertical and
                    // ignored.
                    if (diffAbs > SWIPE_MAX_OFF_PATH)
                        return false;

                    // Left swipe
                    if (diff > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                        nextPic();

                    } else if (-diff > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)

                    {

                        // A finger-to-the-right fling, where e2 is more than 120 px right of e1,
                        // steps back.
                        prevPic();
                    }
                } catch (Exception e) {
                    // nothing
                }
                // Any exception while reading the events is swallowed, and the result falls back
                // to the default listener's.
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        };



        GestureDetector gesture_l = new GestureDetector(getActivity(), leftGestureListener);


        // Right half: the same as the left, except that a single tap steps forward.
        GestureDetector.SimpleOnGestureListener rightGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return true;
            }
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Steps forward on tap-up.
                nextPic();
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Same thresholds as the left half, so a swipe means the same thing on either
                // side.
                float SWIPE_MIN_DISTANCE = 120;
                float SWIPE_MAX_OFF_PATH = 250;
                float SWIPE_THRESHOLD_VELOCITY = 200;
                try {
                    float diffAbs = Math.abs(e1.getY() - e2.getY());
                    float diff = e1.getX() - e2.getX();

                    if (diffAbs > SWIPE_MAX_OFF_PATH)
                        return false;

                    // Left swipe
                    if (diff > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                        nextPic();

                    } else if (-diff > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)

                    {

                        prevPic();
                    }
                } catch (Exception e) {
                    // nothing
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        };



        GestureDetector gesture_r = new GestureDetector(getActivity(), rightGestureListener);

        // Every touch on the right area is routed through its detector, and the detector's result
        // decides whether the event is consumed.
        rightArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gesture_r.onTouchEvent(motionEvent);
            }
        });

        leftArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gesture_l.onTouchEvent(motionEvent);
            }
        });

        // Set only after every view field is assigned, so anything reading mainView sees a fully
        // wired page.
        mainView = view;
        // Repaints through the shared path and marks the shown picture as seen; null keeps the
        // heading set above.
        refresh(null);

        return view;
    }

    /**
     * Static, so it can be called without an instance; it uses MainActivity.acti as the context.
     */
    public static void showInterstitial() {


        try {
        // No interstitial while any plus is active.
        if (!ThreadPoolAndBase.isAnyRealPlusActivated(MainActivity.acti)) {
            Log.e("INTERSITITLA", "SD");
            // A fresh ad object is built on every call; the previous one held in mInterstitial is
            // dropped.
            mInterstitial = new InterstitialAd(MainActivity.acti);
            mInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            AdRequest adRequest = new AdRequest.Builder().build();

            mInterstitial.loadAd(adRequest);

            // The ad is shown as soon as it finishes loading, with no separate display call.
            mInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    mInterstitial.show();
                }
            });

        }
        } catch (IllegalStateException e) {
            // An IllegalStateException from the ad setup is only logged, so the page carries on
            // without an ad.
            e.printStackTrace();
        }
    }

    /**
     * id says which action to run: 0 saves, 1 shares. When permission is missing, id is passed on
     * as the request code and the action does not run here.
     */
    public static void checkPermission(int id) {
        Log.e("chekc permis", "CEC 1");
        // Only write permission is checked, but both read and write are requested together below.
        int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.e("chekc permis", "CEC 2");
            Log.e("chekc permis", "CEC 4");
            ActivityCompat.requestPermissions(MainActivity.acti, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, id);


        } else {
            Log.e("chekc permis", "CEC 5" + id);

            switch (id) {
                case 0:
                    // Save path: downloads the picture and records it via saveImage.
                    saveImage();

                    break;
                case 1:
                    // Share path: hands the showing picture's id to ThreadPoolAndBase.share.
                    ThreadPoolAndBase.share(MainActivity.acti, mThreadPool.getShowing(MainActivity.acti).getId());

                    break;

            }

        }
    }

    public void showPopup(View v) {

        // Returns silently when the fragment is detached or no page has been built, because desc
        // is the anchor.
        if (getContext() == null) return;
        if (desc == null) return;

        PopupMenu popup = new PopupMenu(getContext(), desc);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.share:

                        // Shares the app's invitation text as plain text, not the picture.
                        String shareBody = getResources().getString(R.string.chooser_share);

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
                        break;
                    case R.id.rate:
                        if (MainActivity.acti != null)
                            MainActivity.LadeDialogBewerten();
                        break;
                    case R.id.problem:
                        // Opens a mail composer to the support contact with a preset subject and
                        // opening line, through a chooser.
                        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "support@mail.example", null));
                        i.putExtra(Intent.EXTRA_SUBJECT, "Problem mit 'CHB'");

                        i.putExtra(Intent.EXTRA_TEXT, "Hallo, mir ist Folgendes aufgefallen:");
                        startActivity(Intent.createChooser(i, "Wähle deine E-Mail App..."));

                        break;
                    case R.id.apps:
                        // Opens the more-apps page with ACTION_VIEW, only while the activity
                        // reference exists.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/more"));

                        if (MainActivity.acti != null)
                            MainActivity.acti.startActivity(intent);
                        break;
                    case R.id.disclaimer:

                        if (MainActivity.acti != null)
                            MainActivity.acti.showAdditionalScreen(new frag_disclaimer_placeholder(), "Rechtliches & Infos zur App");
                        break;
                }
                // Returning false does not change the outcome; every case has already acted before
                // this point.
                return false;
            }
        });

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_fs, popup.getMenu());
        popup.show();
    }

    private int getStatusBarHeight() {
        int result = 0;
        // The platform dimension is looked up by name; when it is missing, the identifier is 0 and
        // the spacer gets height 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void saveImage() {
        // Stays disabled until showSaveDialog re-enables it, so repeated taps cannot start
        // parallel saves.
        save.setEnabled(false);

        fs_progress.setVisibility(View.VISIBLE);

        // The download goes through the pool; this method does not hide the progress bar, and
        // showSaveDialog is what does.
        mThreadPool.downloadPic(mThreadPool.getShowing(MainActivity.acti));
        // Saving also marks the picture as a favorite, but without adding to the "fav" total.
        FavoriteStore.addPicToFavorites(mThreadPool.getShowing(MainActivity.acti));
        addToFav.setImageResource(R.drawable.fav_on);

        // Running total of saves, separate from the per-day tally that the limit check reads.
        int downloads = count.getInt("downloads", 0);

        count.edit().putInt("downloads", downloads + 1).apply();

    }

    private void prevPic()
    {
        Log.e("NEXT pic", "S" + mThreadPool + info + cover);

        // The views are static and assigned in onCreateView, so before that point navigation is
        // skipped entirely.
        if (mThreadPool != null && info != null && cover != null) {

            fs_progress.setVisibility(View.VISIBLE);

            // The pool moves its position first, and then refresh repaints from the new showing
            // picture.
            mThreadPool.getPrev(getContext());
            refresh(null);
        }
    }

    private void nextPic()
    {
        Log.e("NEXT pic", "S" + mThreadPool + info + cover);

        if (mThreadPool != null && info != null && cover != null) {

            fs_progress.setVisibility(View.VISIBLE);

            // Forward counterpart of prevPic; the arrow visibility in refresh keeps taps from
            // running past the list ends in the UI.
            mThreadPool.getNext(getContext());
            refresh(null);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // The page slides vertically over 300 ms when entering and when leaving; transit and
        // nextAnim are ignored.
        return MoveAnimation.create(MoveAnimation.UP, enter,
                300);
    }

    public static void refresh(CharSequence titel){
        // A null title keeps the current heading; navigation passes null.
        if (titel != null && desc != null)
            desc.setText(titel);

        if (mThreadPool != null && info != null && cover != null) {

            // Read before the picture is marked seen at the end, so the badge shows on the first
            // visit and not afterwards.
            boolean wasSeen = SeenStore.isPicObjSeen(ThreadPoolAndBase.getShowing(MainActivity.acti));

            Log.e("FS IS SEEN?", "SHOWING: " + ThreadPoolAndBase.getShowing(MainActivity.acti).getId() + " IS SEEN? : " + wasSeen);



            if(!wasSeen)
                neu.setVisibility(View.VISIBLE);
            else neu.setVisibility(View.INVISIBLE);



            if(ThreadPoolAndBase.getShowing(MainActivity.acti).isVip())
                vip.setVisibility(View.VISIBLE);
            else
                vip.setVisibility(View.GONE);

            // Only API 20 (above KITKAT, below LOLLIPOP) gets "/max480/"; every other level loads
            // the unsuffixed picture here, unlike the first load in onCreateView.
            String sizeSuffix = "";

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                sizeSuffix = "/max480/";

            if(MainActivity.acti.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false))
            {
                File file;
                file = Environment.getExternalStorageDirectory();
                final String storagePath = MainActivity.acti.getString(R.string.app_name) + "/.Offline/GeneralContent/";
                file = new File(file, storagePath);
                // Creates the offline folder when missing, as on the first load.
                file.mkdirs();

                file = new File(file, mThreadPool.getShowing(MainActivity.acti).getPicName());

                Picasso.with(MainActivity.acti).load(file).into(cover);
                RequestCreator creator_big = Picasso.with(MainActivity.acti).load(file);

                creator_big.transform(new BlurTransformation(MainActivity.acti)).into(cover_big);

            } else {
                MainActivity.acti.getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false);

                // Same URL scheme as the first load: base, size folder, then file name.
                String picUrl = mThreadPool.getShowing(MainActivity.acti).getUrl().concat(sizeSuffix).concat(mThreadPool.getShowing(MainActivity.acti).getPicName());
                RequestCreator creator;
                creator = Picasso.with(MainActivity.context).load(picUrl);

                if (ThreadPoolAndBase.getLanguage().equals("DE")) {
                    creator.error(R.drawable.picview_error_de).into(cover);
                } else {
                    creator.error(R.drawable.picview_error_en).into(cover);
                }
                RequestCreator creator_big;
                creator_big = Picasso.with(MainActivity.context).load(picUrl);


                // The blurred backdrop has no error image, so a failed load leaves it empty or
                // stale.
                creator_big.transform(new BlurTransformation(MainActivity.context)).into(cover_big);
            }

            info.setText(mThreadPool.getShowing(MainActivity.acti).getText());
            Log.w("IS PIC FAV:", " PIC ID " + mThreadPool.getShowing(MainActivity.acti).getId() + " is FAV: " + FavoriteStore.isPicFavorite(mThreadPool.getShowing(MainActivity.acti)));


            if (FavoriteStore.isPicFavorite(mThreadPool.getShowing(MainActivity.acti))) {
                addToFav.setImageResource(R.drawable.fav_on);
            } else {
                addToFav.setImageResource(R.drawable.fav_off);
            }

            // Same rule as in onCreateView, but both branches are set here, so the arrow comes
            // back after stepping away from the end.
            if (ThreadPoolAndBase.contentList.size() <= ThreadPoolAndBase.contentListPosition + 1) {
                next.setVisibility(View.INVISIBLE);
            } else {
                next.setVisibility(View.VISIBLE);
            }

            // With position 3 in a list of 10 the prev arrow shows; at position 0, or in a
            // one-item list, it hides.
            if (ThreadPoolAndBase.contentListPosition > 0 && ThreadPoolAndBase.contentList.size() != 1) {
                prev.setVisibility(View.VISIBLE);
            } else {
                prev.setVisibility(View.INVISIBLE);
            }


            // Hidden right after the loads are queued, not when the images finish loading.
            fs_progress.setVisibility(View.INVISIBLE);

            // Ranked lists show the position of the current picture
            if (ThreadPoolAndBase.contentList.equals(mThreadPool.getTop50List()) || ThreadPoolAndBase.contentList.equals(mThreadPool.getNewcomerList())) {
                Log.w("TOP 50", "top 50");
                count_text.setVisibility(View.VISIBLE);
                // The position is zero-based, so the first picture shows "1".
                count_text.setText("" + (ThreadPoolAndBase.contentListPosition + 1));

                // The fade alone does not keep the number hidden after it ends, so the listener
                // sets it INVISIBLE at animation end.
                Animation fadeOut = AnimationUtils.loadAnimation(MainActivity.acti, R.anim.fade_out);
                count_text.startAnimation(fadeOut);

                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        count_text.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }

        // Marking seen comes after the badge decision, so the badge reflects the state before this
        // visit.
        SeenStore.setPicObjSeen(mThreadPool.getShowing(count_text.getContext()));
    }

    public static void showSaveDialog(final File savedFile) {

        // Undoes what saveImage set: the progress bar is hidden and the save button is enabled
        // again.
        fs_progress.setVisibility(View.INVISIBLE);
        save.setEnabled(true);

        // Uses the activity's own preferences; SAVE_DIA defaults to true, so the dialog appears
        // until the user opts out.
        SharedPreferences sp = MainActivity.acti.getPreferences(Context.MODE_PRIVATE);

        if (sp.getBoolean("SAVE_DIA", true)) {
            CheckBox check_dia;

            final Dialog dialog = new Dialog(MainActivity.acti);
            View view = MainActivity.inflater.inflate(R.layout.dia_saved, null, false);

            TextView close = view.findViewById(R.id.dia_close);
            LinearLayout check_wrap = view.findViewById(R.id.dia_save_wrap);
            final TextView set_as = view.findViewById(R.id.dia_saved_small);
            set_as.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offers the saved file as a "set as" target through ACTION_ATTACH_DATA with
                    // type image/jpg; the chooser result comes back to the activity under request
                    // code 200.
                    Uri uri = Uri.fromFile(savedFile);
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    String mimeType = "image/jpg";
                    intent.setDataAndType(uri, mimeType);
                    intent.putExtra("mimeType", mimeType);
                    MainActivity.acti.startActivityForResult(Intent.createChooser(intent, MainActivity.context.getString(R.string.set_as)), 200);

                }
            });

            TextView large = view.findViewById(R.id.dia_saved_big);
            large.setTypeface(DesignStore.getTypeFaces(MainActivity.context, "cookie"));
            check_dia = view.findViewById(R.id.dia_check);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The opt-out is stored only when the dialog is closed with the box ticked,
                    // and commit writes it synchronously before dismissing.
                    if (check_dia.isChecked()) sp.edit().putBoolean("SAVE_DIA", false).commit();
                    dialog.dismiss();
                }
            });

            // The whole row toggles the checkbox, giving a larger tap target than the box alone.
            check_wrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (check_dia.isChecked())
                        check_dia.setChecked(false);
                    else
                        check_dia.setChecked(true);
                }
            });

            dialog.setContentView(view);
            // A transparent window background so that only the inflated layout's own shape is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        } else
            Toast.makeText(MainActivity.context, MainActivity.acti.getString(R.string.succeed_downloaded), Toast.LENGTH_SHORT).show();

    }

    /**
     * Replaces the held reference; the list passed in is not copied.
     */
    public static void setContentList(ArrayList<PicObject> contentListGeneral) {
        ContentList = contentListGeneral;
    }

    /**
     * GONE here frees the banner's space, unlike the INVISIBLE used when a plus is active; both
     * helpers do nothing before any page has been created.
     */
    public static void hideAds() {
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
        }
    }

    public static void showAds() {
        if (mAdView != null) {
            mAdView.setVisibility(View.VISIBLE);
        }
    }

}
