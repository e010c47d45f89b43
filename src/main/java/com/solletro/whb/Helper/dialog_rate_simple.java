/*
 * First rating prompt. init wires the star bar and the store button. Choosing 5 stars swaps the
 * header to a thanks text and makes DialogBewertenContainer visible. Any lower rating closes this
 * dialog and opens a new full-screen dialog_rate that carries the chosen stars and is linked back
 * to this one. The showing flag keeps that follow-up from being shown again until the user returns
 * to 5 stars.
 */
package com.solletro.whb.Helper;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solletro.whb.MainActivity;
import com.solletro.whb.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

public class dialog_rate_simple extends Dialog{
	
	dialog_rate _dialogDialogBewertenVerbesserungen;
	boolean showing = false;

	public dialog_rate_simple(Context context) {
		super(context);
	}
	
	/**
	 * Öffnet bei weniger als 5 Sternen den Verbesserungen screen
	 */
	public void init(){

		Log.e("SHOW","Sds ds");
		
		SimpleRatingBar rating = findViewById(R.id.DialogBewertenRatingBar);
		rating.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating,
					boolean fromUser) {
				Log.e("SHOW","Sd"+rating + " "+fromUser);
				if(rating == 5){
					
					// Reset so that a later drop below 5 can open the follow-up again.
					showing = false;
					
					TextView text = findViewById(R.id.DialogBewertenHeader);
					text.setText(MainActivity.acti.getString(R.string.thanks));
					findViewById(R.id.DialogBewertenContainer).setVisibility(View.VISIBLE);
					
				}else{
					
					dismiss();
					// A new follow-up dialog is built on every change below 5, even when showing
					// is already true and it will not be displayed.
					_dialogDialogBewertenVerbesserungen = new dialog_rate(getContext());
					_dialogDialogBewertenVerbesserungen.requestWindowFeature(Window.FEATURE_NO_TITLE);
					_dialogDialogBewertenVerbesserungen.setContentView(R.layout.dia_rate);
					_dialogDialogBewertenVerbesserungen.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					WindowManager.LayoutParams ll = new WindowManager.LayoutParams();
					ll.copyFrom(_dialogDialogBewertenVerbesserungen.getWindow().getAttributes());
					// Width and height are forced to MATCH_PARENT after the window's other
					// attributes are copied, and with the transparent background set above the
					// layout fills the screen.
					ll.width = WindowManager.LayoutParams.MATCH_PARENT;
					ll.height = WindowManager.LayoutParams.MATCH_PARENT;
					_dialogDialogBewertenVerbesserungen.getWindow().setAttributes(ll);
					_dialogDialogBewertenVerbesserungen.setCancelable(true);
					_dialogDialogBewertenVerbesserungen.init();
					_dialogDialogBewertenVerbesserungen.setDialogBewerten(dialog_rate_simple.this);
					
					Log.e("SHOW","S"+fromUser+_dialogDialogBewertenVerbesserungen.isShowing());
 					
					if(!showing){
						
						showing = true;
						
						_dialogDialogBewertenVerbesserungen.show();
						// Carries the chosen stars over, so picking 3 opens the follow-up already
						// at 3.
						_dialogDialogBewertenVerbesserungen.setRating(simpleRatingBar.getRating());
					}
				}
			}
		});
		
		findViewById(R.id.DialogBewertenBestaetigen).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ThreadPoolAndBase.ShowInPlaystore(getContext(), "market://details?id=com.solletro.whb");
                MainActivity.acti.getSharedPreferences("fav_count", Context.MODE_PRIVATE).edit().putBoolean("send_rating", true).apply();

                dismiss();
				
			}
		});
	}
	
	/**
	 * Sets the thanks header whatever rate is passed; in the code shown, dialog_rate calls this
	 * only with 5.
	 */
	public void setRating(float rate){
		
		
		TextView text = findViewById(R.id.DialogBewertenHeader);
		text.setText(MainActivity.acti.getString(R.string.thanks));
		
		SimpleRatingBar rating = findViewById(R.id.DialogBewertenRatingBar);
		rating.setRating(rate);
	}

}
