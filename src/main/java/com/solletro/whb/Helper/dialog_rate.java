/*
 * Second rating step, combining feedback text with stars. init wires the star bar, the cancel and
 * confirm buttons, and raises the keyboard for the text field when the dialog is shown.
 * setDialogBewerten must be called with the first rating dialog before the stars can reach 5,
 * because reaching 5 hands control back to that dialog. Confirming with 5 stars opens the store
 * page; otherwise BewertungEinsenden sends the text and rating to the server in the background.
 * Both paths store send_rating in the fav_count preferences.
 */
package com.solletro.whb.Helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solletro.whb.MainActivity;
import com.solletro.whb.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

public class dialog_rate extends Dialog{

	/**
	 * Set by setDialogBewerten and read only when the rating is raised to 5.
	 */
	dialog_rate_simple _dialogBewerten;

	public dialog_rate(Context context) {
		super(context);
	}
	
	/**
	 *  Für Verbesserungen von SimpleBewerten aufgerufen 
	 */
	public void init(){
		
		SimpleRatingBar rating = findViewById(R.id.DialogBewertenVerbesserungenRatingBar);
		rating.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating,
					boolean fromUser) {
				// Reaching 5 stars hands back to the simple dialog, preset to 5, and closes this
				// one.
				if(rating == 5){
					_dialogBewerten.setRating(5);
					_dialogBewerten.show();
					dismiss();
				}
			}
		});
		
		findViewById(R.id.DialogBewertenVerbesserungenAbbrechen).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
				
			}
		});
		
		findViewById(R.id.DialogBewertenVerbesserungenBestaetigen).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                SimpleRatingBar rate = findViewById(R.id.DialogBewertenVerbesserungenRatingBar);
                if(rate.getRating() == 5){

                    ThreadPoolAndBase.ShowInPlaystore(getContext(), "market://details?id=com.solletro.whb");
                    // send_rating is written on both branches, recording that a rating was given
                    // whatever its score.
                    MainActivity.acti.getSharedPreferences("fav_count", Context.MODE_PRIVATE).edit().putBoolean("send_rating", true).apply();
                    dismiss();

				}else{

                    // Runs on the shared thread pool instead of the default serial executor, so it
                    // does not queue behind other AsyncTasks. The dialog stays open here;
                    // onPostExecute closes it only on success.
                    new BewertungEinsenden().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    MainActivity.acti.getSharedPreferences("fav_count", Context.MODE_PRIVATE).edit().putBoolean("send_rating", true).apply();

                }
			}
		});
		
		this.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		        // Flag 0 requests the keyboard without forcing it.
		        imm.showSoftInput(findViewById(R.id.DialogBewertenVerbesserungenText), 0); 
			}
		});
	}
	
	public void setRating(float rate){
		SimpleRatingBar rating = findViewById(R.id.DialogBewertenVerbesserungenRatingBar);
		rating.setRating(rate);
	}
	
	public void setDialogBewerten(dialog_rate_simple dialogBewerten){
		_dialogBewerten = dialogBewerten;
	}
	
	/**
	 * Background upload of the feedback. onPreExecute shows the shared loading dialog, and
	 * doInBackground maps any exception to -1 and success to 0. onPostExecute then hides the
	 * loader and either shows the failure toast, leaving this dialog open for another try, or
	 * thanks the user and closes it.
	 */
	class BewertungEinsenden extends AsyncTask<String, Void, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            ThreadPoolAndBase.getDialogWirdGeladen().show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
            ThreadPoolAndBase.getDialogWirdGeladen().dismiss();
            if(result == -1){
                Toast.makeText(getContext(), MainActivity.acti.getString(R.string.issue_send), Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getContext(), MainActivity.acti.getString(R.string.thanks_rate), Toast.LENGTH_SHORT).show();
            dismiss();
        }

        @Override
		protected Integer doInBackground(String... params) {
			
			try {
				
				BewertungEinsenden();
				
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			
			return 0;
		}
		
		private String BewertungEinsenden() throws IOException{

            // Builds a GET query such as insertRating.php?text=Gut+so&rating=3.0. The text is
            // URL-encoded, so "Gut so" becomes "Gut+so", and the float rating is appended as Java
            // prints it, so 3 stars becomes "3.0".
            String address = ThreadPoolAndBase.Link + "insertRating.php?";

            String text = ((EditText)findViewById(R.id.DialogBewertenVerbesserungenText)).getText().toString();
            SimpleRatingBar ratingBar = findViewById(R.id.DialogBewertenVerbesserungenRatingBar);
            float rate = ratingBar.getRating();

            String	text_query = "text="	+	URLEncoder.encode(text,	"utf-8");
            String	rate_query = "&rating="	+	rate;

            String	query	=	text_query+rate_query;
            StringBuilder	sb	=	new StringBuilder();
            URL	url	=	new URL(address+query);
            // The response is read into one string without line breaks, but the caller ignores it;
            // only whether the request throws decides the result.
            BufferedReader reader	=	new BufferedReader(new InputStreamReader(url.openStream(),	"UTF-8"));

            String	line	=	null;
            while	((line	=	reader.readLine())	!=	null)
                sb.append(line);
            return sb.toString();
		}	
	}

}
