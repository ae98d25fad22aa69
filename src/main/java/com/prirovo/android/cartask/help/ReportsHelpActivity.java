/*
 * Shows the reports page of the help tour, between the expenses and reminders pages, as styled
 * HTML text with back, next and skip buttons. onCreate reads the "firstReboot" flag from the
 * "FIRST_REBOOT" preferences before building the view, and each listener it attaches ends by
 * finishing this activity. Next and back open the neighbouring pages. Skip and the up arrow leave
 * the tour, and on the first run skip also saves the flag as false and opens the main screen.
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

public class ReportsHelpActivity extends ActionBarActivity {
	private ActionBar mActionBar;
	private SharedPreferences settings;
	protected Button next;
	protected Button back;
	protected Button skip;
	private boolean firstReboot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.help_reports );
		
		settings = ReportsHelpActivity.this.getSharedPreferences("FIRST_REBOOT", Context.MODE_PRIVATE); 
		firstReboot = settings.getBoolean("firstReboot", true);
		
		// Up navigation is offered only after the first run, when leaving returns to the caller
		// instead of opening the main screen.
		if(!firstReboot){
			mActionBar = getSupportActionBar();
			mActionBar.setDisplayHomeAsUpEnabled( true );

		}
		
		TextView helpContentTextView = (TextView) findViewById(R.id.helpTextContent);
		String helpContentRaw = getResources().getString(R.string.help_reports_content);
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
			// On the first run, the stored false makes later readers of the flag take the
			// non-first-run path. commit blocks until the value is written.
			if(firstReboot){
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("firstReboot", false);
				editor.commit();
				
				Intent intent = new Intent( ReportsHelpActivity.this, CarsTaskActivity.class );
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
			// With NEW_TASK and CLEAR_TOP, if a reminders page is already in the task, the
			// activities above it are cleared instead of a second copy being stacked. This page
			// then finishes.
			Intent intent = new Intent( ReportsHelpActivity.this, RemindersHelpActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( intent );
			finish();		
		}
	};
	
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent( ReportsHelpActivity.this, ExpensesHelpActivity.class );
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
