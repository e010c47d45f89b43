/*
 * Shows PicObject thumbnails, loading each from its base URL plus "/max300/" and the file name.
 * Binding a row also prefetches the next four thumbnails into Picasso's cache. Tapping a row
 * stores the picture and its position in ThreadPoolAndBase before calling
 * MainActivity.showFullScreen(6).
 */
package com.solletro.whb.Adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewImageAdapter extends RecyclerView.Adapter<NewImageAdapter.ViewHolder> {

    private ArrayList<PicObject> picList;

    /**
     * The list is kept as given; it must not be null, since getItemCount calls size on it.
     */
    public NewImageAdapter(ArrayList<PicObject> picList) {
        this.picList = picList;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text_new;
        public RoundedImageView imageView;

        public ViewHolder(View view) {
            super(view);
            text_new = view.findViewById(R.id.text_new);
            imageView = view.findViewById(R.id.imageNew);
            // A new Typeface is created from assets for every holder.
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "GeosansLight.ttf");
            text_new.setTypeface(font);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_image_adapter_content, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final PicObject pic = picList.get(position);

        // A base URL "u" and name "a.jpg" give "u/max300/a.jpg"; the prefetches below build the
        // same pattern, so they warm the entries this load uses.
        Picasso.with(holder.imageView.getContext()).load(pic.getUrl().concat("/max300/").concat(pic.getPicName())).into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are written to ThreadPoolAndBase before showFullScreen(6) runs.
                ThreadPoolAndBase.setShowing(pic);
                ThreadPoolAndBase.contentListPosition = position;
                MainActivity.showFullScreen(6);
            }
        });


        // Prefetches up to four following thumbnails with fetch(), which only fills the cache;
        // each check keeps the index in range, e.g. with 10 items at position 7 only positions 8
        // and 9 are fetched.
        if (picList.size() > position + 1)

        {
            Picasso.with(holder.imageView.getContext()).load(picList.get(position + 1).getUrl().concat("/max300/").concat(picList.get(position + 1).getPicName())).fetch();
        }
        if (picList.size() > position + 2)

        {
            Picasso.with(holder.imageView.getContext()).load(picList.get(position + 2).getUrl().concat("/max300/").concat(picList.get(position + 2).getPicName())).fetch();
        }
        if (picList.size() > position + 3)

        {
            Picasso.with(holder.imageView.getContext()).load(picList.get(position + 3).getUrl().concat("/max300/").concat(picList.get(position + 3).getPicName())).fetch();
        }
        if (picList.size() > position + 4)

        {
            Picasso.with(holder.imageView.getContext()).load(picList.get(position + 4).getUrl().concat("/max300/").concat(picList.get(position + 4).getPicName())).fetch();
        }


    }

    @Override
    public int getItemCount() {

        return picList.size();

    }

}
