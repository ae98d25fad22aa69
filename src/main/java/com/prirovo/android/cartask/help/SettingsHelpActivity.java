/*
 * Shows the settings help page as styled text and uses a stored first-run flag to decide where
 * leaving it goes. On a first run the skip button records the flag as false and opens
 * CarsTaskActivity. Otherwise skip and the action bar's Up button both return RESULT_OK to
 * whichever screen opened the help. The back button opens the reminders help page, and next is
 * disabled on this page.
 */
package com.prirovo.android.cartask.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prirovo.android.cartask.CarsTaskActivity;
import com.prirovo.android.cartask.R;

public class SettingsHelpActivity extends ActionBarActivity {

	private SharedPreferences settings; //for detect CarsTaskActivity first launch and display interface for new users
	private boolean firstReboot; //for detect CarsTaskActivity first launch and display interface for new users
	protected Button back; 
	protected Button next;
	protected Button skip;
	private ActionBar mActionBar;

    View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // On a first run the flag is saved with commit(), which writes synchronously, so the
            // next read of the flag sees false.
            if (firstReboot) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("firstReboot", false);
                editor.commit();

                Intent intent = new Intent(SettingsHelpActivity.this, CarsTaskActivity.class);
                // CLEAR_TOP reuses a CarsTaskActivity already in the task by clearing the pages
                // above it, rather than stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    };

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SettingsHelpActivity.this, RemindersHelpActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    };
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.help_settings);

        settings = getSharedPreferences("FIRST_REBOOT", Context.MODE_PRIVATE);
        // The default is true, so when the key has never been written, as on a fresh install, this
        // counts as the first run.
        firstReboot = settings.getBoolean("firstReboot", true);

        // Up is shown only when the flag is false; on a first run the user leaves through skip.
        if (!firstReboot) {
        	mActionBar=getSupportActionBar();
        	mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        
		TextView helpContentTextView = (TextView) findViewById (R.id.helpTextContent);    	
		String helpContentRaw = this.getResources().getString(R.string.help_settings_content);
		// Html.fromHtml turns the markup in the string resource into styled spans for the
		// TextView.
		Spanned helpContentStyled = Html.fromHtml(helpContentRaw);
		helpContentTextView.setText(helpContentStyled);

		back = (Button) findViewById(R.id.backButtonHelp);
		skip = (Button) findViewById(R.id.skipButton);
		next = (Button) findViewById(R.id.nextButtonHelp);
        next.setEnabled(false);

		back.setOnClickListener(backListener);
        skip.setOnClickListener(skipListener);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is handled here; any other item returns false, so the framework treats it as not
        // consumed.
        boolean result = false;
        switch (item.getItemId()) {    		
	        case android.R.id.home:
	        	setResult(Activity.RESULT_OK);
                finish();
	        	result = true;
	            break;
        }
    	return result;
    }
}
