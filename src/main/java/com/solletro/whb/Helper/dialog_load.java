/*
 * Loading dialog that spins an image while it is shown. init must be called once after
 * construction to attach the listeners: showing the dialog starts the animation on the layout's
 * image, and dismissing it clears that animation. Ausblenden dismisses the dialog through the
 * given activity's UI thread, so it can be called from background work.
 */
package com.solletro.whb.Helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.solletro.whb.R;

public class dialog_load extends Dialog {

	public dialog_load(Context context) {
		super(context);
	}
	
	public void init(){
		
		/**
		 * Láde animationen
		 */
		this.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				load_animations();
			}
		});
		
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				ImageView image = findViewById(R.id.dialogWirdGeladenImage);
				image.clearAnimation();
			}
		});
	}
	
	void load_animations(){
		
		ImageView image = findViewById(R.id.dialogWirdGeladenImage);
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.splashscreen_ladekreis);
		image.startAnimation(anim);
	}
	
	
	public void Ausblenden(Activity acti){
		
		acti.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dismiss();
			}
		});
		
	}

}
