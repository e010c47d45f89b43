/*
 * Binds a list of Category_simple items into RecyclerView rows, each showing a capitalised name
 * over a blurred cover image loaded by Picasso. Tapping a row stores that category in
 * ThreadPoolAndBase.currentCategory and updates MainActivity's tabs. It then asks
 * frag_main_1_placeholder to show the category's details and writes the name into
 * MainActivity.tab_special_name. The adapter reads static state in MainActivity, so
 * MainActivity.context and tab_special_name must be set before rows are bound or tapped.
 */
package com.solletro.whb.Adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletro.whb.Fragments.frag_main_1_placeholder;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.Category_simple;
import com.solletro.whb.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class FragCategoryAdapter extends RecyclerView.Adapter<FragCategoryAdapter.ViewHolder> {

    private ArrayList<Category_simple> categories;


    /**
     * A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
     */
    public FragCategoryAdapter(ArrayList<Category_simple> categories) {
        if (categories == null) {
            this.categories = new ArrayList<>();
        } else {
            this.categories = categories;
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView cover;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.fragment_main_1_content_textview);
            cover = view.findViewById(R.id.fragment_main_3_content_cover);
            // The font is read from assets each time a holder is created.
            Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(), "GeosansLight.ttf");
            title.setTypeface(tf);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_main_1_content, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Category_simple item = categories.get(position);
        String title = item.getName();
        // Upper-cases only the first character, e.g. "nature" becomes "Nature"; the name must have
        // at least one character or substring throws.
        holder.title.setText(title.substring(0, 1).toUpperCase() + title.substring(1, item.getName().length()));
        Picasso.with(MainActivity.context).load(item.getUrl())
                .transform(new BlurTransformation(holder.cover.getContext(), 12))
                .into(holder.cover);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category is stored first because openCategory reads
                // ThreadPoolAndBase.currentCategory for the tab label.
                ThreadPoolAndBase.currentCategory = categories.get(position);
                MainActivity.changeTabs(categories.get(position).getName(), MainActivity.context.getString(R.string.back_categories), 0);
                openCategory(categories.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {

        return categories.size();

    }


    private void openCategory(Category_simple category) {
        frag_main_1_placeholder.ShowDetails(category);
        MainActivity.tab_special_name.setText("" + ThreadPoolAndBase.currentCategory.getName());
    }

}
