/*
 * Shows the profile page of the help tour, the second after the intro page, as styled HTML text
 * with back, next and skip buttons. onCreate loads the "firstReboot" flag, sets the content view
 * before any findViewById lookup, and attaches the listeners held in fields. Back returns to the
 * intro page and next moves to the expenses page, and each finishes this activity. Skip and the up
 * arrow leave the tour.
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

public class ProfileHelpActivity extends ActionBarActivity {
	private ActionBar mActionBar;
	private SharedPreferences settings;
	protected Button next;
	protected Button back;
	protected Button skip;
	private boolean firstReboot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.help_profiles );
		
		settings = ProfileHelpActivity.this.getSharedPreferences("FIRST_REBOOT", Context.MODE_PRIVATE); 
		// Defaults to true when nothing was stored yet, which selects the first-run behavior of
		// skip and hides the up arrow.
		firstReboot = settings.getBoolean("firstReboot", true);
		
		if(!firstReboot){
			mActionBar = getSupportActionBar();
			mActionBar.setDisplayHomeAsUpEnabled( true );
		}
		
		// The body text is an HTML string resource rendered with Html.fromHtml, so its markup
		// shows as styling.
		TextView helpContentTextView = (TextView) findViewById(R.id.helpTextContent);
		
		String helpContentRaw = getResources().getString(R.string.help_profile_content);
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
			// Uses the flag value read in onCreate. On the first run, it persists false and then
			// opens the main screen as the tour's exit. On later runs, it sets RESULT_OK and
			// closes, returning to whatever started the page.
			if(firstReboot){
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("firstReboot", false);
				editor.commit();
		
				Intent intent = new Intent( ProfileHelpActivity.this, CarsTaskActivity.class );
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
			Intent intent = new Intent( ProfileHelpActivity.this, ExpensesHelpActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( intent );
			finish();
		}
	};
	
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent( ProfileHelpActivity.this, IntroHelpActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( intent );
			finish();
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch( item.getItemId() ) {
			// Home is the up arrow, which is only enabled outside the first run. It exits the same
			// way skip does on later runs.
			case android.R.id.home:
				setResult(Activity.RESULT_OK);
				finish();
				return true;
			default:
				return false;
		}
		
	}
	
}
