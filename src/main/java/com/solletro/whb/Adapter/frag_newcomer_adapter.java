/*
 * Shows the newcomer ranking as a numbered grid, using the list that
 * ThreadPoolAndBase.getNewcomerList returns when the adapter is created. Each tile gets a rounded
 * max300 thumbnail, its rank, and a label with its first category on a background coloured by
 * ThreadPoolAndBase.getColor. getCount also toggles the fragment's list and reload views, and a
 * tap opens the picture full screen with mode 4.
 */
package com.solletro.whb.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solletro.whb.Fragments.frag_newcomer;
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

public class frag_newcomer_adapter extends ArrayAdapter<PicObject>{
    /**
     * Read once when the adapter is built; later changes show up only if getNewcomerList handed
     * back the same list object that gets changed.
     */
    ArrayList<PicObject> newcomer = ThreadPoolAndBase.getNewcomerList();
    public frag_newcomer_adapter(Context context, int resource) {
        super(context,resource);

        Log.e("NEWCOMER ADAPTER", "ADAP"+newcomer.size());
    }

    @NonNull
    @Override
    public  View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, and every field below is set again on each bind.
        if(convertView==null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.frag_main_2_top50_content,null);
        }
        // getCount returns 0 for an empty list, so this guard only leaves an unbound view if
        // getView is called anyway.
        if(newcomer.size()>0){
            SquareImageView imageView = convertView.findViewById(R.id.top50_cover);

            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(30)
                    .oval(false)
                    .build();

            Picasso.with(getContext()).load(newcomer.get(position).getUrl().concat("/max300/").concat(newcomer.get(position).getPicName())).transform(transformation).into(imageView);
            TextView count = convertView.findViewById(R.id.top50_count);

            // The rank is 1-based: position 0 shows "1.".
            count.setText((position+1)+".");
            count.setTypeface(DesignStore.getTypeFaces(getContext(),"cookie"));
            TextView cat = convertView.findViewById(R.id.top50_cat);
            // Only the first category is shown; each picture needs at least one category, or
            // get(0) throws.
            cat.setText(""+newcomer.get(position).getCategory().get(0));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThreadPoolAndBase.setShowing(newcomer.get(position));
                    ThreadPoolAndBase.contentListPosition = position;
                    MainActivity.showFullScreen(4);
                }
            });

            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(20);
            // getColor has to return a string Color.parseColor accepts, such as "#RRGGBB", or
            // parseColor throws.
            drawable.setColor(Color.parseColor(ThreadPoolAndBase.getColor(newcomer.get(position).getCategory().get(0))));
            cat.setBackground(drawable);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // The static views may not exist yet, so the visibility switch is skipped until the
        // fragment has set them; the count is returned either way.
        if(frag_newcomer.newComerList!=null) {
            if (newcomer.size() == 0) {
                // An empty list hides the grid and shows the reload control instead.
                frag_newcomer.newComerList.setVisibility(View.INVISIBLE);
                frag_newcomer.reload.setVisibility(View.VISIBLE);
            } else {
                frag_newcomer.newComerList.setVisibility(View.VISIBLE);
                frag_newcomer.reload.setVisibility(View.INVISIBLE);
            }
        }
        return  newcomer.size();
    }
}
