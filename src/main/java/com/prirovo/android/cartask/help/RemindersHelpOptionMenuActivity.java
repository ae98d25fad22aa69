/*
 * Runs the reminders help page from the options menu. The parent builds the page, then next goes
 * to the option-menu settings page, back goes to the option-menu reports page, and skip and the
 * back key just finish.
 */
package com.prirovo.android.cartask.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class RemindersHelpOptionMenuActivity extends RemindersHelpActivity {
	
	View.OnClickListener nextListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent( RemindersHelpOptionMenuActivity.this, SettingsHelpOptionMenuActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( intent );
			finish();		}
	};
	
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent( RemindersHelpOptionMenuActivity.this, ReportsHelpOptionMenuActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( intent );
			finish();
		}
	};
	
	View.OnClickListener skipListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate has set the buttons and attached the parent's listeners. These calls
		// replace them with the subclass fields, which hide the parent's same-named fields.
		back.setOnClickListener(backListener);
		next.setOnClickListener(nextListener);
		skip.setOnClickListener(skipListener);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
