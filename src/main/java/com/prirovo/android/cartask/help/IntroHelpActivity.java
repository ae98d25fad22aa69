/*
 * Shows the first page of the help tour: styled HTML text, a line with the installed version name,
 * and next and skip buttons, with back disabled. onCreate reads the "firstReboot" flag from the
 * "FIRST_REBOOT" preferences, which decides whether the up arrow shows and what skip does. Next
 * opens the profile page and finishes this one. On the first run, skip clears the flag and opens
 * the main screen; otherwise it returns RESULT_OK, as the up arrow does.
 */
package com.prirovo.android.cartask.help;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.prirovo.android.cartask.fragments.settings.AboutActivity;

public class IntroHelpActivity extends ActionBarActivity {
	private ActionBar mActionBar;
	private SharedPreferences settings;
	protected Button next;
	protected Button skip;
	protected Button back;
	private boolean firstReboot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.help_intro );
		
		settings = IntroHelpActivity.this.getSharedPreferences("FIRST_REBOOT", Context.MODE_PRIVATE); 
		// A missing key yields true, so the first launch after install takes the first-run path.
		firstReboot = settings.getBoolean("firstReboot", true);
		
		if(!firstReboot){
			mActionBar = getSupportActionBar();
			mActionBar.setDisplayHomeAsUpEnabled( true );	
		}
		
		TextView helpContentTextView = (TextView) findViewById(R.id.helpTextContent);
		String helpContentRaw = getResources().getString(R.string.help_intro_content);
		Spanned helpContentStyled = Html.fromHtml(helpContentRaw);
		helpContentTextView.setText(helpContentStyled);
		
		TextView version_todo = (TextView) findViewById(R.id.help_version_todo);
		
		// Builds the label from the version string resource, the package's version name and a
		// second string resource, joined by single spaces.
		version_todo.setText(getString(R.string.version) + " " + getVersionName() +" " + getString(R.string.help_version_todo));
		
		next = (Button) findViewById(R.id.nextButtonHelp);
		skip  = (Button) findViewById(R.id.skipButton);
		back = (Button) findViewById(R.id.backButtonHelp);
		// first page of the help, nothing to go back to
		back.setEnabled(false);
		
		next.setOnClickListener(nextListener);
		
		skip.setOnClickListener(skipListener);
	}
	
	View.OnClickListener skipListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(firstReboot){
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("firstReboot", false);
				// commit writes synchronously, so the false value is stored before the main screen
				// is started.
				editor.commit();
				
				Intent intent = new Intent( IntroHelpActivity.this, CarsTaskActivity.class );
				// CLEAR_TOP closes the activities above an existing main-screen instance in the
				// task instead of stacking a second one on top.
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
			Intent intent = new Intent( IntroHelpActivity.this, ProfileHelpActivity.class );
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
	
	/**
	 * Gets the package name through a ComponentName for AboutActivity and reads versionName from
	 * its PackageInfo, requested with no flags. If the package is not found, it prints the stack
	 * trace and returns null, which the label concatenation shows as the text null.
	 */
	private String getVersionName() {
		  try {
		    ComponentName comp = new ComponentName(getApplicationContext(), AboutActivity.class);
		    PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(comp.getPackageName(),
		            0);
		    return pinfo.versionName;
		  } catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		    return null;
		  }
		}
}
