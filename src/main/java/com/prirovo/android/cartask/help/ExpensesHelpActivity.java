/*
 * Shows the expenses page of the help tour as styled HTML text with back, next and skip buttons.
 * onCreate reads the "firstReboot" flag from the "FIRST_REBOOT" preferences, then inflates the
 * layout, fills the text and attaches the three listeners. The listeners already exist when
 * onCreate runs because they are field initializers, which run when the activity is constructed.
 * Back opens the profile page and next opens the reports page, and each finishes this one. Skip
 * and the up arrow leave the tour.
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

public class ExpensesHelpActivity extends ActionBarActivity{
	private ActionBar mActionBar;
	private SharedPreferences settings;
	protected Button next;
	protected Button back;
	protected Button skip;
	/**
	 * Read once in onCreate and defaults to true when the key was never written, so a fresh
	 * install counts as the first run. The skip listener acts on this cached value.
	 */
	private boolean firstReboot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.help_expenses );
		
		settings = ExpensesHelpActivity.this.getSharedPreferences("FIRST_REBOOT", Context.MODE_PRIVATE); 
		firstReboot = settings.getBoolean("firstReboot", true);
		
		// The up arrow appears only outside the first run. During the first run the tour is left
		// through skip.
		if(!firstReboot){
			mActionBar = getSupportActionBar();
			mActionBar.setDisplayHomeAsUpEnabled( true );
		}
		
		TextView helpContentTextView = (TextView) findViewById(R.id.helpTextContent);
		String helpContentRaw = getResources().getString(R.string.help_expense_content);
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
			// On the first run, clear the flag with commit, which writes synchronously, then start
			// the main screen with CLEAR_TOP and finish. Otherwise report RESULT_OK to whatever
			// started this page and close.
			if(firstReboot){
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("firstReboot", false);
				editor.commit();

				
				Intent intent = new Intent( ExpensesHelpActivity.this, CarsTaskActivity.class );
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
			Intent intent = new Intent( ExpensesHelpActivity.this, ReportsHelpActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( intent );
			finish();
		}
	};
	
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent( ExpensesHelpActivity.this, ProfileHelpActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( intent );
			finish();
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home (up) item is handled. Any other item returns false without calling super.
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
