/*
 * Shows a full-screen loading screen with the app version, waits briefly in a background task,
 * then finishes and opens the next screen. A boolean read from private preferences under the key
 * firstReboot, defaulting to true, chooses between the intro help screen and CarsTaskActivity.
 */
package com.prirovo.android.cartask;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirovo.android.cartask.utils.Utils;

public class LoadingActivity extends Activity {
	
	/**
	 * Name of the private preferences file that holds the firstReboot flag.
	 */
	public static final String PREFS_NAME = "FIRST_REBOOT";
	private ProgressBar progressDialog;
    private Boolean firstReboot = true;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.loading_screen);
		
		TextView version = (TextView) findViewById(R.id.app_version);
		version.setText(getString(R.string.version) + " " + Utils.getVersionName(LoadingActivity.this));
		progressDialog = (ProgressBar) findViewById(R.id.progressBarLoading);
		// The delay runs off the main thread; the screen changes only in onPostExecute, back on
		// the main thread.
		new LoadViewTask().execute();
	}

	private class LoadViewTask extends AsyncTask<Void, Integer, Void> {

		// Before running code in separate thread
		@Override
		protected void onPreExecute() {
		}

		// The code to be executed in a background thread.
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// This 100 ms pause is the only background work, so it sets how long the loading
				// screen stays up.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		// Update the progress
		@Override
		protected void onProgressUpdate(Integer... values) {
			// set the current progress of the progress dialog
			
			progressDialog.setProgress(values[0]);
		}

		// after executing the code in the thread
		@Override
		protected void onPostExecute(Void result) {
			
			// Finishing first keeps the loading screen out of the back stack; the code below still
			// runs, since finish only marks the activity to close.
			finish();
			Intent i = new Intent();
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// With no stored value the default true sends the user to the intro help screen.
			firstReboot = settings.getBoolean("firstReboot", true);
			
			if(firstReboot){
				// The target is given as a class name string, so renaming that class means
				// changing this string too.
				i.setClassName(LoadingActivity.this, "com.prirovo.android.cartask.help.IntroHelpActivity");
				SharedPreferences.Editor editor = settings.edit();
		        editor.putBoolean("firstReboot", firstReboot);
		        editor.commit();
			}else{
				i.setClassName(LoadingActivity.this, "com.prirovo.android.cartask.CarsTaskActivity");
			}
			

			startActivity(i);
		}
	}

}
