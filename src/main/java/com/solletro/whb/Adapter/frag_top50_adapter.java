/*
 * Shows the top 50 ranking from ThreadPoolAndBase.getTop50List as numbered tiles. Each tile has a
 * blurred copy of the max300 image behind a rounded one, its rank, and a category label coloured
 * by ThreadPoolAndBase.getColor. getCount swaps the fragment's list and reload views depending on
 * whether the list is empty. A tap hands the picture and its index to ThreadPoolAndBase before
 * opening it full screen with mode 5.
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
import android.widget.ImageView;
import android.widget.TextView;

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

public class frag_top50_adapter extends ArrayAdapter<PicObject> {
    /**
     * Read once when the adapter is built; later changes show up only if getTop50List handed back
     * the same list object that gets changed.
     */
    ArrayList<PicObject> top50 = ThreadPoolAndBase.getTop50List();

    public frag_top50_adapter(Context context, int resource) {
        super(context,resource);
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
        if(top50.size()>0){
            SquareImageView imageView = convertView.findViewById(R.id.top50_cover);

            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(30)
                    .oval(false)
                    .build();
            ImageView blur = convertView.findViewById(R.id.top50_blur);
            // The same max300 image is loaded twice: blurred with radius 22 into the background
            // view here, and with 30dp rounded corners into the cover below.
            Picasso.with(MainActivity.context).load(top50.get(position).getUrl().concat("/max300/").concat(top50.get(position).getPicName()))
                    .transform(new BlurTransformation(getContext(),22))
                    .into(blur);
            Picasso.with(getContext()).load(top50.get(position).getUrl().concat("/max300/").concat(top50.get(position).getPicName())).transform(transformation).into(imageView);
            TextView count = convertView.findViewById(R.id.top50_count);

            // The rank is 1-based: position 0 shows "1.".
            count.setText((position+1)+".");
            count.setTypeface(DesignStore.getTypeFaces(getContext(),"cookie"));
            TextView cat = convertView.findViewById(R.id.top50_cat);
            // Only the first category is shown; each picture needs at least one category, or
            // get(0) throws.
            cat.setText(""+top50.get(position).getCategory().get(0));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThreadPoolAndBase.setShowing(top50.get(position));
                    ThreadPoolAndBase.contentListPosition = position;
                    MainActivity.showFullScreen(5);
                }
            });

            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(20);

            // Logs the category and the colour string it maps to before that string goes into
            // parseColor.
            Log.e("COL", "TEST: "+top50.get(position).getCategory().get(0)+" s "+ThreadPoolAndBase.getColor(top50.get(position).getCategory().get(0)));
            // getColor has to return a string Color.parseColor accepts, such as "#RRGGBB", or
            // parseColor throws.
            drawable.setColor(Color.parseColor(ThreadPoolAndBase.getColor(top50.get(position).getCategory().get(0))));
            cat.setBackground(drawable);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // The static views may not exist yet, so the visibility switch is skipped until the
        // fragment has set them; the count is returned either way.
        if(frag_top50.top50List!=null) {
            if (top50.size() == 0) {
                // An empty list hides the ranking and shows the reload control instead.
                frag_top50.top50List.setVisibility(View.INVISIBLE);
                frag_top50.reload_50.setVisibility(View.VISIBLE);
            } else {
                frag_top50.top50List.setVisibility(View.VISIBLE);
                frag_top50.reload_50.setVisibility(View.INVISIBLE);
            }
        }
        return  top50.size();
    }
}
