/*
 * Supplies list rows for apps that are not installed on the device yet. The constructor drops
 * every entry whose getAppID() resolves to an installed package and keeps the rest in the static
 * list. getCount and getView read only that list, because the ArrayAdapter's own storage stays
 * empty. Each row shows the German name and an icon loaded by Picasso, gets a two-color gradient
 * when both colors are set, and opens the entry's store page when its app_wrap area is tapped.
 */
package com.solletro.whb.Adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solletro.whb.Helper.DesignStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.Objects.PlusApp;
import com.solletro.whb.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class plus_install_adapter extends ArrayAdapter<PlusApp> {

    /**
     * Static, so each new adapter replaces the filtered list that every instance reads.
     */
    static ArrayList<PlusApp> list;

    /**
     * Overridden because super(context, resource) receives no items, so the inherited count would
     * be 0 and no row would show.
     */
    @Override
    public int getCount() {
        return list.size();
    }

    public plus_install_adapter(Context context, int resource, ArrayList<PlusApp> list) {
        super(context,resource);
        this.list = list;

        ArrayList<PlusApp> list1 = new ArrayList<>();

        // Keeps only entries whose package is missing; for example, three entries with one
        // installed give a list of two.
        for(PlusApp p : this.list)
        {
            if(appInstalledOrNot(p.getAppID()) == false)
                list1.add(p);
        }

        this.list = list1;

        Log.e("SIZE"," s "+this.list.size());

    }

    /**
     * Asks the PackageManager for the package by name; false comes only from the
     * NameNotFoundException branch.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getContext().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call; convertView is not reused.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.plus_install_content, parent, false);

        TextView app_header = v.findViewById(R.id.app_header);
        app_header.setText(list.get(position).getAppNameDE());

        ImageView app_icon = v.findViewById(R.id.app_icon);
        Picasso.with(getContext()).load(list.get(position).getIconURL()).into(app_icon);

        Typeface g = DesignStore.getTypeFaces(getContext(),"londrina");

        TextView zurApp = v.findViewById(R.id.zurApp);
        zurApp.setTypeface(g);

        v.findViewById(R.id.app_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThreadPoolAndBase.ShowInPlaystore(getContext(),list.get(position).getAppURL());
            }
        });
        // Setup gradient colors

        if(list.get(position).getColorStart().equals("") == false && list.get(position).getColorEnd().equals("") == false)
        {
            // Both colors must be non-empty to get here; a non-empty string that parseColor cannot
            // read throws IllegalArgumentException. The gradient runs from top-left to
            // bottom-right.
            int c1 = Color.parseColor(list.get(position).getColorStart());
            int c2 = Color.parseColor(list.get(position).getColorEnd());
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{c1,c2});

            LinearLayout frame = v.findViewById(R.id.app_wrap);
            frame.setBackground(gradientDrawable);
        }

        Typeface t = Typeface.createFromAsset(getContext().getAssets(),"Cookie-Regular.ttf");
        app_header.setTypeface(t);

        // Giving the row its own listener makes it clickable, so taps outside app_wrap stop here
        // and do nothing.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return v;
    }
}
