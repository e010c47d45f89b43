/*
 * Fills a ranked picture list for either the newcomer screen (type 4) or the top 50 screen. Each
 * picture is shown twice, blurred as a backdrop and with rounded corners as the cover, plus a rank
 * number and a coloured label for its first category. Tapping a row stores the picture and its
 * position in ThreadPoolAndBase and opens MainActivity's full-screen view with the adapter's type.
 * getItemCount also toggles the owning fragment's list and reload views through static fields.
 * Binding prefetches the next two pictures unless offline mode is set in the "offline"
 * preferences.
 */
package com.solletro.whb.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletro.whb.Fragments.frag_newcomer;
import com.solletro.whb.Fragments.frag_top50;
import com.solletro.whb.Helper.DesignStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.Objects.SquareImageView;
import com.solletro.whb.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class Top50Adapter extends RecyclerView.Adapter<Top50Adapter.ViewHolder> {

    private ArrayList<PicObject> picList;
    /**
     * Selects the screen: 4 means newcomer in getItemCount, and the value is also passed to
     * MainActivity.showFullScreen; the constructor always overwrites this default.
     */
    int type = 4;

    public Top50Adapter(ArrayList<PicObject> picList, int type) {
        // A null list becomes an empty one, which makes getItemCount show the reload view.
        if (picList == null) {
            this.picList = new ArrayList<>();
        } else {
            this.picList = picList;
        }
        this.type = type;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        SquareImageView cover;
        public ImageView blur;
        Transformation transformation;
        TextView count;
        TextView top50cat;

        public ViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.top50_cover);
            blur = view.findViewById(R.id.top50_blur);
            count = view.findViewById(R.id.top50_count);
            top50cat = view.findViewById(R.id.top50_cat);
            // One rounded-corner transformation (30 dp, not oval) is built per holder and reused
            // for the cover and its prefetches.
            transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(30)
                    .oval(false)
                    .build();


        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frag_main_2_top50_content, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if (picList.size() > 0) {

            // Both loads use the same "/max300/" URL; the radius 22 blur goes into the backdrop
            // and the rounded version into the cover.
            Picasso.with(holder.itemView.getContext()).load(picList.get(position).getUrl().concat("/max300/").concat(picList.get(position).getPicName()))
                    .transform(new BlurTransformation(holder.itemView.getContext(), 22))

                    .into(holder.blur);

            Picasso.with(holder.itemView.getContext()).load(picList.get(position).getUrl().concat("/max300/").concat(picList.get(position).getPicName()))
                    .transform(holder.transformation)
                    .into(holder.cover);
            // Rank is one-based: position 0 shows "1.".
            holder.count.setText(position + 1 + ".");
            holder.count.setTypeface(DesignStore.getTypeFaces(holder.itemView.getContext(), "cookie"));
            // Only the first category is shown, so each picture needs at least one category.
            holder.top50cat.setText("" + picList.get(position).getCategory().get(0));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThreadPoolAndBase.setShowing(picList.get(position));
                    ThreadPoolAndBase.contentListPosition = position;
                    // Logs the tapped picture's id at error level.
                    Log.e("SET", "s" + picList.get(position).getId());
                    MainActivity.showFullScreen(type);
                }
            });


            // The label background is a rounded rectangle coloured from
            // ThreadPoolAndBase.getColor; Color.parseColor throws IllegalArgumentException if that
            // string is not a colour it can parse.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(20f);
            String category = picList.get(position).getCategory().get(0);
            gradientDrawable.setColor(Color.parseColor(ThreadPoolAndBase.getColor(category)));
            holder.top50cat.setBackground(gradientDrawable);
            // Prefetching is skipped in offline mode. Each following picture is fetched with both
            // the blur and the rounded transformation, so the cached results match the two
            // transformed loads made when that row is bound.
            if (!MainActivity.acti.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false)) {
                if (picList.size() > position + 1) {
                    Picasso.with(holder.itemView.getContext()).load(picList.get(position + 1).getUrl().concat("/max300/").concat(picList.get(position + 1).getPicName()))
                            .transform(new BlurTransformation(holder.itemView.getContext(), 22)).fetch();
                    Picasso.with(holder.itemView.getContext()).load(picList.get(position + 1).getUrl().concat("/max300/").concat(picList.get(position + 1).getPicName()))
                            .transform(holder.transformation).fetch();
                }
                if (picList.size() > position + 2) {
                    Picasso.with(holder.itemView.getContext()).load(picList.get(position + 2).getUrl().concat("/max300/").concat(picList.get(position + 2).getPicName()))
                            .transform(new BlurTransformation(holder.itemView.getContext(), 22)).fetch();
                    Picasso.with(holder.itemView.getContext()).load(picList.get(position + 2).getUrl().concat("/max300/").concat(picList.get(position + 2).getPicName()))
                            .transform(holder.transformation).fetch();
                }
            }
        }

    }

    /**
     * Besides counting, this shows either the list or the reload button of the screen it fills
     * (newcomer for type 4, else top 50), each time RecyclerView asks, but only once that list exists.
     */
    @Override
    public int getItemCount() {
        RecyclerView list = type == 4 ? frag_newcomer.newComerList : frag_top50.top50List;
        TextView reload = type == 4 ? frag_newcomer.reload : frag_top50.reload_50;
        if (list != null) {
            // An empty list hides the list and shows the reload view; otherwise the reverse.
            if (picList.size() == 0) {
                list.setVisibility(View.INVISIBLE);
                reload.setVisibility(View.VISIBLE);
            } else {
                list.setVisibility(View.VISIBLE);
                reload.setVisibility(View.INVISIBLE);
            }
        }
        return picList.size();

    }

}
