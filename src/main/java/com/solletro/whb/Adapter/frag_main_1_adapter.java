/*
 * Feeds the category list on the main screen from a sorted copy of
 * ThreadPoolAndBase.user_categories, with one extra empty row after the last category. Each
 * category row shows its capitalised name over a blurred cover image and prefetches images for up
 * to three following rows. A tap stores the category in ThreadPoolAndBase.currentCategory,
 * switches the tab header through MainActivity.changeTabs and then opens the detail view via
 * frag_main_1_placeholder.ShowDetails.
 */
package com.solletro.whb.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletro.whb.Fragments.frag_main_1_placeholder;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.Category_simple;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class frag_main_1_adapter extends ArrayAdapter<PicObject> {

    ArrayList<Category_simple> cats = new ArrayList<>();
    public frag_main_1_adapter(Context context, int resource) {
        super(context,resource);
        // Copying the shared list lets the sort below reorder only this adapter's rows; the copy
        // is a snapshot, so categories added later show up only in a new adapter.
        cats = new ArrayList<>(ThreadPoolAndBase.user_categories);
        Collections.sort(cats, new Comparator<Category_simple>() {
            @Override
            public int compare(Category_simple o1, Category_simple o2) {
                // Ascending sortvalue: a category with sortvalue 1 is listed before one with 3.
                return o1.getSortvalue()-o2.getSortvalue();
            }
        });
    }
    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e("POSITION", "sd"+position+" | "+cats.size());
        // getCount reports cats.size()+1, so the last position (5 with five categories) lands here
        // and gets the empty layout instead of indexing past the list.
        if(cats.size()==position){

            return LayoutInflater.from(getContext()).inflate(R.layout.empty,parent,false);
        }
        else {
            // A new view is inflated every time instead of reusing convertView, so a recycled
            // empty row is never bound as a category row.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_main_1_content, parent, false);

            TextView title = convertView.findViewById(R.id.fragment_main_1_content_textview);
            ImageView cover = convertView.findViewById(R.id.fragment_main_3_content_cover);

            title.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "GeosansLight.ttf"));
            String name = cats.get(position).getName();
            // Upper-cases only the first character, e.g. "nature" becomes "Nature"; substring(0,
            // 1) needs a name of at least one character.
            title.setText(name.substring(0, 1).toUpperCase() + name.substring(1, name.length()));


            // The cover is blurred with radius 12 behind the title.
            Picasso.with(MainActivity.context).load(cats.get(position).getUrl()).transform(new BlurTransformation(getContext(), 12)).into(cover);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // currentCategory has to be set before openCategory runs, because openCategory
                    // reads it back for the tab label.
                    ThreadPoolAndBase.currentCategory = cats.get(position);
                    MainActivity.changeTabs(cats.get(position).getName(), MainActivity.context.getString(R.string.back_categories), 0);
                    openCategory(cats.get(position));
                }
            });
            // These fetch() calls only fill Picasso's cache; each size check keeps the lookahead
            // inside the list, so fewer prefetches run near the end.
            if (cats.size() > position + 1) {
                Picasso.with(MainActivity.context).load("http://images.example/apps/F5x281OPEX/whb/cats_mainimages/kat_" + cats.get(position + 1) + ".png").fetch();
            }
            if (cats.size() > position + 2) {
                Picasso.with(MainActivity.context).load("http://images.example/apps/F5x281OPEX/whb/cats_mainimages/kat_" + cats.get(position + 2) + ".png").fetch();
            }
            if (cats.size() > position + 3) {
                Picasso.with(MainActivity.context).load("http://images.example/apps/F5x281OPEX/whb/cats_mainimages/kat_" + cats.get(position + 3) + ".png").fetch();
            }

            return convertView;
        }


    }
    private void openCategory(Category_simple categorySimple){
        frag_main_1_placeholder.ShowDetails(categorySimple);
        // Takes the name from ThreadPoolAndBase.currentCategory, not from the argument, so it
        // depends on the click handler having stored the category first.
        MainActivity.tab_special_name.setText(ThreadPoolAndBase.currentCategory.getName()+"");
    }

    @Override
    public int getCount() {
        Log.e("ON COUNT", "RES"+cats.size());
        // The extra 1 is the trailing empty row handled at the top of getView.
        return cats.size()+1;
    }
}
