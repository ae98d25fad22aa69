/*
 * Shows the reminders page of the help tour with styled HTML text and back, next and skip buttons.
 * onCreate reads the "firstReboot" preference, enables the up arrow only outside the first run,
 * renders the content and attaches the listeners. Back opens the reports page and next the
 * settings page, each with NEW_TASK and CLEAR_TOP and each finishing this page. Skip and the up
 * arrow close the tour, and on the first run skip also clears the flag and opens the main screen.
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

public class RemindersHelpActivity extends ActionBarActivity {
	private ActionBar mActionBar;
	private SharedPreferences settings;
	protected Button next;
	protected Button back;
	protected Button skip;
	/**
	 * Cached in onCreate from the "FIRST_REBOOT" preferences and not reread, so skip does not see
	 * a change made elsewhere while this page is open.
	 */
	private boolean firstReboot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The content view must be set before the findViewById calls below. Otherwise they return
		// null and the setText and listener calls fail.
		setContentView( R.layout.help_reminders );
		
		settings = RemindersHelpActivity.this.getSharedPreferences("FIRST_REBOOT", Context.MODE_PRIVATE); 
		firstReboot = settings.getBoolean("firstReboot", true);
		
		if(!firstReboot){
			mActionBar = getSupportActionBar();
			mActionBar.setDisplayHomeAsUpEnabled( true );
		}
		
		TextView helpContentTextView = (TextView) findViewById(R.id.helpTextContent);
		String helpContentRaw = getResources().getString(R.string.help_reminders_content);
		Spanned helpContentStyled = Html.fromHtml(helpContentRaw);
		helpContentTextView.setText(helpContentStyled);
		back = (Button) findViewById(R.id.backButtonHelp);
		next = (Button) findViewById(R.id.nextButtonHelp);
		skip  = (Button) findViewById(R.id.skipButton);
		
		back.setOnClickListener(backListener);
		next.setOnClickListener(nextListener);
		skip.setOnClickListener(skipListener);
	}
	
	View.OnClickListener skipListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// For example, on a fresh install the flag reads true, so skip stores false and opens
			// the main screen. When the page is opened again later, the flag reads false and skip
			// just returns RESULT_OK.
			if(firstReboot){
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("firstReboot", false);
				editor.commit();
		
				Intent intent = new Intent( RemindersHelpActivity.this, CarsTaskActivity.class );
				intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
				startActivity( intent );
				finish();
			}else{
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	};
	
	View.OnClickListener nextListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent( RemindersHelpActivity.this, SettingsHelpActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( intent );
			finish();		}
	};
	
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent( RemindersHelpActivity.this, ReportsHelpActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( intent );
			finish();
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch( item.getItemId() ) {
			case android.R.id.home:
				setResult(Activity.RESULT_OK);
				finish();
				return true;
			default:
				return false;
		}
		
	}
}
